/*
 * Tests QRCodeView in two ways. It checks that the view draws a square QR code of the device's
 * MAC-style id, centred and as tall as the view. It also checks that the view polls a check URL
 * every two seconds, whatever the server answers.
 */
package com.projeto.maxrebrands;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QRCodeViewTest {

  private static Activity activity(String androidId) {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The id is stored before the view is built, so the view reads this value.
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    return activity;
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void drawsSquareCentredQrCodeOfMacLikeId() throws Exception {
    QRCodeView view = new QRCodeView(activity("abcdef1234567890"));
    // A 300×200 box makes the code 200 px square, leaving 50 px on each side.
    view.layout(0, 0, 300, 200);
    Bitmap screen = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(screen));
    // 200×200, the full height, with 50 px free on either side
    assertEquals(0, screen.getPixel(49, 100));
    assertEquals(Color.WHITE, screen.getPixel(50, 0));
    assertEquals(Color.WHITE, screen.getPixel(249, 199));
    assertEquals(0, screen.getPixel(250, 100));
    // The MAC-style id is the first twelve hex digits of abcdef1234567890, upper-cased.
    assertEquals("AB:CD:EF:12:34:56", Support.decode(screen));
  }

  @Test
  public void pollsEveryTwoSecondsWithPaddedIdWhateverTheAnswer() throws Exception {
    Support server = new Support();
    server.answer = "{\"exists\": false}";
    // The property must be set before the view is built, so that polls reach this server.
    System.setProperty("qrcode.checkUrl", server.url("/api/check_mac.php"));
    new QRCodeView(activity("abc"));
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    looper.idleFor(Duration.ofSeconds(2));
    // "abc" is padded with zeros to twelve digits before it is grouped, giving AB:C0:00:00:00:00.
    assertEquals("/api/check_mac.php?mac=AB:C0:00:00:00:00", server.nextQuery());
    // A reply that is not JSON must not stop the polling; each of the next two intervals still
    // brings a request.
    server.answer = "not json";
    looper.idleFor(Duration.ofSeconds(2));
    server.nextQuery();
    looper.idleFor(Duration.ofSeconds(2));
    server.nextQuery();
    // No @After hook exists here, so the test stops its own server.
    server.server.stop(0);
  }
}
