/*
 * Binds a list of content items to rows of R.layout.content_item, one row per item, in list order.
 * getView inflates a row only when the list passes no recycled view, and keeps the row's icon and
 * text views in a holder stored as its tag. Every call then refills the icon, name and font, so a
 * recycled row shows only the current item.
 */
package com.pelraren.content;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelraren.cscezone.R;
import com.pelraren.util.Common;

import java.util.ArrayList;

/**
 * Shows each content item's icon and name. Taps are handled by the caller's list, whose
 * positions index the same list.
 */
public class ContentAdapter extends BaseAdapter {

	Context context;
	/**
	 * Kept by reference, so changes to the caller's list show after notifyDataSetChanged.
	 */
	private ArrayList<ContentItem> listItems;

	public ContentAdapter(Context context,ArrayList<ContentItem> listItems) {
		super();
		this.context = context;
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		DrawerItemHolder drawerHolder;

		if (view == null) {
			// context must be an Activity, or this cast throws.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			drawerHolder = new DrawerItemHolder();

			view = inflater.inflate(R.layout.content_item, parent, false);

			drawerHolder.icon = (ImageView) view.findViewById(R.id.imgvContent);
			drawerHolder.contenttxt = (TextView) view.findViewById(R.id.contenttxt);

			view.setTag(drawerHolder);

		} else {
			drawerHolder = (DrawerItemHolder) view.getTag();
		}

		ContentItem item = listItems.get(position);

		// A null icon clears the image view.
		drawerHolder.icon.setImageBitmap(item.getIcon());
		drawerHolder.contenttxt.setText(item.getName());
		drawerHolder.contenttxt.setTypeface(Common.zentaBoldFont);

		return view;
	}

	private static class DrawerItemHolder {
		TextView contenttxt;
		ImageView icon;
	}
}
