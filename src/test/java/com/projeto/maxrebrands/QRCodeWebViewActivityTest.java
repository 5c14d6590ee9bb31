/*
 * Checks that QRCodeWebViewActivity shows a 512×512 QR code of the raw ANDROID_ID. When the id is
 * 9774d56d682e549c, the code instead holds "UUID_" followed by a 36-character UUID.
 */
package com.projeto.maxrebrands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QRCodeWebViewActivityTest {

  private String shownId(String androidId) throws Exception {
    // The id is stored before the activity is built, so setup() reads this value.
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
        Settings.Secure.ANDROID_ID, androidId);
    QRCodeWebViewActivity activity =
        Robolectric.buildActivity(QRCodeWebViewActivity.class).setup().get();
    ImageView image = activity.findViewById(R.id.qrCodeImage);
    Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
    assertEquals(512, qr.getWidth());
    assertEquals(512, qr.getHeight());
    return Support.decode(qr);
  }

  @Test
  public void showsQrCodeOfAndroidId() throws Exception {
    // Unlike QRCodeView, this activity encodes the id unchanged, with no MAC formatting.
    assertEquals("abcdef1234567890", shownId("abcdef1234567890"));
  }

  @Test
  public void knownBadAndroidIdGivesRandomUuid() throws Exception {
    // The 36 characters are the hyphenated form of a random UUID, so only the pattern can be
    // checked.
    assertTrue(shownId("9774d56d682e549c").matches("UUID_[0-9a-f-]{36}"));
  }
}
