/*
 * Binds each row map to one grid cell, inflated from present_item, showing the "img" drawable as
 * the cell background and the "text" label. Inflated cells are reused through a holder kept in the
 * view tag.
 */
package com.ft.newguess.present;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ft.newguess.R;

import java.util.List;
import java.util.Map;

public class PresentAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private Context context;

	public PresentAdapter(Context context, List<Map<String, Object>> list) {

		this.list = list;
		this.context = context;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the row map; callers must index list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HanderView handerView;
		// A new cell is inflated only when no recycled view is given; its holder caches the two
		// child lookups.
		if (convertView == null) {
			handerView = new HanderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.present_item, null);
			handerView.img = (ImageView) convertView
					.findViewById(R.id.gridview_item_img);
			handerView.text = (TextView) convertView
					.findViewById(R.id.gridview_item_text);
			convertView.setTag(handerView);
		} else {
			handerView = (HanderView) convertView.getTag();
		}

		// The "img" value must be an Integer resource id, or this cast fails; it is set as the
		// background, not the image source.
		handerView.img.setBackgroundResource((Integer) list.get(position).get(
				"img"));
		handerView.text.setText((String) list.get(position).get("text"));
		return convertView;
	}

	private class HanderView {
		ImageView img;
		TextView text;
	}

}
