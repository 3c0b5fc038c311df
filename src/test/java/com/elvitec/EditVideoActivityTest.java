/*
 * Tests the video editor against a real slideshow that ffmpeg builds from three solid-colour
 * 480x480 photos. The setup writes these files and opens EditVideoActivity on the slideshow. Each
 * test clicks the editor's tool row by position through tool(), then follows the shared static
 * EditVideoActivity.editState and the activities the editor starts. Video lengths are read with
 * ffprobe from the files the editor writes, so ffmpeg and ffprobe must be on the path.
 */
package com.elvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvitec.bitmaputil.MediaUtils;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditVideoActivityTest {

    EditVideoActivity editor;
    String slideshow;

    // three photos in input_image and their slideshow at a second a photo, as GridChangeActivity leaves them
    @Before
    public void openSlideshow() throws Exception {
        // The whole app folder is removed and recreated, so each test starts from empty folders
        // and no file left by an earlier run can satisfy a check.
        MediaUtils.deleteRecursively(new File(AppPaths.rootDir));
        AppPaths.createAppDirectories();
        String[] colors = {"white", "red", "blue"};
        for (int i = 0; i < 3; i++) {
            AppTestSupport.ffmpeg("-f", "lavfi", "-i", "color=c=" + colors[i] + ":s=480x480", "-frames:v", "1", AppPaths.getInputImageDir() + "/" + i + ".jpg");
        }
        slideshow = AppPaths.getOutputTempFile("temp_basic1.mp4");
        // -framerate 1/1 shows each input picture for one second, so the three pictures give a
        // video of about 3 s, written at 13 fps. The argument string is split on spaces, so none
        // of the paths may contain a space.
        AppTestSupport.ffmpeg(("-framerate 1/1 -start_number 0 -i " + AppPaths.getInputImagePattern() + " -vcodec mpeg4 -q:v 1 -r 13 -pix_fmt yuv420p " + slideshow).split(" "));
        // A duration of 1 matches the one second per photo that -framerate 1/1 gave the slideshow
        // above.
        editor = Robolectric.buildActivity(EditVideoActivity.class, new Intent()
                .putExtra("KEY_LINK_VIDEO", slideshow).putExtra("KEY_DURATION", 1f)).setup().get();
    }

    void tool(int index) {
        // The tool row is the first LinearLayout found depth-first under the content view, so the
        // indexes depend on layout order. As used here, 0 is duration, 1 music, 2 effect, 3 and 4
        // the two theme screens, and 5 save.
        LinearLayout tools = AppTestSupport.first(editor.findViewById(android.R.id.content), LinearLayout.class);
        tools.getChildAt(index).performClick();
    }

    String started() {
        // getNextStartedActivity removes the intent it returns, so each call checks the activity
        // started after the one checked before.
        return shadowOf(editor).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void playsChangesDurationAndMusicAndSaves() throws Exception {
        assertEquals(slideshow, shadowOf(editor.videoView).getVideoPath());

        tool(0); // Duration: two seconds a photo
        ListView seconds = AppTestSupport.first(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class);
        seconds.performItemClick(null, 1, 1);
        // Both conditions are needed: the path moves off the slideshow once the new video exists,
        // and progressDialog goes back to null when the work has finished.
        AppTestSupport.waitFor(() -> !EditVideoActivity.editState.videoPath.equals(slideshow) && editor.progressDialog == null);
        long length = AppTestSupport.measure(EditVideoActivity.editState.videoPath);
        // Three photos at two seconds each give about 6000 ms; the range allows for the encoder's
        // rounding at the end.
        assertTrue(length > 5500 && length <= 6100);
        assertEquals(EditVideoActivity.editState.videoPath, shadowOf(editor.videoView).getVideoPath());

        tool(1); // Music gives back the video with music
        Intent music = shadowOf(editor).getNextStartedActivity();
        assertEquals(ListMusicActivity.class.getName(), music.getComponent().getClassName());
        // This plays the music screen's answer. The editor takes link_video as its current video,
        // here the unchanged slideshow, and linkAudio as its music path.
        shadowOf(editor).receiveResult(music, Activity.RESULT_OK, new Intent()
                .putExtra("link_video", slideshow).putExtra("linkAudio", "/music/song.mp3"));
        assertEquals(slideshow, EditVideoActivity.editState.videoPath);
        assertEquals("/music/song.mp3", EditVideoActivity.editState.musicPath);

        tool(3);
        assertEquals(ThemeAniActivity.class.getName(), started());
        tool(4);
        assertEquals(ThemeActivity.class.getName(), started());

        tool(5); // Save
        Intent save = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        File saved = new File(save.getStringExtra("KEY_LINK_VIDEO"));
        // The saved file must sit in the output folder and have exactly the byte length of the
        // current video, which after the music step is the slideshow.
        assertEquals(new File(AppPaths.getOutputDir()), saved.getParentFile());
        assertEquals(new File(slideshow).length(), saved.length());
    }

    @Test
    public void anEffectShorterThanTheVideoIsDownloadedRepeatedAndBlendedIn() throws Exception {
        // startServer serves stubs/sample on loopback and points AppConfig.serverUrl at it, so the
        // effect list and download come from those files.
        ContentServer server = AppTestSupport.startServer();
        try {
            // The slideshow's real length is given to Robolectric's media classes, so the editor
            // reads about 3000 ms when it compares the video with the effect.
            AppTestSupport.tellMedia(slideshow);
            tool(2);
            AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            File effect = new File(AppPaths.getEffectVideoFile("effect1.mp4"));
            // The first pick only downloads effect1.mp4. The wait ends when the local file has the
            // byte length of the served one.
            AppTestSupport.waitFor(() -> effect.length() == new File("stubs/sample/public_html/android_ads/Effect_Video/effect1.mp4").length());
            // Work that follows the download leaves no sign when it is done, so the looper simply
            // runs for a while longer.
            AppTestSupport.idleFor(200);

            // Without the reset, the wait below would find the dialog from the first pick at once.
            ShadowAlertDialog.reset();
            tool(2);
            AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            AppTestSupport.waitFor(() -> !EditVideoActivity.editState.videoPath.equals(slideshow) && editor.progressDialog == null);
            assertEquals("effect1.mp4", EditVideoActivity.editState.effect.title);
            assertEquals(2, EditVideoActivity.editState.effect.duration);
            long length = AppTestSupport.measure(EditVideoActivity.editState.videoPath);
            // The effect lasts 2 s and the video about 3 s, so the effect must be repeated to
            // cover the video, while the output keeps the video's length.
            assertTrue(length > 2500 && length <= 3100); // the whole video, over the effect played twice
        } finally {
            server.stop();
        }
    }
}
