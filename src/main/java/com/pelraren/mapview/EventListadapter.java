/*
 * Shows a list of titles, each with a check image and a text colour chosen from a parallel boolean
 * array. The adapter keeps a reference to the caller's array rather than a copy, so setSelect and
 * setUnSelectAll change the caller's flags, and the two getters read them back. Each of these four
 * methods also calls notifyDataSetChanged so the list redraws.
 */
package com.pelraren.mapview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelraren.cscezone.R;

import java.util.ArrayList;

public class EventListadapter extends BaseAdapter
{
	Activity context;
	ArrayList<String> title;
	/**
	 * Must have the same length and order as title; entry i says whether title i is checked.
	 */
	boolean[] itemChecked;
	/**
	 * Sized to title's length at construction and indexed by position, so title must not grow
	 * beyond that size.
	 */
	ViewHolder[] holder;
	public EventListadapter(Activity context,ArrayList<String> mtitle,boolean[] checked)
	{
		super();
		this.context=context;
		this.title=mtitle;
		this.itemChecked=checked;
		holder=new ViewHolder[mtitle.size()];
	}
	
	@Override
	public int getCount()
	{
		return title.size();
	}

	@Override
	public Object getItem(int position)
	{
		return title.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	private class ViewHolder
	{
		TextView titletxt;
		ImageView ck1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater=context.getLayoutInflater();
		// A new row is inflated and its holder saved as the view's tag; a recycled row gets its
		// holder back from that tag.
		if(convertView==null)
		{
			convertView=inflater.inflate(R.layout.repeatdialog_list_items, null);
			holder[position]=new ViewHolder();
			
			holder[position].titletxt=(TextView)convertView.findViewById(R.id.textView1);
			holder[position].ck1=(ImageView)convertView.findViewById(R.id.checkBox1);
			
			convertView.setTag(holder[position]);
		}
		else
		{
			holder[position]=(ViewHolder)convertView.getTag();
		}
		
		holder[position].titletxt.setText(title.get(position));
		
		// Checked rows show the check image with blue text; unchecked rows hide it and use black.
		if(itemChecked[position])
		{
			holder[position].ck1.setVisibility(View.VISIBLE);
			holder[position].titletxt.setTextColor(context.getResources().getColorStateList(R.color.blue));
		}
		else{
			holder[position].ck1.setVisibility(View.INVISIBLE);
			holder[position].titletxt.setTextColor(context.getResources().getColorStateList(R.color.black));
		}
		
		return convertView;
	}
	
	
	public int getCheckedItemCount(){
		notifyDataSetChanged();
		int cnt = 0;
		// With itemChecked {true, false, true} the count is 2, and getCheckedItems returns titles
		// 0 and 2 in position order.
		for(int i=0;i<itemChecked.length;i++){
			if(itemChecked[i]){
				cnt++;
			}
		}
		return cnt;
	}
	
	public ArrayList<String> getCheckedItems(){
		notifyDataSetChanged();
		ArrayList<String> tempArray = new ArrayList<String>();
		for(int i=0;i<itemChecked.length;i++){
			if(itemChecked[i]){
				tempArray.add(title.get(i));
			}
		}
		return tempArray;
	}
	public void setSelect(int pos){
		// Flips one flag; pos must be a valid index into itemChecked.
		if(itemChecked[pos]){
			itemChecked[pos] = false;
		}else{
			itemChecked[pos] = true;
		}
		notifyDataSetChanged();
	}
	public void setUnSelectAll(){
		for(int i=0;i<itemChecked.length;i++){
			itemChecked[i] = false;
		}
		notifyDataSetChanged();
	}
}
