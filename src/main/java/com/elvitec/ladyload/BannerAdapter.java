/*
 * Backs a list view with one ImageView per URL. getCount follows urls and getItem gives the
 * matching name, so names must be at least as long as urls. getView sizes each view to width by
 * height and has Glide load its URL fitted into a width-square.
 */
package com.elvitec.ladyload;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvitec.ImageLoaderHolder;

// one banner picture a row
public class BannerAdapter extends BaseAdapter {

    private final Context context;
    private final String[] urls;
    private final String[] names;
    private final int width, height;

    public BannerAdapter(Context context, String[] urls, String[] names, int width, int height) {
        this.context = context;
        this.urls = urls;
        this.names = names;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is cast without a check, so the list may hand back only views this adapter
        // made.
        ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
        imageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
        imageView.setContentDescription(names[position]);
        ImageLoaderHolder.getImageLoader(context).displayImage(urls[position], imageView, width);
        return imageView;
    }
}
