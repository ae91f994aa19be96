/*
 * Feeds category rows, each drawn by position from three parallel arrays: background drawable,
 * name and icon. A row shows a check image when the CatProduct at that position has its box flag
 * set. The product list sets the row count, so each array must be at least as long as
 * mcatProducts. getBox collects the flagged products, and isAllUnSelect clears every flag except
 * one to keep a single selection.
 */
package com.pelraren.mapview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelraren.cscezone.R;
import com.pelraren.util.Common;

import java.util.ArrayList;

public class CatListAdapter extends BaseAdapter {
	Context ctx;
	LayoutInflater lInflater;
	ArrayList<CatProduct> mcatProducts;
	int[] mcategoryBg;
	String[] mcategoryName;
	int[] mcategoryIcon;

	CatListAdapter(Context context, ArrayList<CatProduct> catProducts,
			int[] categoryBg, String[] categoryName, int[] categoryIcon) {
		ctx = context;
		mcatProducts = catProducts;
		mcategoryName = categoryName;
		mcategoryBg = categoryBg;
		mcategoryIcon = categoryIcon;
		lInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mcatProducts.size();
	}

	@Override
	public Object getItem(int position) {
		return mcatProducts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position itself as the id, so ids are only stable while the list order stays
		// the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused as is; every view in it is reset below, so no stale content
		// carries over.
		if (view == null) {
			view = lInflater.inflate(R.layout.listitem, parent, false);
		}

		Resources res = ctx.getResources();
		Drawable drawable = res.getDrawable(mcategoryBg[position]);
		((RelativeLayout) view.findViewById(R.id.category1_layout))
				.setBackgroundDrawable(drawable);
		((TextView) view.findViewById(R.id.category1_txt))
				.setText(mcategoryName[position]);
		((TextView) view.findViewById(R.id.category1_txt))
				.setTypeface(Common.zentaBoldFont);
		((ImageView) view.findViewById(R.id.category1_img))
				.setImageResource(mcategoryIcon[position]);
		ImageView cbBuy = (ImageView) view
				.findViewById(R.id.category1_checked_img);
		// пишем позицию
		cbBuy.setTag(String.valueOf(position));
		// заполняем данными из товаров: в корзине или нет
		CatProduct item = mcatProducts.get(position);
		// INVISIBLE rather than GONE keeps the check image's space, so row layout does not shift
		// when the selection changes.
		if (item.box) {
			cbBuy.setVisibility(View.VISIBLE);
		} else {
			cbBuy.setVisibility(View.INVISIBLE);
		}
		return view;
	}
	CatProduct getProduct(int position) {
		return ((CatProduct) getItem(position));
	}
	/**
	 * Returns a new list in adapter order, empty when no product is flagged.
	 */
	ArrayList<CatProduct> getBox() {
		ArrayList<CatProduct> box = new ArrayList<CatProduct>();
		for (CatProduct p : mcatProducts) {
			if (p.box)
				box.add(p);
		}
		return box;
	}

	/**
	 * With three items and pos 1, items 0 and 2 are cleared; item 1 keeps whatever flag it had,
	 * since it is not set to true here.
	 */
	public void isAllUnSelect(int pos) {
		System.out.println("Position " + pos);
		for (int i = 0; i < getCount(); i++) {
			if (i != pos) {
				getProduct(i).box = false;
			}
		}
	}

	/**
	 * Sets the box flag of the product whose position is stored in the button's tag.
	 */
	CompoundButton.OnCheckedChangeListener myCheckChangList = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			getProduct((Integer) buttonView.getTag()).box = isChecked;

		}
	};
}
