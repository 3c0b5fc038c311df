/*
 * Tests the frame list and the My Video screen on a freshly started app. Each test wipes the app
 * folder and runs startApp, which grants storage and waits until the bundled frames and themes are
 * copied. The frame test adds one downloaded frame and reads the rest from the content server. The
 * video test makes an mp4 with ffmpeg and then plays, shares and deletes it through the list row.
 */
package com.elvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.elvitec.adapter.FrameItem;
import com.elvitec.bitmaputil.MediaUtils;
import com.elvitec.collagephoto.MainMagazineActivity;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FramesTest {

    @Before
    public void newApp() throws Exception {
        MediaUtils.deleteRecursively(new File(AppPaths.rootDir));
        AppTestSupport.startApp();
    }

    @Test
    public void photoFramesListsEachFrameOnceAndOpensTheEditor() throws Exception {
        // a frame downloaded before, with its icon and window file
        MediaUtils.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), AppPaths.getBorderThemeDir(), "bother12.png");
        // Both the frame picture and its icon are written, the pair the app keeps for each frame,
        // so frame 12 counts as already on the device.
        MediaUtils.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), AppPaths.getBorderThemeDir(), "icon_bother12.png");
        ContentServer server = AppTestSupport.startServer();
        ListFrameActivity frames = Robolectric.buildActivity(ListFrameActivity.class).setup().get();
        // Exactly 12 entries, together with all twelve names checked below, means no frame appears
        // twice even though frame 12 is both local and on the server.
        AppTestSupport.waitFor(() -> frames.frames.size() == 12);
        // The server is stopped once the list is full, since the remaining steps use only local
        // files.
        server.stop();
        String names = "";
        // The names are joined into one string that also serves as the failure message, so a
        // failed check shows the whole list.
        for (FrameItem f : frames.frames) names += f.fileName + " ";
        for (int i = 1; i <= 12; i++) assertTrue(names, names.contains("bother" + i + ".png"));

        // getView builds the cell for position 2, the third frame. The editor is expected to
        // receive index 3, one more than the position.
        FrameLayout item = (FrameLayout) ((ViewGroup) ListFrameActivity.adapter.getView(2, null, frames.gridView)).getChildAt(0);
        item.getChildAt(0).performClick();
        Intent editor = shadowOf(frames).getNextStartedActivity();
        assertEquals(MainMagazineActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(3, editor.getIntExtra("current_index_frame", 0));
    }

    @Test
    public void myVideosPlaysSharesAndDeletesAfterAsking() throws Exception {
        MyVideoActivity empty = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        // An empty output folder shows this toast.
        AppTestSupport.waitFor(() -> "No Video Create".equals(ShadowToast.getTextOfLatestToast()));

        String video = AppPaths.getOutputFile(".mp4");
        AppTestSupport.ffmpeg("-f", "lavfi", "-i", "color=c=red:s=64x64:d=1", "-vcodec", "mpeg4", video);
        MyVideoActivity videos = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        ListView list = AppTestSupport.first(videos.findViewById(R.id.layout_grid), ListView.class);
        // Both the data list and the ListView's rows are awaited, because the steps below click
        // and tap the row view itself.
        AppTestSupport.waitFor(() -> videos.videoFiles.size() == 1 && list.getChildCount() == 1);

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent play = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(video, play.getData().getPath());

        AppTestSupport.tap(list.getChildAt(0).findViewById(R.id.icon_share));
        // The share goes through a chooser, which carries the real share intent in EXTRA_INTENT;
        // its stream must be the video's file URI.
        Intent share = shadowOf(videos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(video)), share.getParcelableExtra(Intent.EXTRA_STREAM));

        AppTestSupport.tap(list.getChildAt(0).findViewById(R.id.icon_delete));
        // Delete first asks in a dialog. The OK control is found by its icon_ok drawable, and the
        // tap goes to the icon's parent.
        View ok = AppTestSupport.withBackground(ShadowDialog.getLatestDialog().findViewById(R.id.layout_root_dialog), R.drawable.icon_ok);
        AppTestSupport.tap((View) ok.getParent());
        // The file is already gone right after the tap, while the list empties later, hence the
        // wait after it.
        assertFalse(new File(video).exists());
        AppTestSupport.waitFor(() -> videos.videoFiles.isEmpty());
    }
}
