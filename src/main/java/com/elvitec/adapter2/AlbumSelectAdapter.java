/*
 * Supplies grid cells for a list of albums, each showing the album title and a centre-cropped
 * image that Glide loads from the album's imageUrl. Cells are recycled through a ViewHolder kept
 * in the view tag, so findViewById runs only when a new cell is inflated. Every bind resizes the
 * image from the current size, which setSize can change before the grid redraws. release drops the
 * list and context, so it belongs after the grid stops using the adapter.
 */
package com.elvitec.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvitec.R;
import com.elvitec.model.Item;

import java.util.ArrayList;

public class AlbumSelectAdapter extends BaseAdapter {

	protected ArrayList<Item> albums;
	protected LayoutInflater inflater;
	Context context;
	/**
	 * Cell side in pixels; the image takes 98% of it.
	 */
	int size;

	public AlbumSelectAdapter(Context context, ArrayList<Item> albums,
			int size) {
		this.size = size;
		this.albums = albums;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	public int getCount() {
		return albums.size();
	}

	public Item getAlbum(int position) {
		return albums.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public Object getItem(int position) {
		return getAlbum(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Any exception while inflating or binding is caught and ignored, and the cell is returned
		// as far as it got.
		try {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.grid_view_item_album_select, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.image_view_album_image);
				holder.name = (TextView) convertView
						.findViewById(R.id.text_view_album_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Reapplied on every bind, because a recycled cell may carry an older size; for
			// example size 200 gives a 196 by 196 image.
			holder.image.getLayoutParams().width = (int) (size * 0.98);
			holder.image.getLayoutParams().height = (int) (size * 0.98);

			// Binds only positions that still exist in the list.
			if (position < albums.size()) {
				holder.name.setText(albums.get(position).title);
				Glide.with(this.context).load(albums.get(position).imageUrl).centerCrop()
						.into(holder.image);
			}
		} catch (Exception e) {
		}

		return convertView;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void release() {

		albums = null;
		context = null;
	}

	private static class ViewHolder {
		public ImageView image;
		public TextView name;
	}

}
