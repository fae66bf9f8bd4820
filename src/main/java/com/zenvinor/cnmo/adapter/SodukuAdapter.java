/*
 * Shows the grid entries. Each entry is a map: its "title" goes into a text view, and its "picurl"
 * is fetched into an image view by the one process-wide Volley image loader. Rows are inflated
 * once and then recycled through a ViewHolder kept in the view's tag. Before each bind starts the
 * request for its new position, it cancels the image request left on a recycled row, so a late
 * image cannot land on the wrong entry.
 */
package com.zenvinor.cnmo.adapter;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zenvinor.cnmo.R;
import com.zenvinor.cnmo.util.VolleyTool;

/**
 * 首页九宫格: picture (picurl, through Volley) and title per entry.
 */
public class SodukuAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> data;
	private ImageLoader imageLoader;

	public SodukuAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		this.context = context;
		// The caller's list is kept, not copied, so it must not change without the adapter being
		// told.
		this.data = data;
		// Every user of VolleyTool shares this loader and its memory cache.
		imageLoader = VolleyTool.getInstance(context).getmImageLoader();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id only stays stable while the list keeps its
		// order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.soduku,
					parent, false);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> item = data.get(position);
		holder.tv.setText(item.get("title"));
		if (holder.container != null) {
			holder.container.cancelRequest();
		}
		// The same loading drawable is both the placeholder and the error image, so a failed fetch
		// leaves it showing.
		holder.container = imageLoader.get(item.get("picurl"), ImageLoader
				.getImageListener(holder.iv, R.drawable.loading,
						R.drawable.loading));
		return convertView;
	}

	static class ViewHolder {
		ImageView iv;
		TextView tv;
		/**
		 * Holds the request from this row's last bind, so the next bind of the row can cancel it.
		 */
		ImageLoader.ImageContainer container;
	}
}
