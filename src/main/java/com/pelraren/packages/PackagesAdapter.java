package com.pelraren.packages;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.pelraren.cscezone.R;

import java.util.ArrayList;

/**
 * Shows each package's image. Holds the caller's list by reference, so the caller's changes show
 * after notifyDataSetChanged. Taps are handled by the caller's list.
 */
public class PackagesAdapter extends BaseAdapter {

	Context context;
	private ArrayList<PackagesItem> listItems;

	public PackagesAdapter(Context context,ArrayList<PackagesItem> listItems) {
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

			view = inflater.inflate(R.layout.packages_item, parent, false);

			drawerHolder.icon = (ImageView) view.findViewById(R.id.imgvPackage);

			view.setTag(drawerHolder);

		} else {
			drawerHolder = (DrawerItemHolder) view.getTag();
		}

		PackagesItem item = listItems.get(position);

		// Both branches set visibility, so a recycled row never keeps the previous item's state.
		if (item.getAdUrl().length() > 0) {
			drawerHolder.icon.setVisibility(View.VISIBLE);
			String imgUrl =item.getAdUrl();
			imgUrl=imgUrl.replaceAll(" ", "%20");
			Picasso.with(context).load(imgUrl).into(drawerHolder.icon);
		} else {
			drawerHolder.icon.setVisibility(View.GONE);
		}

		return view;
	}

	private static class DrawerItemHolder {
		ImageView icon;
	}
}
