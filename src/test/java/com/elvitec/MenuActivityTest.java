package com.elvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.FrameLayout;

import com.elvitec.ladyload.AllBanerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Test
    public void startShowsTheMenuCopiesTheBundledFramesAndBackOpensOtherApps() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();

        // a new user is asked for storage, and granting it copies the bundled frames and themes
        assertEquals(289, shadowOf(menu).getLastRequestedPermission().requestCode);
        menu.onRequestPermissionsResult(289, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        File lastIcon = new File(AppPaths.getBorderThemeFile("icon_bother10.png"));
        AppTestSupport.waitFor(() -> lastIcon.exists() && new File(AppPaths.getAniThemeFile("theme1/d1.png")).exists());
        for (int i = 1; i <= 10; i++) {
            assertTrue(new File(AppPaths.getBorderThemeFile("bother" + i + ".png")).exists());
            assertTrue(new File(AppPaths.getBorderThemeFile("icon_bother" + i + ".png")).exists());
        }

        // the four buttons: Create Video, Photo Frames, My Video, Photo App
        FrameLayout root = menu.findViewById(R.id.layout_root);
        Class<?>[] screens = {GalleryActivity.class, ListFrameActivity.class, MyVideoActivity.class, AllBanerActivity.class};
        int button = 0;
        for (int i = 0; i < root.getChildCount() && button < screens.length; i++) {
            View child = root.getChildAt(i);
            if (shadowOf(child).getOnTouchListener() == null) continue;
            AppTestSupport.tap(child);
            assertEquals(screens[button++].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(4, button);

        menu.onBackPressed();
        assertEquals(AllBanerActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
