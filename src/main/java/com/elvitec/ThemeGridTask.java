/*
 * Loads a JSON list of frames from the server in the background, skips each entry whose file is
 * already on the device and turns the rest into FrameItems. On the main thread it hides the
 * loading view, then shows a toast on failure or appends the new items to the caller's list and
 * refreshes the grid. listUrl and onDevice are the hooks a subclass overrides to read another list
 * or to check another folder.
 */
package com.elvitec;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.elvitec.adapter.FrameItem;
import com.elvitec.bitmaputil.MediaUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

// reads the server's frames into the list, leaving out those already on the device
public class ThemeGridTask extends AsyncTask<String, Void, ArrayList<FrameItem>> {

    Activity activity;
    ArrayList<FrameItem> items;
    GridView gridView;
    View loadingView;

    public ThemeGridTask(Activity activity, ArrayList<FrameItem> items, GridView gridView, View loadingView, boolean showLoading) {
        this.activity = activity;
        this.items = items;
        this.gridView = gridView;
        this.loadingView = loadingView;
    }

    protected String listUrl() {
        return AppPaths.getThemeListUrl();
    }

    protected boolean onDevice(String name) {
        return MediaUtils.fileExists(AppPaths.getBorderThemeFile(name));
    }

    @Override
    protected ArrayList<FrameItem> doInBackground(String... params) {
        try {
            JSONArray list = new JSONArray(MediaUtils.readUrl(listUrl()));
            ArrayList<FrameItem> found = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                if (onDevice(o.getString("name"))) continue;
                // A missing name or thumb throws JSONException and fails the whole load, while a
                // missing left, top, width or height becomes 0.
                found.add(new FrameItem(o.getString("name"), o.getString("thumb"), (float) o.optDouble("left", 0),
                        (float) o.optDouble("top", 0), (float) o.optDouble("width", 0), (float) o.optDouble("height", 0)));
            }
            return found;
        } catch (Exception e) {
            // Returning null rather than an empty list tells onPostExecute to show the toast
            // instead of appending.
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<FrameItem> found) {
        if (loadingView != null) {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.INVISIBLE);
        }
        if (found == null) {
            Toast.makeText(activity, "Can't connect to server", Toast.LENGTH_SHORT).show();
            return;
        }
        items.addAll(found);
        if (gridView != null) {
            gridView.setVisibility(View.VISIBLE);
            ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }
    }
}
