/*
 * Tests the slideshow flow: arranging photos in a grid, editing one, encoding them into a video,
 * reporting a damaged photo, saving from the single-photo editor and sharing from the video
 * preview. Photos are solid-colour images made by ffmpeg in the image temp folder, so a video's
 * content can be checked by sampling its colour at given times with colorAt. Each test starts with
 * a fixed 480 by 800 screen size and an emptied app folder.
 */
package com.elvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elvitec.bitmaputil.MediaUtils;

import org.askerov.dynamicgrid.DynamicGridView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {

    @Before
    public void appFolder() {
        MenuActivity.screenWidth = 480; // as the menu sets them on this screen
        MenuActivity.screenHeight = 800;
        MediaUtils.deleteRecursively(new File(AppPaths.rootDir));
        AppPaths.createAppDirectories();
    }

    /**
     * One 480x320 frame of solid colour from ffmpeg's lavfi source; the output format follows the
     * path's extension.
     */
    static void photo(String path, String color) throws Exception {
        AppTestSupport.ffmpeg("-f", "lavfi", "-i", "color=c=" + color + ":s=480x320", "-frames:v", "1", path);
    }

    // the colour of the video's middle at the time, as its bright channels: 4 red, 2 green, 1 blue
    static int colorAt(String video, double seconds) throws Exception {
        // Seeks to the time, crops the centre 8x8 pixels, averages them down to one pixel and
        // writes its three RGB bytes to standard output.
        byte[] rgb = AppTestSupport.output("ffmpeg", "-v", "error", "-ss", String.valueOf(seconds), "-i", video, "-frames:v", "1",
                "-vf", "crop=8:8,scale=1:1", "-f", "rawvideo", "-pix_fmt", "rgb24", "pipe:1");
        // Each channel over 127 counts as bright; for example yellow (255, 255, 0) gives 4 | 2 =
        // 6, red 4, lime 2 and blue 1.
        return ((rgb[0] & 0xff) > 127 ? 4 : 0) | ((rgb[1] & 0xff) > 127 ? 2 : 0) | ((rgb[2] & 0xff) > 127 ? 1 : 0);
    }

    @Test
    public void arrangesEditsAndEncodesThePhotosInTheirOrder() throws Exception {
        photo(AppPaths.getImageTempFile("basic1.jpg"), "red");
        photo(AppPaths.getImageTempFile("basic2.jpg"), "lime");
        photo(AppPaths.getImageTempFile("basic3.jpg"), "blue");
        GridChangeActivity arrange = Robolectric.buildActivity(GridChangeActivity.class).setup().get();
        DynamicGridView grid = AppTestSupport.first(arrange.findViewById(R.id.layoutRoot), DynamicGridView.class);
        AppTestSupport.idleFor(100);
        // Kept to check that the dragged photo lands in the last cell.
        String first = (String) grid.getAdapter().getItem(0);

        // long press the first photo and drag it onto the last cell
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        View last = grid.getChildAt(2);
        long t = SystemClock.uptimeMillis();
        // A single move to 5 pixels inside the last cell is enough for the grid to move the
        // dragged photo there.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, last.getLeft() + 5, last.getTop() + 5, 0));
        assertEquals(first, grid.getAdapter().getItem(2));
        // The first back press only leaves edit mode; the activity must not finish.
        arrange.onBackPressed();
        assertTrue(!grid.isEditMode() && !arrange.isFinishing());

        // tapping a photo edits it, and the edited photo takes its place
        grid.performItemClick(null, 0, 0);
        Intent edit = shadowOf(arrange).getNextStartedActivity();
        String edited = AppPaths.getImageTempFile("9.jpg");
        photo(edited, "yellow");
        // The result names the old link from the edit intent and the new file, so the grid can
        // replace the right photo.
        shadowOf(arrange).receiveResult(edit, Activity.RESULT_OK, new Intent()
                .putExtra("linkold", edit.getStringExtra("link")).putExtra("linknew", edited));
        assertEquals(edited, grid.getAdapter().getItem(0));

        int[] expected = new int[3]; // the photos' colours in the grid's order: basic1 red, basic2 green, basic3 blue, the edited one yellow
        // Worked example: "basic2.jpg" keeps the digits "2", found at index 2 of "9123", giving 2
        // (green); "9.jpg" gives index 0, so 6 (yellow).
        for (int i = 0; i < 3; i++) expected[i] = new int[]{6, 4, 2, 1}["9123".indexOf(new File((String) grid.getAdapter().getItem(i)).getName().replaceAll("\\D", ""))];
        AppTestSupport.withBackground(arrange.findViewById(R.id.layoutRoot), R.drawable.next_change).performClick();
        // Encoding runs in the background, so the test waits for the next activity to be started.
        AppTestSupport.waitFor(() -> shadowOf(arrange).peekNextStartedActivity() != null);
        Intent next = shadowOf(arrange).getNextStartedActivity();
        assertEquals(EditVideoActivity.class.getName(), next.getComponent().getClassName());
        String video = next.getStringExtra("KEY_LINK_VIDEO");
        // The measured length is compared as milliseconds in the next line.
        long length = AppTestSupport.measure(video);
        assertTrue(length > 3500 && length <= 4100); // frame 0 and three photos, a second each
        // Samples at 1.5, 2.5 and 3.5 seconds, the middle of each photo's second after the first
        // second of the video.
        for (int i = 0; i < 3; i++) assertEquals(expected[i], colorAt(video, 1.5 + i));
    }

    @Test
    public void aPhotoThatCantBeReadIsReportedAndOpensNoVideo() throws Exception {
        photo(AppPaths.getImageTempFile("basic1.jpg"), "red");
        Files.write(new File(AppPaths.getImageTempFile("basic2.jpg")).toPath(), new byte[]{1, 2, 3}); // a damaged photo
        GridChangeActivity arrange = Robolectric.buildActivity(GridChangeActivity.class).setup().get();
        AppTestSupport.withBackground(arrange.findViewById(R.id.layoutRoot), R.drawable.next_change).performClick();
        // Both the toast and a cleared progress dialog are awaited, so the check below runs after
        // the work has ended.
        AppTestSupport.waitFor(() -> "Can't pick phot".equals(ShadowToast.getTextOfLatestToast()) && arrange.progressDialog == null);
        // No activity is started when a photo fails.
        assertNull(shadowOf(arrange).getNextStartedActivity());
    }

    @Test
    public void editsAPhotoAndSavesItIntoImageTemp() throws Exception {
        String path = AppPaths.getImageTempFile("basic1.jpg");
        photo(path, "red");
        // The editor reads the photo path from the "link" extra.
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, new Intent().putExtra("link", path)).setup().get();
        View root = editor.findViewById(R.id.layout_root);
        AppTestSupport.withBackground(root, R.drawable.icon_right).performClick();
        // The right-turn button turns the view by 90 degrees.
        assertEquals(90f, editor.editView.getRotation(), 0);
        AppTestSupport.withBackground(root, R.drawable.icon_blur2).performClick(); // the next blur level
        AppTestSupport.withBackground(root, R.drawable.back_change).performClick();
        assertEquals("Exit without save?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        // Closes the question; the editor stays open for the saves below.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();

        // 1.jpg is the name the editor saves to, as the result below shows.
        File blocked = new File(AppPaths.getImageTempFile("1.jpg"));
        blocked.mkdirs(); // a save that can't be written is not reported as saved
        AppTestSupport.tap(editor.saveButton);
        // The dialog closing marks the failed save as ended.
        AppTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(editor.isFinishing());
        assertNotEquals("Save completed", ShadowToast.getTextOfLatestToast());
        // Removing the folder lets the second save write the file.
        blocked.delete();
        AppTestSupport.tap(editor.saveButton);
        AppTestSupport.waitFor(editor::isFinishing);
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals(path, result.getStringExtra("linkold"));
        assertEquals(AppPaths.getImageTempFile("1.jpg"), result.getStringExtra("linknew"));
        Bitmap saved = BitmapFactory.decodeFile(result.getStringExtra("linknew"));
        // The saved image is as wide as the canvas layer and square.
        assertEquals(editor.canvasLayer.getWidth(), saved.getWidth());
        assertEquals(saved.getWidth(), saved.getHeight());
        assertTrue(editor.canvasLayer.getWidth() > 0);
    }

    @Test
    public void previewPlaysTheSavedVideoAndSharesIt() throws Exception {
        String video = AppPaths.getOutputFile(".mp4");
        // One second of red video at 480x480, encoded as mpeg4.
        AppTestSupport.ffmpeg("-f", "lavfi", "-i", "color=c=red:s=480x480:d=1", "-vcodec", "mpeg4", video);
        SaveActivity preview = Robolectric.buildActivity(SaveActivity.class, new Intent().putExtra("KEY_LINK_VIDEO", video)).setup().get();
        assertEquals(video, shadowOf(preview.videoView).getVideoPath());

        AppTestSupport.withBackground(preview.rootLayout, R.drawable.icon_share_change).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        // The chooser wraps the send intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(new File(video)), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
