/*
 * Tests picking photos in GalleryActivity. The setup writes three 1200x800 solid-colour photos to
 * DCIM/Camera and serves them through PhotoProvider. openAlbum grants storage, waits for the
 * single album, opens it and waits for its three photos. The tests then click grid cells, find
 * buttons by their drawable under layout_album_select and check the static
 * GalleryActivity.selectedImagePaths, the toasts and the started activities. The last two tests
 * cover a change notice arriving before any album is open, and storage being denied.
 */
package com.elvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    GalleryActivity gallery;
    GridView photos;

    @Before
    public void cameraAlbum() throws Exception {
        // The checks below expect photos resized to 480 px wide, which follows from this screen
        // width.
        MenuActivity.screenWidth = 480; // as the menu sets them on this screen
        MenuActivity.screenHeight = 800;
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        // PhotoProvider.photos is a static list, so it is cleared before this test's three photos
        // are added.
        PhotoProvider.photos.clear();
        for (String color : new String[]{"red", "green", "blue"}) {
            File photo = new File(camera, color + ".jpg");
            AppTestSupport.ffmpeg("-f", "lavfi", "-i", "color=c=" + color + ":s=1200x800", "-frames:v", "1", photo.getPath());
            PhotoProvider.photos.add(photo);
        }
        // "media" is the MediaStore authority, so the gallery's MediaStore queries are answered by
        // PhotoProvider.
        Robolectric.setupContentProvider(PhotoProvider.class, "media");
    }

    void openAlbum() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        View root = gallery.findViewById(R.id.layout_album_select);
        ListView albums = AppTestSupport.first(root, ListView.class);
        // All three photos are in the same folder, so exactly one album is expected; the adapter
        // is set in the background, hence the null check.
        AppTestSupport.waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);
        albums.performItemClick(null, 0, 0);
        photos = AppTestSupport.first(root, GridView.class);
        AppTestSupport.waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 3);
    }

    View button(int drawable) {
        return AppTestSupport.withBackground(gallery.findViewById(R.id.layout_album_select), drawable);
    }

    @Test
    public void picksRemovesAndResizesThePhotosForArranging() throws Exception {
        openAlbum();
        photos.performItemClick(null, 0, 0);
        photos.performItemClick(null, 1, 1);
        // icon_remove takes one photo off the selection: two picks, then one, then two after the
        // third pick.
        button(R.drawable.icon_remove).performClick();
        photos.performItemClick(null, 2, 2);
        assertEquals(2, GalleryActivity.selectedImagePaths.size());

        AppTestSupport.tap(button(R.drawable.icon_next_select));
        // peekNextStartedActivity leaves the intent in place, so the next line can still take it.
        AppTestSupport.waitFor(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        assertEquals(GridChangeActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        for (int i = 1; i <= 2; i++) {
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            // One resized file is written per selected photo, numbered from basic1.
            BitmapFactory.decodeFile(AppPaths.getImageTempFile("basic" + i + ".jpg"), size);
            assertEquals(480, size.outWidth);
            // The ratio is kept: 1200x800 scaled to width 480 gives a height of 800 * 480 / 1200 =
            // 320.
            assertEquals(320, size.outHeight);
        }
    }

    @Test
    public void nextWithFewerThanTwoPhotosSaysSo() throws Exception {
        openAlbum();
        photos.performItemClick(null, 0, 0);
        AppTestSupport.tap(button(R.drawable.icon_next_select));
        // With one photo picked the toast asks for one more, so at least two are needed before the
        // arranging screen opens.
        assertEquals("Select more 1 pictures", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // The recycle bin empties the whole selection.
        button(R.drawable.icon_recyle_bin).performClick();
        assertTrue(GalleryActivity.selectedImagePaths.isEmpty());
    }

    @Test
    public void takesAtMostFiftyPhotos() throws Exception {
        openAlbum();
        // Cells 0, 1 and 2 are clicked in turn, 51 times in all. Reaching 50 with only three
        // photos shows that repeated picks are counted; the 51st is refused with the toast.
        for (int i = 0; i < 51; i++) photos.performItemClick(null, i % 3, i % 3);
        assertEquals(50, GalleryActivity.selectedImagePaths.size());
        assertEquals("Limit Images", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewPhotoBeforeAnAlbumIsChosenLeavesTheGalleryRunning() throws Exception {
        List<Throwable> crashes = new ArrayList<>(); // on a device a crash on any thread ends the app
        // A crash on a background thread would otherwise not fail this test, so every uncaught
        // exception on any thread is collected here.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ListView albums = AppTestSupport.first(gallery.findViewById(R.id.layout_album_select), ListView.class);
        AppTestSupport.waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);
        // The change notice on the images URI plays a new photo arriving while the album list is
        // shown but no album has been opened.
        gallery.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Gives the change observer and any work it starts time to run before the check.
        AppTestSupport.idleFor(500);
        // The default handler is global, so it is removed before the assertion to keep it from
        // reaching later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void deniedStorageOffersTheAppSettings() {
        gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // No permission was granted here, so the gallery asks for storage with request code 1000.
        assertEquals(1000, shadowOf(gallery).getLastRequestedPermission().requestCode);
        gallery.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial the gallery shows a Settings control, which opens this app's details page
        // in the system settings and expects a result.
        AppTestSupport.withText(gallery.findViewById(android.R.id.content), "Settings").performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(gallery).getNextStartedActivityForResult().intent.getAction());
    }
}
