/*
 * Lists StaticAd images with like, dislike and star-rating controls for each ad. The user's votes
 * live in Common.rateArrayList, which is indexed by the same position as the ad list and must hold
 * at least as many entries. getView reads the stored vote to draw each row and writes clicks and
 * rating changes back into it. type selects the controls: 0 hides like and dislike, 1 hides the
 * rating bar and its text, and any other value shows everything.
 */
package com.pelraren.cscezone;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelraren.util.Common;

import java.util.List;

public class CustomRateImageAdAdapter extends ArrayAdapter<StaticAd> {
	int type=0;
	Context context;
	List<StaticAd> drawerItemList ;
	int layoutResID;

	/**
	 * type is fixed for the adapter's lifetime, and it is applied only when a row is inflated.
	 */
	public CustomRateImageAdAdapter(Context context, int layoutResourceID, List<StaticAd> listItems,int type) {
		super(context, layoutResourceID, listItems);
		this.context = context;
		this.drawerItemList = listItems;
		this.layoutResID = layoutResourceID;
		this.type=type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final StaticAd dItem = this.drawerItemList.get(position);
		View view = convertView;
		DrawerItemHolder drawerHolder;
		if (view == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			drawerHolder = new DrawerItemHolder();
			view = inflater.inflate(layoutResID, parent, false);
			drawerHolder.rateimageView = (ImageView) view.findViewById(R.id.rateimageView);
			drawerHolder.cadbtnlike = (Button)view.findViewById(R.id.cadbtnlike);
			drawerHolder.cadbtndislike = (Button)view.findViewById(R.id.cadbtndislike);
			drawerHolder.ratingBar = (RatingBar)view.findViewById(R.id.ratingBar);
			drawerHolder.ratetxt=(TextView)view.findViewById(R.id.ratetxt);
			if(type!=2){
				if(type==1){
					drawerHolder.ratingBar.setVisibility(View.GONE);
					drawerHolder.ratetxt.setVisibility(View.GONE);
				}else if(type==0){
					drawerHolder.cadbtnlike.setVisibility(View.GONE);
					drawerHolder.cadbtndislike.setVisibility(View.GONE);
				}
			}
			view.setTag(drawerHolder);

		} else {
			drawerHolder = (DrawerItemHolder) view.getTag();
		}
		// The bound item's own vote (Common.rateArrayList, same position) drives the counts and
		// buttons, so a reused row shows this item's vote and never the previous item's.
		final Ratedata rated = Common.rateArrayList.get(position);
		// The stored vote adds one to the server's count. For example, 12 like points with isLike
		// true shows "13 Likes ".
		drawerHolder.cadbtnlike.setText((dItem.getStaticLikePoints()+(rated.isLike()?1:0))+" Likes ");
		drawerHolder.cadbtndislike.setText((dItem.getStaticDislikePoints()+(rated.isDisLike()?1:0))+" Dislikes ");
		// Either vote disables both buttons, so an item can receive at most one like or dislike
		// from this screen.
		drawerHolder.cadbtnlike.setEnabled(!rated.isLike() && !rated.isDisLike());
		drawerHolder.cadbtndislike.setEnabled(!rated.isLike() && !rated.isDisLike());
		drawerHolder.ratetxt.setText("People-"+dItem.getStaticRatingPoints()+"\t\t"+"Avg. Rating-"+dItem.getStaticRateAvg());
		// Applied on every bind, so the rating text never shows but keeps its space. For type 1,
		// this also replaces the GONE visibility set at inflation.
		drawerHolder.ratetxt.setVisibility(View.INVISIBLE);
		if (drawerHolder.rateimageView != null) {
			String imgUrl = dItem.getStaticAdUrl().replaceAll(" ", "%20");
			Picasso.with(context).load(imgUrl).into(drawerHolder.rateimageView);
		} else {
			((DrawerItemHolder) view.getTag()).rateimageView.setImageBitmap(null);
		}

		// Listeners are replaced on every bind and capture this call's position. A recycled row's
		// buttons therefore write to the item it currently shows.
		final DrawerItemHolder holder = drawerHolder;
		drawerHolder.cadbtnlike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Records the like in the shared list first. The label shows the server count plus
				// one, matching what a later rebind computes from the stored vote.
				Common.rateArrayList.get(position).setLike(true);
				holder.cadbtnlike.setText((dItem.getStaticLikePoints()+1)+" Likes ");
				holder.cadbtnlike.setEnabled(false);
				holder.cadbtndislike.setEnabled(false);
				holder.cadbtndislike.setClickable(false);
				holder.cadbtndislike.setClickable(false);				
			}
		});
		drawerHolder.cadbtndislike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Common.rateArrayList.get(position).setDisLike(true);
				holder.cadbtndislike.setText((dItem.getStaticDislikePoints()+1)+" Dislikes ");
				holder.cadbtnlike.setEnabled(false);
				holder.cadbtndislike.setEnabled(false);
				holder.cadbtndislike.setClickable(false);
				holder.cadbtndislike.setClickable(false);
				
			}
		});
		// The rating is truncated to an int: 3.5 stars is stored as 3. The listener also fires on
		// the programmatic setRating below, which writes the stored value back unchanged.
		drawerHolder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
				Ratedata item=Common.rateArrayList.get(position);
				item.setRatingPoint((int)rating);
			}
		});
		// Set after the listener above, so a reused row shows this item's stored rating.
		drawerHolder.ratingBar.setRating(rated.getRatingPoint());

		return view;
	}

	/**
	 * One instance per inflated row, kept in the row's tag.
	 */
	private static class DrawerItemHolder {
		ImageView rateimageView;
		Button cadbtnlike;
		Button cadbtndislike;
		RatingBar ratingBar;
		TextView ratetxt;
	}
}
