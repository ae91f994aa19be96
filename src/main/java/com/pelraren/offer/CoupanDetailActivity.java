/*
 * Shows one offer's details: onCreate relaxes the thread policy and calls initlizeUi, which sets
 * the layout, picks header text by the saved language, reads the offer fields from the launching
 * intent's extras and fills or hides each view. CouponsActivity puts those extras there when a
 * list row is tapped. The heading, image, validity line and description are each hidden with GONE
 * when their string is empty, so the layout collapses around absent data.
 */
package com.pelraren.offer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelraren.cscezone.R;
import com.pelraren.util.Common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CoupanDetailActivity extends Activity{
	private TextView titletxt,title_itemnametxt,valid_itemnametxt,description_itemnametxt;
	private ImageView back_img,productImageView;
	/**
	 * Empty-string defaults keep the later length() checks working when the intent carries no
	 * extras.
	 */
	private String title="",heading="",description="",imgUrl="",valid_to="",valid_from="";
	private SharedPreferences loginSavedPrefrence;
	private SharedPreferences.Editor editor;
	private int id=0;
	
	private String language="eng";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On API levels above 9 this sets a policy that permits everything, so no StrictMode
		// thread checks are enforced.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		initlizeUi();
	}

	private void initlizeUi() {
		setContentView(R.layout.activity_coupons_details);
		back_img = (ImageView) findViewById(R.id.back_img);
		titletxt=(TextView) findViewById(R.id.titletxt);
		titletxt.setTypeface(Common.zentaBoldFont);
		
		loginSavedPrefrence = getApplicationContext().getSharedPreferences(
				"LoginPrefrenceSevasindhu", MODE_PRIVATE);
		
		editor = loginSavedPrefrence.edit();
		// An absent preference reads as an empty string, so only a stored "eng" in any case gives
		// the English header; anything else gives the _kan string.
		language = loginSavedPrefrence.getString("language", "");
		
		if(language.equalsIgnoreCase("eng"))
		{
			titletxt.setText(getResources().getString(R.string.event_offer_detail_en));
		}
		else
		{
			titletxt.setText(getResources().getString(R.string.event_offer_detail_kan));
		}
		
		title_itemnametxt=(TextView) findViewById(R.id.title_itemnametxt);
		title_itemnametxt.setTypeface(Common.zentaBoldFont);
		
		productImageView=(ImageView) findViewById(R.id.productImageView);
		
		valid_itemnametxt=(TextView) findViewById(R.id.valid_itemnametxt);
		valid_itemnametxt.setTypeface(Common.zentaBoldFont);
		
		description_itemnametxt=(TextView) findViewById(R.id.description_itemnametxt);
		description_itemnametxt.setTypeface(Common.zentaBoldFont);
		
		
		Bundle extras = getIntent().getExtras();
	    
        if(extras !=null)
        {
        	id= extras.getInt("id");
        	title= extras.getString("title");
        	heading= extras.getString("heading");
        	description= extras.getString("description");
        	imgUrl= extras.getString("imgUrl");
        	valid_to= extras.getString("valid_to");
        	valid_from= extras.getString("valid_from");
        }
        
        if(title==null)
        {
        	title="";
        }
        if(description==null)
        {
        	description="";
        }
        if(imgUrl==null)
        {
        	imgUrl="";
        }
        // A missing end date clears the start date too, so the validity line is either hidden or
        // built from both values.
        if(valid_to==null)
        {
        	valid_to="";
        	valid_from="";
        }
        
        // An item titled exactly "Notification" swaps the localized header for that literal text.
        if(title.equals("Notification"))
        {
        	titletxt.setText("Notification");
        }
        
        
		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		  
		
		if(heading.length()>0)
		{
			title_itemnametxt.setVisibility(View.VISIBLE);
			title_itemnametxt.setText(heading);
		}
		else
		{
			title_itemnametxt.setVisibility(View.GONE);
		}
		
		if(imgUrl.length()>0)
		{
			productImageView.setVisibility(View.VISIBLE);
			// Spaces are percent-encoded before loading, e.g. "a b.jpg" becomes "a%20b.jpg"; other
			// characters pass to Picasso unchanged.
			imgUrl=imgUrl.replaceAll(" ", "%20");
			Picasso.with(this).load(imgUrl).into(productImageView);
		}
		else
		{
			productImageView.setVisibility(View.GONE);
		}
		
		
		  
		
		if(valid_to.length()>0)
		{
			valid_itemnametxt.setVisibility(View.VISIBLE);
			
			try
			{
				// Both dates are reparsed from year-month-day into day-month-year order; if either
				// fails to parse, including a null valid_from, the catch shows the raw strings
				// instead.
				Date valid_date=new SimpleDateFormat("yyyy-MM-dd").parse(valid_from);
				String valid_from_date=new SimpleDateFormat("dd-MM-yyyy").format(valid_date);
				Date valid_to_date=new SimpleDateFormat("yyyy-MM-dd").parse(valid_to);
				String valid_to_dd=new SimpleDateFormat("dd-MM-yyyy").format(valid_to_date);
				valid_itemnametxt.setText("Valid From :"+valid_from_date+" To :"+valid_to_dd);
			}
			catch(Exception e)
			{
				valid_itemnametxt.setText("Valid From :"+valid_from+" To :"+valid_to);
			}
			
		}
		else
		{
			valid_itemnametxt.setVisibility(View.GONE);
		}
		
		
		if(description.length()>0)
		{
			description_itemnametxt.setVisibility(View.VISIBLE);
			description_itemnametxt.setText(description);
		}
		else
		{
			description_itemnametxt.setVisibility(View.GONE);
		}
	}

}
