package com.elvitec;

import android.app.Activity;

import com.elvitec.adapter.FrameItem;

import java.util.ArrayList;

// adds the server's frames that are not on the device to the Photo Frames list
public class RunSimpleModTask extends ThemeGridTask {

    public RunSimpleModTask(Activity activity, ArrayList<FrameItem> frames) {
        super(activity, frames, null, null, false);
    }

    @Override
    protected void onPostExecute(ArrayList<FrameItem> found) {
        // Null means the fetch failed; the list stays as it was.
        if (found == null) return;
        items.addAll(found);
        // The adapter may not exist yet; when it does, it must be told so the grid shows the new
        // frames.
        if (ListFrameActivity.adapter != null) ListFrameActivity.adapter.notifyDataSetChanged();
    }
}
