/*
 * Shows a list of File objects as rows with the file name and an icon, using a holder stored in
 * each row's tag. Directories get a folder icon and other files get none. The icon size comes from
 * ScanMusicActivity.screenWidth, so that static must be set before rows are drawn.
 */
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

    public FolderAdapter(Context c, ArrayList<File> files, boolean isPath) {
       
        this.context = c;
        folderMode = isPath;
        this.files = files;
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
	public View getView(final int i, View convertView, final ViewGroup parent) {
		View view = convertView;
		 holder = null;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.layout_item_scan, parent,false);
			holder = new FolderHolder();
			holder.name = view.findViewById(R.id.name_folder);
			holder.icon = view.findViewById(R.id.icon_folder);
			holder.name.setText(files.get(i).getName());
			view.setTag(holder);
		} else {
			holder = (FolderHolder) view.getTag();
			// A recycled row still shows an earlier file's name, so the name is set again here.
			holder.name.setText(files.get(i).getName());
		}
		// The icon is a square one tenth of the screen width, e.g. 108 px on a 1080 px screen; a
		// width of 0 gives it no size.
		holder.icon.getLayoutParams().width=(ScanMusicActivity.screenWidth/10);
		holder.icon.getLayoutParams().height=(ScanMusicActivity.screenWidth/10);
		if(files.get(i).isDirectory()){
			holder.icon.setBackgroundResource(R.drawable.icon_folder);
		}else{
			// Resource 0 clears the background, removing a folder icon left over from the row's
			// earlier use.
			holder.icon.setBackgroundResource(0);
		}
		
		return view;
	}

	

	protected class FolderHolder {
		public TextView name;
		public ImageView icon;
	}

}
