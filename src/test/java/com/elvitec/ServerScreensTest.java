/*
 * Drives the download screens against a local content server that starts before each test and
 * stops after it. Each test begins with the slideshow edit state cleared and the app folder
 * emptied and recreated. The tests cover the frame store, the theme store, the photo frames list,
 * the music list and the other-apps banners. They poll with AppTestSupport.waitFor because loading
 * and downloading finish off the main test flow. They then check the files on disk, the lists held
 * by the activities and the intents they start.
 */
package com.elvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elvitec.adapter.FrameItem;
import com.elvitec.bitmaputil.MediaUtils;
import com.elvitec.ladyload.AllBanerActivity;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ServerScreensTest {

    /**
     * Set anew for each test and stopped in stopServer; one test stops it early to make a download
     * fail.
     */
    ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer();
        EditVideoActivity.editState = null; // no slideshow is being edited, as in a new start
        // Deleting must come before createAppDirectories, or the folders the screens write into
        // would be gone.
        MediaUtils.deleteRecursively(new File(AppPaths.rootDir));
        AppPaths.createAppDirectories();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // the tapped part of an item of the frame and theme stores
    static View storeItem(GridView grid, int position, int child) {
        // Builds a fresh item view from the adapter; child is an index into the item's first inner
        // group, 1 in the frame store and 0 in the theme store.
        View item = grid.getAdapter().getView(position, null, grid);
        return ((ViewGroup) ((ViewGroup) item).getChildAt(0)).getChildAt(child);
    }

    @Test
    public void frameStoreDownloadsAFrameThatThenShowsOnceInPhotoFrames() throws Exception {
        ThemeActivity store = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        GridView grid = store.findViewById(R.id.grid);
        // The server's list holds one product; the test waits until the store has loaded it.
        AppTestSupport.waitFor(() -> store.products.size() == 1);
        assertEquals("bother11.png", store.products.get(0).fileName);

        storeItem(grid, 0, 1).performClick();
        // A finished download removes the product from the store's list.
        AppTestSupport.waitFor(() -> store.products.isEmpty());
        assertTrue(new File(AppPaths.getBorderThemeFile("bother11.png")).exists());
        // the frame's window file reads back as the photo's place in the frame
        PlacedView window = IconLayoutFactory.buildIconLayout(store, 11, 100, 1);
        // With size 100, the window fractions 0.6:0.5:0.2:0.25 (the file content asserted in a
        // later test) give 60, 50, 20 and 25.
        assertEquals(60, window.params.width);
        assertEquals(50, window.params.height);
        assertEquals(20, window.params.leftMargin);
        assertEquals(25, window.params.topMargin);

        ListFrameActivity frames = Robolectric.buildActivity(ListFrameActivity.class).setup().get();
        // Gives the list a second to load before the count, which would reach 2 if the downloaded
        // frame were listed twice.
        AppTestSupport.idleFor(1000);
        int found = 0;
        for (FrameItem f : frames.frames) if (f.fileName.equals("bother11.png")) found++;
        assertEquals(1, found);
    }

    @Test
    public void aDownloadFromAGoneServerSaysSoAndLeavesNoFile() throws Exception {
        ThemeActivity store = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        GridView grid = store.findViewById(R.id.grid);
        AppTestSupport.waitFor(() -> store.products.size() == 1);
        // Stopped only after the list is loaded, so the listing succeeds and the tap's download
        // fails.
        server.stop();

        storeItem(grid, 0, 1).performClick();
        AppTestSupport.waitFor(() -> "Can't download".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(AppPaths.getBorderThemeFile("bother11.png")).exists());
        // A failed download leaves the product in the list.
        assertEquals(1, store.products.size());
    }

    @Test
    public void themeStoreUnpacksAPackageIntoAniThemeAndDropsIt() throws Exception {
        ThemeAniActivity store = Robolectric.buildActivity(ThemeAniActivity.class).setup().get();
        GridView grid = store.findViewById(R.id.grid);
        AppTestSupport.waitFor(() -> store.items.size() == 1);

        storeItem(grid, 0, 0).performClick();
        AppTestSupport.waitFor(() -> store.items.isEmpty());
        assertTrue(new File(AppPaths.getAniThemeFile("theme2/d1.png")).exists());
        // The downloaded package file is removed once unpacked.
        assertFalse(new File(AppPaths.getAniThemeDir() + "/theme2.ip").exists());

        // an unpacked theme is not offered again
        ThemeAniActivity again = Robolectric.buildActivity(ThemeAniActivity.class).setup().get();
        // Waits for the loading frame to hide, so the empty list is read after loading ends and
        // not before.
        AppTestSupport.waitFor(() -> again.loadingFrame.getVisibility() == View.INVISIBLE);
        assertTrue(again.items.isEmpty());
    }

    @Test
    public void photoFramesDownloadsAServerFrameThatThenOpensTheEditor() throws Exception {
        ListFrameActivity frames = Robolectric.buildActivity(ListFrameActivity.class).setup().get();
        // Ten bundled frames plus the server's one; the server frame sits at position 10.
        AppTestSupport.waitFor(() -> frames.frames.size() == 11);
        FrameLayout item = (FrameLayout) ((ViewGroup) ListFrameActivity.adapter.getView(10, null, frames.gridView)).getChildAt(0);
        View thumbnail = item.getChildAt(0);
        assertEquals(2, item.getChildCount()); // the thumbnail and its download badge
        // a bundled frame has no badge and is not downloaded, even before its copy is made
        ((ViewGroup) ((ViewGroup) ListFrameActivity.adapter.getView(0, null, frames.gridView)).getChildAt(0)).getChildAt(0).performClick();
        // No dialog means the tap on a bundled frame started no download.
        assertNull(ShadowDialog.getLatestDialog());

        thumbnail.performClick();
        File frame = new File(AppPaths.getBorderThemeFile("bother11.png"));
        // Waits both for the file and for the dialog button to show completion.
        AppTestSupport.waitFor(() -> frame.exists() && "OK Completed".contentEquals(DownloadDialog.cancelText.getText()));
        // The window file holds width:height:left:top as fractions of the frame size.
        assertEquals("0.6:0.5:0.2:0.25", MediaUtils.readFile(frames, AppPaths.getBorderThemeFile("icon_bother11_tst")));

        // The second tap finds the frame on disk and opens the editor on index 11 instead of
        // downloading again.
        thumbnail.performClick();
        Intent editor = shadowOf(frames).getNextStartedActivity();
        assertEquals(11, editor.getIntExtra("current_index_frame", 0));
    }

    @Test
    public void musicListOffersTheServersSongsAndDownloadsOne() throws Exception {
        ListMusicActivity music = Robolectric.buildActivity(ListMusicActivity.class).setup().get();
        AppTestSupport.waitFor(() -> ListMusicActivity.musicFiles.contains("piano.mp3"));
        ListView list = (ListView) ((ViewGroup) music.findViewById(R.id.layoutFr1)).getChildAt(0);
        // A ListView creates its row views only when laid out, so without measure and layout
        // getChildAt(0) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        AppTestSupport.tap(list.getChildAt(0).findViewById(R.id.download_online_btn));
        // The download is judged done when its size equals that of the server's sample file.
        AppTestSupport.waitFor(() -> new File(AppPaths.getMusicFile("piano.mp3")).length() == new File("stubs/sample/public_html/android_ads/sound/piano.mp3").length());
    }

    @Test
    public void otherAppsShowsBannersAndOpensTheStorePage() throws Exception {
        AllBanerActivity apps = Robolectric.buildActivity(AllBanerActivity.class).setup().get();
        // The adapter is set only after the banners load.
        AppTestSupport.waitFor(() -> apps.gridView.getAdapter() != null);
        ListAdapter banners = apps.gridView.getAdapter();
        assertEquals(1, banners.getCount());

        apps.gridView.performItemClick(null, 0, 0);
        Intent store = shadowOf(apps).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app", store.getDataString());
    }
}
