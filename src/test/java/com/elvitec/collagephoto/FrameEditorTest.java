/*
 * Tests the photo collage editor and the PointerTracker that reads touches. The first test opens
 * the editor on frame 1 and checks the frame's window as fractions of frameWidth. It then taps the
 * photo view to start a pick and returns a red ffmpeg image, saves into the photocollage folder
 * and shares from the save screen. The other tests feed a two-slot PointerTracker synthetic
 * multi-touch events built by fingersFrom and check one-finger deltas, pinch scale and turn angle,
 * and that each finger keeps its slot by pointer id.
 */
package com.elvitec.collagephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvitec.AppPaths;
import com.elvitec.AppTestSupport;
import com.elvitec.R;
import com.elvitec.bitmaputil.MediaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FrameEditorTest {

    @Before
    public void newApp() throws Exception {
        // The folder is deleted before startApp, so the app starts from an empty folder.
        MediaUtils.deleteRecursively(new File(AppPaths.rootDir));
        AppTestSupport.startApp();
    }

    @Test
    public void theEditorPutsAPickedPhotoInTheFramesWindowAndSavesIt() throws Exception {
        MainMagazineActivity editor = Robolectric.buildActivity(MainMagazineActivity.class,
                new Intent().putExtra("current_index_frame", 1)).setup().get();
        // Lets the editor finish layout, which sets frameWidth and the window's parameters.
        AppTestSupport.idleFor(100);
        int size = MainMagazineActivity.frameWidth;
        FrameLayout.LayoutParams window = (FrameLayout.LayoutParams) editor.window.getLayoutParams();
        assertEquals((int) (size * 0.6), window.width); // frame 1's fixed window
        assertEquals((int) (size * 0.27F), window.leftMargin);
        assertEquals((int) (size * 0.12F), window.topMargin);

        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point make a tap, which starts the photo pick.
        editor.photoView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        editor.photoView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File photo = new File(AppPaths.getTempDataDir(), "red.jpg");
        AppTestSupport.ffmpeg("-f", "lavfi", "-i", "color=c=red:s=300x200", "-frames:v", "1", photo.getPath());
        // The picked photo comes back as a file URI in the result data.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The 300x200 photo is scaled to the frame's width.
        assertEquals(size, editor.photoView.getBitmap().getWidth());
        int middle = editor.photoView.getBitmap().getPixel(size / 2, size / 2);
        // An ARGB pixel keeps red in bits 16 to 23 and green in bits 8 to 15.
        assertTrue(((middle >> 16) & 0xff) > 240 && ((middle >> 8) & 0xff) < 16); // the red photo

        AppTestSupport.withText(editor.findViewById(android.R.id.content), "Save").performClick();
        Intent saved = shadowOf(editor).getNextStartedActivity();
        String picture = saved.getStringExtra("linksave");
        // The saved picture is written into rootDir/photocollage.
        assertEquals(new File(AppPaths.rootDir, "photocollage"), new File(picture).getParentFile());
        assertEquals(size, BitmapFactory.decodeFile(picture).getWidth());

        // The save intent is reused to start the share screen, so it carries the "linksave" path.
        com.elvitec.collagephoto.SaveActivity share = Robolectric.buildActivity(com.elvitec.collagephoto.SaveActivity.class, saved).setup().get();
        assertNotNull(((ImageView) share.findViewById(R.id.imageViewShare)).getDrawable());
        AppTestSupport.withText(share.findViewById(R.id.layout1), "Share").performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The shared stream must be the saved picture's file URI.
        assertEquals(Uri.fromFile(new File(picture)), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    static MotionEvent fingers(int action, float... xy) {
        return fingersFrom(0, action, xy);
    }

    // fingers with the pointer ids firstId, firstId + 1, ...
    static MotionEvent fingersFrom(int firstId, int action, float... xy) {
        // xy holds x, y pairs, one per finger; an odd last value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = firstId + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Arguments after the coordinates: meta state 0, button state 0, precision 1 in x and y,
        // then device, edge flags, source and flags all 0.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void oneFingerMovesByItsDeltaAndTwoFingersScaleAndTurnByTheirVector() {
        // Tracks at most two fingers.
        PointerTracker tracker = new PointerTracker(2);
        tracker.updatePointers(fingers(MotionEvent.ACTION_DOWN, 100, 100));
        tracker.updatePointers(fingers(MotionEvent.ACTION_MOVE, 105, 100)); // the first move starts the finger's readings
        tracker.updatePointers(fingers(MotionEvent.ACTION_MOVE, 115, 105));
        assertEquals(1, tracker.countActivePointers());
        // Measured from the previous move, not from the down: 115 - 105 = 10 and 105 - 100 = 5.
        assertEquals(10, tracker.getDelta(0).getX(), 0.001);
        assertEquals(5, tracker.getDelta(0).getY(), 0.001);
        tracker.updatePointers(fingers(MotionEvent.ACTION_UP, 115, 105));
        // An up ends the last active finger.
        assertEquals(0, tracker.countActivePointers());

        tracker.updatePointers(fingers(MotionEvent.ACTION_DOWN, 100, 100, 140, 100));
        // As with one finger, the first move starts the readings.
        tracker.updatePointers(fingers(MotionEvent.ACTION_MOVE, 100, 100, 140, 100));
        tracker.updatePointers(fingers(MotionEvent.ACTION_MOVE, 100, 100, 160, 100));
        // The vector between the fingers grows from 40 to 60 pixels, a scale of 1.5.
        assertEquals(60 / 40f, tracker.getVector(0, 1).length() / tracker.getLastVector(0, 1).length(), 0.001); // the pinch's scale
        // The second finger moves to (42.43, 42.43) from the first, still about 60 long but at 45
        // degrees to the previous (60, 0).
        tracker.updatePointers(fingers(MotionEvent.ACTION_MOVE, 100, 100, 142.43f, 142.43f));
        assertEquals(Math.PI / 4, Vec2.angleBetween(tracker.getLastVector(0, 1), tracker.getVector(0, 1)), 0.001); // an eighth of a turn
    }

    @Test
    public void eachFingerKeepsItsSlotByPointerIdWhileOthersLift() {
        PointerTracker tracker = new PointerTracker(2);
        tracker.updatePointers(fingers(MotionEvent.ACTION_DOWN, 100, 100));
        // The pointer index, 1 here, is packed into the action's shifted bits.
        tracker.updatePointers(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 100));
        tracker.updatePointers(fingers(MotionEvent.ACTION_POINTER_UP, 100, 100, 140, 100)); // the first finger lifts
        // With finger 0 gone, finger 1 is at index 0 of the event.
        tracker.updatePointers(fingersFrom(1, MotionEvent.ACTION_MOVE, 150, 100));
        tracker.updatePointers(fingersFrom(1, MotionEvent.ACTION_MOVE, 160, 100));
        assertTrue(tracker.hasPointer(1) && !tracker.hasPointer(0));
        assertEquals(160, tracker.getStart(1).getX(), 0.001);
        tracker.updatePointers(fingersFrom(1, MotionEvent.ACTION_UP, 160, 100)); // the second lifts at index 0
        assertEquals(0, tracker.countActivePointers());

        // a third finger is not tracked, and its lifting leaves the others
        tracker.updatePointers(fingers(MotionEvent.ACTION_DOWN, 100, 100));
        tracker.updatePointers(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 100));
        // The third finger arrives when both slots are taken.
        tracker.updatePointers(fingers(MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 100, 180, 100));
        tracker.updatePointers(fingers(MotionEvent.ACTION_POINTER_UP | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 140, 100, 180, 100));
        // Lifting the untracked third finger leaves the two tracked ones active.
        assertEquals(2, tracker.countActivePointers());
    }

}
