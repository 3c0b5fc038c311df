/*
 * Downloads the banner list as JSON in the background, copies each object's keys and values into a
 * map and appends it to the static banners list. On the main thread it then hides the loading view
 * and shows a toast on failure or asks the activity, which must be an AllBanerActivity, to show
 * the banners.
 */
package com.elvitec.ladyload;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.elvitec.AppPaths;
import com.elvitec.bitmaputil.MediaUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

// reads the maker's other apps from the server and shows their banners
public class LoadBannersTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Not created here, so it must be assigned before execute; each run appends to it rather than
     * replacing it.
     */
    public static ArrayList<HashMap<String, String>> banners;

    Activity activity;
    View loadingView;

    public LoadBannersTask(Activity activity, View loadingView, boolean showLoading, BannerAdapter adapter) {
        this.activity = activity;
        this.loadingView = loadingView;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            JSONArray list = new JSONArray(MediaUtils.readUrl(AppPaths.getBannerListUrl()));
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                HashMap<String, String> banner = new HashMap<>();
                for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Android's getString turns numbers and other non-string values into text, so
                    // every value fits the map.
                    banner.put(key, o.getString(key));
                }
                banners.add(banner);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        loadingView.clearAnimation();
        loadingView.setVisibility(View.INVISIBLE);
        if (!ok) {
            Toast.makeText(activity, "Can't connect to server", Toast.LENGTH_SHORT).show();
            return;
        }
        ((AllBanerActivity) activity).showBanners();
    }
}
