package com.elvitec.ladyload;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.elvitec.AppConfig;
import com.elvitec.AppPaths;
import com.elvitec.bitmaputil.MediaUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

// reads the maker's other apps from the server and shows their banners
public class LoadBannersTask extends AsyncTask<String, Void, Boolean> {

    public static ArrayList<HashMap<String, String>> banners;

    Activity activity;
    View loadingView;
    BannerAdapter adapter;

    public LoadBannersTask(Activity activity, View loadingView, boolean showLoading, BannerAdapter adapter) {
        this.activity = activity;
        this.loadingView = loadingView;
        this.adapter = adapter;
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
        String[] urls = new String[banners.size()];
        String[] names = new String[banners.size()];
        for (int i = 0; i < banners.size(); i++) {
            urls[i] = AppConfig.serverUrl + "/public_html/android_ads/image/baner/" + banners.get(i).get("baner");
            names[i] = banners.get(i).get("name");
        }
        adapter = new BannerAdapter(activity, urls, names, AllBanerActivity.screenWidth, (int) (AllBanerActivity.screenWidth / 1.226));
        AllBanerActivity.gridView.setAdapter(adapter);
    }
}
