/*
 * Renders the app's first screen headlessly under Robolectric and writes it to a PNG, so the
 * launch path can be checked without a TV device. The ANDROID_ID is set before the activity
 * starts, so the app reads it during launch. The activity is then created, resumed and laid out,
 * and its window is drawn into a bitmap.
 */
package br.ralbelio.tfcine;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: launches the manifest's launcher activity in Robolectric, on a TV-sized screen,
 * with the ANDROID_ID of -Dandroid.id when given, and saves its screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class AppStart {

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    String id = System.getProperty("android.id");
    // Without the property, the id stays at Robolectric's default.
    if (id != null) {
      Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }
    // The launcher activity comes from the manifest, so the test follows whichever activity the
    // manifest names. The manifest must declare one, or the next line has no component to read.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    // setup() carries the activity through create, start, resume and layout, so the decor view has
    // the size set by the 960×540 dp qualifier.
    View screen = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    // The path is relative to the working directory, whose target folder must already exist.
    File png = new File("target/screen.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println(png.getAbsolutePath());
  }
}
