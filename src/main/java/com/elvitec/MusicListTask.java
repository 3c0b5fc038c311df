/*
 * Fetches the server's music list in the background and keeps the name of each entry whose file is
 * not on the device. On the main thread it then hides the loading view, appends those names to the
 * music list screen's shared list and redraws its adapter. items is static and is not created
 * here, so it must be assigned before execute.
 */
package com.elvitec;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.elvitec.bitmaputil.MediaUtils;

import org.json.JSONArray;

import java.util.ArrayList;

// adds the server's songs that are not on the device to the music list
public class MusicListTask extends AsyncTask<Void, Void, Boolean> {

    public static ArrayList<String> items;

    View loadingView;

    public MusicListTask(Activity activity, ListView listView, View loadingView, boolean showLoading) {
        this.loadingView = loadingView;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            JSONArray list = new JSONArray(MediaUtils.readUrl(AppPaths.getMusicListUrl()));
            for (int i = 0; i < list.length(); i++) {
                String name = list.getJSONObject(i).getString("name");
                if (!MediaUtils.fileExists(AppPaths.getMusicFile(name))) items.add(name);
            }
            return true;
        } catch (Exception e) {
            // A network or JSON failure ends the loop early, but names added before it stay in
            // items, and onPostExecute appends them whatever the result.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (loadingView != null) loadingView.setVisibility(View.INVISIBLE);
        ListMusicActivity.musicFiles.addAll(items);
        ListMusicActivity.musicAdapter.notifyDataSetChanged();
    }
}
