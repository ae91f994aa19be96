/*
 * Lists StaticAd images, one per row, loading each ad's URL into the row's ImageView with Picasso.
 * Rows are recycled through a view holder stored in the view's tag. The first row bound with an
 * image makes a single call to ImageViewActivity.callHandler, guarded by the static flag
 * ImageViewActivity.isStart. The context must be an Activity for inflation, and an
 * ImageViewActivity for that call.
 */
package com.pelraren.cscezone;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.pelraren.util.Common;

import java.util.List;

public class CustomImageAdAdapter extends ArrayAdapter<StaticAd> {
	
	Context context;
	public List<StaticAd> drawerItemList ;
	int layoutResID;

	public CustomImageAdAdapter(Context context, int layoutResourceID, List<StaticAd> listItems) {
		super(context, layoutResourceID, listItems);
		this.context = context;
		drawerItemList = listItems;
		this.layoutResID = layoutResourceID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		DrawerItemHolder drawerHolder;
		if (view == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			drawerHolder = new DrawerItemHolder();
			view = inflater.inflate(layoutResID, parent, false);
			drawerHolder.imgview = (ImageView) view.findViewById(R.id.imageView);
			drawerHolder.imgLayout = (LinearLayout)view.findViewById(R.id.imgLayout);
			// The row height comes from Common.cellheight. It is set only when a row is inflated,
			// and recycled rows keep it.
			ViewGroup.LayoutParams params = drawerHolder.imgLayout.getLayoutParams();
			params.height = Common.cellheight;
			drawerHolder.imgLayout.setLayoutParams(params);

			view.setTag(drawerHolder);

		} else {
			drawerHolder = (DrawerItemHolder) view.getTag();
		}

		StaticAd dItem = this.drawerItemList.get(position);

		if (drawerHolder.imgview != null) {
			// Spaces are percent-encoded before Picasso loads the URL.
			String imgUrl = dItem.getStaticAdUrl().replaceAll(" ", "%20");
			Picasso.with(context).load(imgUrl).into(drawerHolder.imgview);
			// isStart is static, so only the first bound row of any adapter instance triggers
			// callHandler while the flag stays true.
			if(!ImageViewActivity.isStart){
				((ImageViewActivity)context).callHandler();
				ImageViewActivity.isStart=true;
			}
		} else {
			((DrawerItemHolder) view.getTag()).imgview.setImageBitmap(null);
		}
		return view;
	}

	/**
	 * Caches the row's views so that recycled rows skip the findViewById calls.
	 */
	private static class DrawerItemHolder {
		ImageView imgview;
		LinearLayout imgLayout;

	}
}
