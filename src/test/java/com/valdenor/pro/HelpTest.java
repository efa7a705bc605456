/*
 * For each of the three Help topics, opens the help list, taps the topic and checks the page it
 * starts. The page must show that topic's picture, and Back must finish the page and start the
 * list again. The intent Back starts is the one the next round opens the list with, so each round
 * depends on the one before. NATIVE graphics mode decodes real bitmaps, so the shown image can be
 * compared pixel by pixel with the drawable resource.
 */
package com.valdenor.pro;

import static com.valdenor.pro.MyDevicesTest.menu;
import static com.valdenor.pro.MyDevicesTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdenor.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Help from the side menu: three topics, each page shows its picture, Back returns to the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpTest {

    @Test
    public void helpTopicsShowTheirImagesAndBackReturnsToList() throws Exception {
        TestHost.device();
        Intent intent = menu(TestHost.activatedHome(), "Help");
        // The second title keeps its trailing space, as the list shows it.
        String[] titles = {"Using AppManager", "Using Cache ", "Using Storage"};
        Class<?>[] pages = {HelpAppManager.class, HelpCache.class, HelpStorage.class};
        int[] images = {R.drawable.appmanagerhelp, R.drawable.helpcache, R.drawable.helpstorage};
        for (int i = 0; i < 3; i++) {
            HelpScreen_ForAll help = start(HelpScreen_ForAll.class, intent);
            ListView list = (ListView) help.findViewById(R.id.SettingsListView);
            // Each round opens a fresh list, which must show all three topics.
            assertEquals(3, list.getChildCount());
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.SettingsRowItemTitle);
            assertEquals(titles[i], title.getText().toString());
            list.getChildAt(i).findViewById(R.id.SettingsRowParentLayout).performClick();
            Intent open = shadowOf(help).getNextStartedActivity();
            assertEquals(pages[i].getName(), open.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity page = start((Class<Activity>) pages[i], open);

            // The expected bitmap is decoded directly from the raw resource for the comparison.
            Bitmap expected = BitmapFactory.decodeStream(page.getResources().openRawResource(images[i]));
            ImageView view = (ImageView) page.findViewById(R.id.screenImageView);
            Bitmap shown = null;
            // Polls for up to ten seconds of real time, idling the looper every 20 ms, until the
            // view holds a bitmap of the expected height.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                ShadowLooper.idleMainLooper();
                Drawable d = view.getDrawable();
                if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getHeight() == expected.getHeight()) {
                    shown = ((BitmapDrawable) d).getBitmap();
                    break;
                }
            }
            assertTrue("image of " + titles[i], shown != null && shown.sameAs(expected));

            page.findViewById(R.id.BackButton).performClick();
            assertTrue(page.isFinishing());
            // The intent Back started becomes the one the next round opens the help list with.
            intent = shadowOf(page).getNextStartedActivity();
            assertEquals(HelpScreen_ForAll.class.getName(), intent.getComponent().getClassName());
        }
    }
}
