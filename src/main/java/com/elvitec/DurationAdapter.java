/*
 * Binds a list of FileRecord objects to rows whose CheckedTextView shows each record's path,
 * checked and tinted when its flag is set. A new row stores its holder in its tag, and a recycled
 * row reads the holder back.
 */
package com.elvitec;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.elvitec.bitmaputil.FileRecord;

import java.util.ArrayList;

public class DurationAdapter extends BaseAdapter {
    
    private Context context;
    private final ArrayList<FileRecord> items;
    private LayoutInflater inflater;
    AssetManager assets;
    DurationHolder holder;

    public DurationAdapter(Context c, ArrayList<FileRecord> items) {
       
        this.context = c;
        // The list is kept by reference, so outside changes appear only after
        // notifyDataSetChanged.
        this.items = items;
        assets = context.getAssets();
        inflater = LayoutInflater.from(context);
        
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		 View vi = view;
		 holder = null;
		 if (view == null) {
			 vi = LayoutInflater.from(context).inflate(R.layout.layout_item_duration, viewgroup,false);
			 holder = new DurationHolder();
			 holder.label = vi.findViewById(R.id.text1);
			 vi.setTag(holder);
		 } else {
			  holder = (DurationHolder) vi.getTag();
		 }
		 holder.label.setText(items.get(i).getPath());
		 holder.label.setChecked(items.get(i).getFlag());
		 // Both branches set a color, so a recycled row does not keep the previous row's tint.
		 if(items.get(i).getFlag()){
			 holder.label.setBackgroundColor(Color.parseColor("#acefe0"));
		 }else{
			 holder.label.setBackgroundColor(Color.parseColor("#ffffff"));
		 }
		return vi;
	}

	protected class DurationHolder {
		public CheckedTextView label;
	}

	

}
