package com.elvitec;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter {
    private Context context;
    private final ArrayList<File> files;
    private LayoutInflater inflater;
    AssetManager assets;
    FolderHolder holder;
    boolean folderMode;

    public FolderAdapter(Context c, ArrayList<File> files2, boolean isPath) {
       
        this.context = c;
        folderMode = isPath;
        this.files = files2;
        assets = context.getAssets();
        inflater = LayoutInflater.from(context);
        
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int i) {
        return files.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

	@Override
	public View getView(final int i, View arg1, final ViewGroup arg2) {
		View vi = arg1;
		 holder = null;
		if (arg1 == null) {
			vi = new View(context);
			vi = LayoutInflater.from(context).inflate(R.layout.layout_item_scan, arg2,false);
			holder = new FolderHolder();
			holder.name = (TextView) vi.findViewById(R.id.name_folder);
			holder.icon = (ImageView) vi.findViewById(R.id.icon_folder);
			holder.name.setText(files.get(i).getName());
			vi.setTag(holder);
		} else {
			holder = (FolderHolder) vi.getTag();
			holder.name.setText(files.get(i).getName());
			holder.icon.getLayoutParams().width=(ScanMusicActivity.screenWidth/10);
			holder.icon.getLayoutParams().height=(ScanMusicActivity.screenWidth/10);
		}
		if(files.get(i).isDirectory()){
			holder.icon.setBackgroundResource(R.drawable.icon_folder);
		}else{
			holder.icon.setBackgroundResource(0);
		}
		
		return vi;
	}

	

	protected class FolderHolder {
		public TextView name;
		public ImageView icon;
	}

}
