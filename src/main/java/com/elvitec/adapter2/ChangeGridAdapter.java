/*
 * Drives a reorderable grid from the dynamic grid library, treating each item's toString as an
 * image path. Each cell is a square a third of MenuActivity.screenWidth wide, with an edit icon, a
 * 1-based position number and the image loaded by Glide with disk and memory caching switched off,
 * so a file changed at the same path is read again. The ViewHolder is an inner class because bind
 * uses the adapter's context, so release should come only after the grid stops binding cells.
 */
package com.elvitec.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvitec.MenuActivity;
import com.elvitec.R;
import com.elvitec.bitmaputil.MediaUtils;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

import java.util.List;

public class ChangeGridAdapter extends BaseDynamicGridAdapter {

	Context context;

	public ChangeGridAdapter(Context context,
			List<?> objects,
			int columnCount) {
		super(context, objects, columnCount);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		ViewHolder holder;

		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.item_grid_change, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The item's string form is passed as the path, so the objects given to the constructor
		// must render as file paths or URLs.
		holder.bind(getItem(position).toString(), position);

		return view;
	}

	public void release() {
		context = null;
	}

	private class ViewHolder {
		private ImageView nameImage;
		private FrameLayout layout;
		private TextView numberText;
		private ImageView iconImage;

		private ViewHolder(View view) {

			nameImage = view.findViewById(R.id.text_name);
			MediaUtils.setLabel(nameImage, "Edit");
			layout = view.findViewById(R.id.layout_item);
			iconImage = view.findViewById(R.id.icon);
			numberText = view.findViewById(R.id.text_num);

		}

		void bind(final String imagePath, int position) {

			// Sizes come from MenuActivity's static screenWidth; with 1080 the cell is 360 pixels
			// square and the edit icon 90.
			layout.getLayoutParams().width = MenuActivity.screenWidth / 3;
			layout.getLayoutParams().height = MenuActivity.screenWidth / 3;

			nameImage.getLayoutParams().width = MenuActivity.screenWidth / 12;
			nameImage.getLayoutParams().height = MenuActivity.screenWidth / 12;
			nameImage
					.setBackgroundResource(R.drawable.icon_edit_change);
			
			// Numbers start at 1, so position 0 shows "1".
			numberText.setText(""+(position+1));

			// Caching is skipped so every bind reads the current file, and the placeholder shows
			// until it loads.
			Glide.with(context).load(imagePath)
					.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
					.placeholder(R.drawable.image_placeholder).centerCrop()
					.into(iconImage);

		}

	}
}
