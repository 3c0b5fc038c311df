package com.elvitec;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.elvitec.adapter.FrameItem;
import com.elvitec.bitmaputil.MediaUtils;

import java.util.ArrayList;

// reads the server's theme packages into the list, leaving out those already unpacked in ani_theme
public class ThemeAniGridTask extends ThemeGridTask {

    public ThemeAniGridTask(Activity activity, ArrayList<FrameItem> items, GridView gridView, View loadingView, boolean showLoading) {
        super(activity, items, gridView, loadingView, showLoading);
    }

    @Override
    protected String listUrl() {
        return AppPaths.getCreativeVideoListUrl();
    }

    @Override
    protected boolean onDevice(String name) {
        return MediaUtils.fileExists(AppPaths.getAniThemeFile(name));
    }
}
