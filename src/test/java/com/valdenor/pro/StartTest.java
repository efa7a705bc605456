/*
 * Launches the app as a launcher tap would: it reads the package's launch intent, loads the
 * activity class that intent names and builds it with Robolectric, then checks the first screen
 * and saves a picture of it. The first screen must be Homescreen with two named tabs and a showing
 * dialog that holds an email field. Native graphics mode makes the drawing produce real pixels, so
 * the PNG shows the screen with the dialog's window drawn over it.
 */
package com.valdenor.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;



import com.valdenor.TestHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Starts the manifest's launcher activity, checks its first screen and writes a screenshot of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherShowsTabsAndActivationPopup() throws Exception {
        Context context = TestHost.device();
        // Null when the manifest declares no launcher activity, which the next assertion turns
        // into a plain failure.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work that startup posted to the main looper; a dialog shown from such a post would
        // not exist yet without this.
        ShadowLooper.idleMainLooper();

        assertTrue(activity instanceof Homescreen);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Scan Results", tabs.getTabAt(0).getText().toString());
        assertEquals("More Tools", tabs.getTabAt(1).getText().toString());
        // The most recently shown dialog, so any later dialog would take its place here.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        assertNotNull(popup.findViewById(R.id.email_address));

        File png = new File("target/screenshots/Homescreen.png");
        // Creates target/screenshots relative to the working directory; without it the stream
        // below cannot open the file.
        png.getParentFile().mkdirs();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // Drawn after the screen so the dialog lies on top, placed at the canvas origin.
        popup.getWindow().getDecorView().draw(canvas);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
