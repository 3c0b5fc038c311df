/*
 * Tests the music path of the editor. ListMusicActivity lists the app's music folder,
 * CutMusicActivity picks a range with a RangeBar, and the chosen part is merged into the video
 * with ffmpeg. The menu's file browser, ScanMusicActivity, is tested as well. The setup makes a
 * six-second slideshow and copies a song into the music folder. It registers both lengths with
 * tellMedia and resets the static EditVideoActivity.editState to the slideshow, which the music
 * screens read and change. Results are judged by the streams and lengths ffprobe reports.
 */
package com.elvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.appyvet.rangebar.RangeBar;
import com.elvitec.bitmaputil.MediaUtils;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /**
     * The sample song from the content server's files; it is copied into the music folder and, in
     * one test, into a storage folder.
     */
    static final File SONG = new File("stubs/sample/public_html/android_ads/sound/piano.mp3");

    ContentServer server;
    String slideshow, song;

    // a six-second slideshow being edited, and a song in the app's music folder
    @Before
    public void slideshowAndSong() throws Exception {
        MenuActivity.screenWidth = 480; // as the menu sets them on this screen
        MenuActivity.screenHeight = 800;
        server = AppTestSupport.startServer();
        MediaUtils.deleteRecursively(new File(AppPaths.rootDir));
        AppPaths.createAppDirectories();
        slideshow = AppPaths.getOutputTempFile("temp_basic1.mp4");
        // d=6 gives a six-second video at 13 fps, the length the merge checks below expect.
        AppTestSupport.ffmpeg("-f", "lavfi", "-i", "color=c=red:s=480x480:d=6", "-r", "13", "-vcodec", "mpeg4", slideshow);
        song = AppPaths.getMusicFile("piano.mp3");
        Files.copy(SONG.toPath(), new File(song).toPath());
        // tellMedia measures each file with ffprobe and registers the length with Robolectric's
        // retriever and player, so the app reads real lengths.
        AppTestSupport.tellMedia(slideshow);
        AppTestSupport.tellMedia(song);
        // A fresh ItemData keeps music or effects set by an earlier test from carrying over;
        // slideshowPath and videoPath both name the slideshow, as before any music is added.
        EditVideoActivity.editState = new ItemData();
        EditVideoActivity.editState.slideshowPath = slideshow;
        EditVideoActivity.editState.videoPath = slideshow;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static String streams(String video) throws Exception {
        // ffprobe prints one codec type per stream on its own line; joined with commas, a video
        // with music reads "video,audio".
        return new String(AppTestSupport.output("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", video)).trim().replace("\n", ",");
    }

    @Test
    public void aTrimmedSongIsMergedIntoTheVideo() throws Exception {
        // a ten-second song, trimmed from 2 s to 5 s, gives the slideshow 3 s of music and keeps its length
        String tone = AppPaths.getMusicFile("tone.mp3");
        AppTestSupport.ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=10", tone);
        AppTestSupport.tellMedia(tone);
        ListMusicActivity music = Robolectric.buildActivity(ListMusicActivity.class).setup().get();
        ListView list = AppTestSupport.first(music.findViewById(R.id.layoutFr1), ListView.class);
        // The row index is looked up in the static musicFiles list, so the test does not depend on
        // the order of the files.
        list.performItemClick(null, ListMusicActivity.musicFiles.indexOf("tone.mp3"), 0);
        Intent cut = shadowOf(music).getNextStartedActivity();
        assertEquals(tone, cut.getStringExtra("audio"));

        // This plays the trim screen's answer: seconds 2 to 5 of the tone.
        shadowOf(music).receiveResult(cut, Activity.RESULT_OK, new Intent().putExtra("trim_link", tone).putExtra("start_sec", 2).putExtra("end_sec", 5));
        // The merge runs in the background, and the screen finishes once it has set its result.
        AppTestSupport.waitFor(music::isFinishing);
        Intent result = shadowOf(music).getResultIntent();
        assertEquals(tone, result.getStringExtra("linkAudio"));
        String video = result.getStringExtra("link_video");
        assertEquals("video,audio", streams(video));
        // The video keeps its length within 300 ms, while the audio stream below lasts the 3 s
        // picked.
        assertTrue(Math.abs(AppTestSupport.measure(video) - 6000) < 300);
        String audio = new String(AppTestSupport.output("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=duration", "-of", "csv=p=0", video)).trim();
        assertTrue(audio, Math.abs(Double.parseDouble(audio) - 3) < 0.3);
    }

    @Test
    public void aSongThatFfmpegCantTrimGivesNoResult() throws Exception {
        // the list offers .mid songs, whose length Android reads, but ffmpeg can't read them
        String midi = AppPaths.getMusicFile("tune.mid");
        // tellMedia cannot be used for this file because it measures with ffprobe. Instead, a 2000
        // ms length is registered by hand under the same content data source the app reads,
        // matching the end_sec of 2 below.
        Files.write(new File(midi).toPath(), new byte[]{'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 0x60, 'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xff, 0x2f, 0});
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(midi)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ListMusicActivity music = Robolectric.buildActivity(ListMusicActivity.class).setup().get();
        AppTestSupport.first(music.findViewById(R.id.layoutFr1), ListView.class).performItemClick(null, ListMusicActivity.musicFiles.indexOf("tune.mid"), 0);
        shadowOf(music).receiveResult(shadowOf(music).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("trim_link", midi).putExtra("start_sec", 0).putExtra("end_sec", 2));
        // A null progressDialog means the failed work has ended; the screen then stays open with a
        // toast instead of returning a result.
        AppTestSupport.waitFor(() -> music.progressDialog == null);
        assertFalse(music.isFinishing());
        assertEquals("Can't pick music", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTrimEndingAtZeroChangesNothing() {
        ListMusicActivity music = Robolectric.buildActivity(ListMusicActivity.class).setup().get();
        AppTestSupport.first(music.findViewById(R.id.layoutFr1), ListView.class).performItemClick(null, ListMusicActivity.musicFiles.indexOf("piano.mp3"), 0);
        shadowOf(music).receiveResult(shadowOf(music).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("trim_link", song).putExtra("start_sec", 0).putExtra("end_sec", 0));
        // An end of 0 starts no work, so no dialog appears and nothing finishes, checked at once
        // without waiting.
        assertFalse(music.isFinishing());
        assertEquals(null, music.progressDialog);
    }

    @Test
    public void removeThenApplyGivesBackTheVideoWithoutMusic() {
        EditVideoActivity.editState.musicPath = song;
        // The state as it is after music was added: a music path and a merged video. Remove, then
        // Apply, must give back slideshowPath, an empty linkAudio and no music path.
        EditVideoActivity.editState.videoPath = AppPaths.getOutputTempFile("audio.mp4");
        ListMusicActivity music = Robolectric.buildActivity(ListMusicActivity.class).setup().get();
        View panel = music.findViewById(R.id.layoutShow);
        AppTestSupport.tap(AppTestSupport.withText(panel, "Remove"));
        AppTestSupport.tap(AppTestSupport.withText(panel, "Apply"));
        assertTrue(music.isFinishing());
        assertEquals(slideshow, shadowOf(music).getResultIntent().getStringExtra("link_video"));
        assertEquals("", shadowOf(music).getResultIntent().getStringExtra("linkAudio"));
        assertEquals(null, EditVideoActivity.editState.musicPath);
    }

    @Test
    public void theRangeBarSetsStartAndEndOfTheTrim() {
        CutMusicActivity cut = Robolectric.buildActivity(CutMusicActivity.class, new Intent().putExtra("audio", song)).setup().get();
        RangeBar bar = cut.findViewById(R.id.rangebar);
        float pinSpace = bar.getWidth() - bar.getHeight() / 2f; // the pins run between half-height margins
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // Each pin is pressed near its own end and released at the target x, with no move events
        // sent between. Pins released at a third and two thirds of the pin space are expected to
        // give whole seconds 1 and 2.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getHeight() / 4f + pinSpace * 2 / 3, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getHeight() / 4f + pinSpace / 3, y, 0));

        ((View) AppTestSupport.withText(cut.findViewById(R.id.layoutRoot), "TRIM").getParent()).performClick();
        Intent result = shadowOf(cut).getResultIntent();
        assertEquals(song, result.getStringExtra("trim_link"));
        assertEquals(1, result.getIntExtra("start_sec", -1));
        assertEquals(2, result.getIntExtra("end_sec", -1));
    }

    @Test
    public void theTrimScreensBackArrowClosesIt() {
        CutMusicActivity cut = Robolectric.buildActivity(CutMusicActivity.class, new Intent().putExtra("audio", song)).setup().get();
        // back_change is the drawable of the trim screen's back arrow, found under its root
        // layout.
        AppTestSupport.withBackground(cut.findViewById(R.id.layoutRoot), R.drawable.back_change).performClick();
        assertTrue(cut.isFinishing());
    }

    @Test
    public void theMergeCutsALongerSongAtTheVideosEnd() {
        // The two durations in milliseconds are taken here as video 3000 and song 5000. A song
        // longer than the video gets -shortest, so the output stops at the video's end; with a
        // 2000 ms song the flag must be absent.
        assertTrue(Arrays.asList(CommandBuilder.buildMergeArgs("v.mp4", "m.mp3", "o.mp4", 3000, 5000)).contains("-shortest"));
        assertFalse(Arrays.asList(CommandBuilder.buildMergeArgs("v.mp4", "m.mp3", "o.mp4", 3000, 2000)).contains("-shortest"));
    }

    @Test
    public void browsingForMusicOpensTheMenusMusicDialog() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Songs");
        folder.mkdirs();
        File picked = new File(folder, "piano.mp3");
        Files.copy(SONG.toPath(), picked.toPath());
        new File(folder, "notes.txt").createNewFile();
        AppTestSupport.tellMedia(picked.getPath());
        // With editState null, the menu acts as on a first start, with no slideshow to add music
        // to.
        EditVideoActivity.editState = null; // a new start: no slideshow edited yet
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // doThing(null) starts the browser; its intent is kept so the browser's result can be
        // handed back to the menu below.
        menu.doThing(null);
        Intent browse = shadowOf(menu).getNextStartedActivity();

        ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class, browse).setup().get();
        ListView list = AppTestSupport.first(scan.findViewById(R.id.layout_root), ListView.class);
        // The browser starts at the storage root, which is read in the background, so the test
        // waits for the Songs folder to show.
        AppTestSupport.waitFor(() -> scan.files.contains(folder));
        list.performItemClick(null, scan.files.indexOf(folder), 0);
        // Songs holds exactly two entries: the song and notes.txt.
        AppTestSupport.waitFor(() -> scan.files.size() == 2);
        scan.onBackPressed(); // up to the storage's root
        AppTestSupport.waitFor(() -> scan.files.contains(folder));
        list.performItemClick(null, scan.files.indexOf(folder), 0);
        Thread.sleep(500); // the folder is read, and its entries wait for the main thread
        scan.onBackPressed(); // up again before they show
        AppTestSupport.waitFor(() -> scan.files.contains(folder));
        // The folder's late entries must not replace the root list once back has been pressed; the
        // song not being listed proves that.
        assertFalse(scan.files.contains(picked));
        list.performItemClick(null, scan.files.indexOf(folder), 0);
        AppTestSupport.waitFor(() -> scan.files.size() == 2);
        list.performItemClick(null, scan.files.indexOf(new File(folder, "notes.txt")), 0);
        // A file that is not a supported format is refused with a toast, and the browser stays
        // open.
        assertEquals("Don't support format", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, scan.files.indexOf(picked), 0);
        assertTrue(scan.isFinishing());

        // The browser's result goes back to the menu, which shows a dialog naming the picked song.
        shadowOf(menu).receiveResult(browse, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        assertNotNull(AppTestSupport.withText(ShadowDialog.getLatestDialog().findViewById(R.id.layout_root_dialog), "Name: piano.mp3"));
        ((View) AppTestSupport.withText(ShadowDialog.getLatestDialog().findViewById(R.id.layout_root_dialog), "Add Music").getParent()).performClick();
        // Add Music closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
