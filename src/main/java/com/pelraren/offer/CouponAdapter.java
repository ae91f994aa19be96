/*
 * Binds a list of CoupansItem entries to coupon_item rows for the offers ListView in
 * CouponsActivity. getView inflates a row only when no recycled view is offered, caches its three
 * child views in a DrawerItemHolder stored as the view tag, then fills the text, image and share
 * button from the item at that position. The list is held by reference, so the owner's changes
 * show after notifyDataSetChanged.
 */
package com.pelraren.offer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelraren.cscezone.R;
import com.pelraren.util.Common;

import java.util.ArrayList;

public class CouponAdapter extends BaseAdapter {

	Context context;
	private ArrayList<CoupansItem> listItems;

	int layoutResID;

	/**
	 * The context must be an Activity, because getView casts it to get a layout inflater.
	 */
	public CouponAdapter(Context context,ArrayList<CoupansItem> listItems) {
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
		// The position doubles as the row id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		DrawerItemHolder drawerHolder;

		if (view == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			drawerHolder = new DrawerItemHolder();

			view = inflater.inflate(R.layout.coupon_item, parent, false);

			drawerHolder.icon = (ImageView) view.findViewById(R.id.imgvCoupon);
			drawerHolder.offertxt = (TextView) view.findViewById(R.id.offertxt);
			drawerHolder.imgvshare = (ImageView) view.findViewById(R.id.imgvshare);
			
			
			view.setTag(drawerHolder);

		} else {
			drawerHolder = (DrawerItemHolder) view.getTag();
		}

		CoupansItem item = listItems.get(position);
		
		// Both branches set visibility explicitly, so a recycled row never keeps the visibility it
		// had for the item it showed before.
		if (item.getName().length()>0) {
			drawerHolder.offertxt.setText(item.getName());
			drawerHolder.offertxt.setTypeface(Common.zentaBoldFont);
			drawerHolder.offertxt.setVisibility(View.VISIBLE);
		} else {
			drawerHolder.offertxt.setVisibility(View.GONE);
		}

		
		if (item.getImgUrl().length() > 0) {
			drawerHolder.icon.setVisibility(View.VISIBLE);
			String imgUrl =item.getImgUrl();
			imgUrl=imgUrl.replaceAll(" ", "%20");
			Picasso.with(context).load(imgUrl).into(drawerHolder.icon);
		} else {
			drawerHolder.icon.setVisibility(View.GONE);
		}
		
		// A new listener is attached on every bind, replacing the one from a recycled row; it
		// shares fixed text with the full_app_name string as subject, whatever item the row shows.
		drawerHolder.imgvshare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("Share call");
				   
								    Intent i = new Intent(Intent.ACTION_SEND);
									i.setType("text/plain");
									i.putExtra(Intent.EXTRA_SUBJECT,context.getResources().getString(R.string.full_app_name));
									String sAux = "\nKindly click on the below link to download the 'Connected Karnataka' App and view all Events & Offers. App also contains Digital Content like Songs, Videos, Radio & e-Learning etc. Download & Enjoy!\n";
									sAux = sAux + "https://play.google.com/store/apps/details?id=com.pelraren.sevasindhu \n\n";
									i.putExtra(Intent.EXTRA_TEXT, sAux);
									context.startActivity(Intent.createChooser(i, "choose one"));
								
				}
		});
		
		return view;
	}

	private static class DrawerItemHolder {
		TextView offertxt;
		ImageView icon,imgvshare;
	}
}
