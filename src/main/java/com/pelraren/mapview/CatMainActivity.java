/*
 * Lets the user pick a place category from a 13-cell grid and hands that choice back to the
 * calling activity. onCreate reads the saved language and builds categoryHashMap, which maps each
 * label in that language to its pipe-separated place types. It then restores earlier picks from
 * the settings table into selectedSubItem, and fillData turns them into CatProduct cells for the
 * adapter. A tap goes through fillnewData, the OK button saves the labels and returns them with
 * their joined place types, and leaving by the back key or back image gives a cancelled result.
 */
package com.pelraren.mapview;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelraren.cscezone.R;
import com.pelraren.util.Common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class CatMainActivity extends Activity{

	private GridView gridView; 
	private TextView category_headingtxt; 
    private ArrayList<CatProduct> products = new ArrayList<CatProduct>();
    private CatListAdapter boxAdapter;
    private Context context;
    private Button letsurf_btn;
    ImageView back_img;

    private final int REQUEST_CODE = 20;
    private SharedPreferences loginSavedPrefrence;
    private SharedPreferences.Editor editor;
	
	/**
	 * Labels in grid order; index i here, in categoryName_kan, categoryBg and categoryIcon refers
	 * to the same category, and the restore loop and fillData depend on that shared order.
	 */
	public static String[] categoryName = { "Adventure", "Nature Wildlife", "Sight Seeing", "Accomodation", "Food & Drink","Religion", "History, Art & Culture", "Services","Amusement", "Shopping", "Luxury", "Sports", "Events"};
	/**
	 * The same 13 categories as categoryName, index for index, used whenever the saved language is
	 * not "eng".
	 */
	public static String[] categoryName_kan = { "साहसिक स्थल", "प्रकृति वन्यजीव स्थल","सैर-सपाटा स्थल","आवास स्थल","खाद्य और पेय स्थल","धर्म स्थल","इतिहास, कला और संस्कृति स्थल","सेवाएं स्थल","मनोरंजन स्थल","खरीदारी स्थल","विलासिता स्थल","खेल स्थल","आयोजन स्थल"};
	
	/**
	 * Thirteen backgrounds handed to the adapter by grid position; it has no rounded_cell_cat8
	 * entry, so from index 7 on it differs from the drawables fillData stores in each CatProduct.
	 */
	public static int []categoryBg={R.drawable.rounded_cell_cat1,R.drawable.rounded_cell_cat2,R.drawable.rounded_cell_cat3,R.drawable.rounded_cell_cat4,R.drawable.rounded_cell_cat5,R.drawable.rounded_cell_cat6,R.drawable.rounded_cell_cat7,R.drawable.rounded_cell_cat9,R.drawable.rounded_cell_cat10,R.drawable.rounded_cell_cat11,R.drawable.rounded_cell_cat12,R.drawable.rounded_cell_cat13,R.drawable.rounded_cell_cat14};
	
	public static int[] categoryIcon = {R.drawable.ic_adventure,R.drawable.ic_wildlifeicon,R.drawable.ic_sightaeing,R.drawable.ic_accomdation,R.drawable.ic_fooddrink,R.drawable.ic_religion,R.drawable.ic_historyart,R.drawable.ic_service,R.drawable.ic_amusement,R.drawable.ic_shopping,R.drawable.ic_luxury,R.drawable.ic_sports,R.drawable.ic_event};
	
	/**
	 * Static and rebuilt on each onCreate, so it holds only the current language's labels; the OK
	 * handler looks selected labels up here and fillData sizes its flags from it.
	 */
	public static HashMap<String, String> categoryHashMap;
	public String selectedCategory="";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_main); 
        
        category_headingtxt=(TextView)findViewById(R.id.category_headingtxt);
        back_img=(ImageView)findViewById(R.id.back_img);
	
        loginSavedPrefrence    =   getApplicationContext().getSharedPreferences("LoginPrefrenceSevasindhu", Context.MODE_PRIVATE);
        editor            =   loginSavedPrefrence.edit();
        
	
        // Any value other than "eng" (case ignored), including the "" default for a missing key,
        // selects the _kan heading, labels, map keys and button text below.
        language  = loginSavedPrefrence.getString("language","");
        		
		if(language.equalsIgnoreCase("eng"))
        		{
        		category_headingtxt.setText(getResources().getString(R.string.choose_category_en));
        		}
        		else
        		{
        			category_headingtxt.setText(getResources().getString(R.string.choose_category_kan));
        		}
        
        category_headingtxt.setTypeface(Common.zentaBoldFont);
        
        context = this;
        
        selectedSubItem=new ArrayList<String>();
        
        categoryHashMap = new HashMap<String, String>();	
		// Maps each displayed category label to its pipe-separated place types
		if(language.equalsIgnoreCase("eng"))
		{
		categoryHashMap.put("Adventure", "amusement_park|natural_feature");
		categoryHashMap.put("Nature Wildlife", "zoo|aquarium|park");
		categoryHashMap.put("Sight Seeing", "amusement_park|natural_feature");
		categoryHashMap.put("Accomodation", "lodging");
		categoryHashMap.put("Food & Drink", "bakery|bar|meal_delivery|meal_takeaway|cafe|food|restaurant");
		categoryHashMap.put("Religion", "hindu_temple|place_of_worship|church|mosque|synagogue");
		categoryHashMap.put("History, Art & Culture", "library|museum");
		categoryHashMap.put("Services", "airport|hospital|atm|bank|insurance_agency|laundry|lawyer|bus_station|police|post_office|doctor");
		categoryHashMap.put("Amusement", "parking");
		categoryHashMap.put("Shopping", "movie_theater|home_goods_store|jewelry_store|shopping_mall|city_mall");
		categoryHashMap.put("Luxury", "casino|night_club");
		categoryHashMap.put("Sports","bowling_alley|stadium");
		categoryHashMap.put("Events", "movie_theater");
		}
		else
		{
			
			categoryHashMap.put("साहसिक स्थल", "amusement_park|natural_feature");
			categoryHashMap.put("प्रकृति वन्यजीव स्थल", "zoo|aquarium|park");
			categoryHashMap.put("सैर-सपाटा स्थल", "amusement_park|natural_feature");
			categoryHashMap.put("आवास स्थल", "lodging");
			categoryHashMap.put("खाद्य और पेय स्थल", "bakery|bar|meal_delivery|meal_takeaway|cafe|food|restaurant");
			categoryHashMap.put("धर्म स्थल", "hindu_temple|place_of_worship|church|mosque|synagogue");
			categoryHashMap.put("इतिहास, कला और संस्कृति स्थल", "library|museum");
			categoryHashMap.put("सेवाएं स्थल", "airport|hospital|atm|bank|insurance_agency|laundry|lawyer|bus_station|police|post_office|doctor");
			categoryHashMap.put("मनोरंजन स्थल", "parking");
			categoryHashMap.put("खरीदारी स्थल", "movie_theater|home_goods_store|jewelry_store|shopping_mall|city_mall");
			categoryHashMap.put("विलासिता स्थल", "casino|night_club");
			categoryHashMap.put("खेल स्थल","bowling_alley|stadium");
			categoryHashMap.put("आयोजन स्थल", "movie_theater");
		}
		
		// A NullPointerException anywhere in this restore, for example when Common.dbHelper is
		// null, ends it early and keeps only the labels added so far, so the grid may start with
		// nothing checked.
		try
		{

			
			selectedSubItem.clear();

			// Restore the saved selections, or create the settings row if none exists
			int num_row = Common.dbHelper.numberOfRows("settings");
			System.out.println("feeds Default DB EXIST "+ num_row);
			 int ID=-1;
			 String[] split_feeds = null;
			 // Rewriting restored labels into this array makes them match the map keys built
			 // above, which is what lets the OK handler find place types for them.
			 String[] labels = language.equalsIgnoreCase("eng") ? categoryName : categoryName_kan;
			 
			if(num_row>0){
				System.out.println("settings Default DB EXIST ");
				HashMap<String, String> hashmap = new HashMap<String, String>();
				Cursor cursor=Common.dbHelper.getAllData("settings");
		          if (cursor != null) 
		          {
		        	  
		              // Every row's feeds add to the same list, and ID keeps the id of the last
		              // row read.
		              cursor.moveToFirst();
		              while (!(cursor.isAfterLast())) 
		              {            
		            	 
		                  ID = cursor.getInt(cursor.getColumnIndex("id"));
		                  String feeds=cursor.getString(cursor.getColumnIndex("feeds"));
		                 
		                  // A stored value such as "Luxury,Sports" becomes two entries; repeats
		                  // across rows are added only once. A label saved in either language is
		                  // taken as this language's label; an empty or unknown one adds nothing.
		                  split_feeds=feeds.split(",");		
		                  for(int j=0;j<split_feeds.length;j++){
		                	  int k=Arrays.asList(categoryName).indexOf(split_feeds[j]);
		                	  if(k<0)
		                		  k=Arrays.asList(categoryName_kan).indexOf(split_feeds[j]);
		                	  if(k>=0 && !selectedSubItem.contains(labels[k])){
									selectedSubItem.add(labels[k]);
								}
		                  }
		                  cursor.moveToNext();
		              }
		              
		          }
		          cursor.close();
			}else{
				Common.dbHelper.insert_settings("0", "");
			}
		}
		catch(NullPointerException e){
			// db empty.
			System.out.println("No DB Exist.");
			
		}
		
		// Must run after the map is built and the restore is done, because fillData reads
		// selectedSubItem for the check marks and sizes its flags from categoryHashMap.
		fillData();
		if(language.equalsIgnoreCase("eng"))
		{
			 // The labels given to the adapter are in the same language as the map keys and the
			 // restored selections.
			 boxAdapter = new CatListAdapter(context, products,categoryBg,categoryName,categoryIcon);
		}
		else
		{
			 boxAdapter = new CatListAdapter(context, products,categoryBg,categoryName_kan,categoryIcon);	
		}
       
		
	     // настраиваем список
	     gridView = (GridView)findViewById(R.id.gridView1);
	     gridView.setAdapter(boxAdapter);
	     
	     	letsurf_btn=(Button)findViewById(R.id.letsurf_btn);
	     	letsurf_btn.setTypeface(Common.zentaBoldFont);
	     	
	     	if(language.equalsIgnoreCase("eng"))
	     	{
	     		letsurf_btn.setText(getResources().getString(R.string.ok_en));
	     	}
	     	else
	     	{
	     		letsurf_btn.setText(getResources().getString(R.string.ok_kan));
	     	}
	     	
	     	
	        // A tap toggles the cell's check image; selecting replaces the whole selection with
	        // the tapped label, while deselecting only hides the check and leaves selectedSubItem
	        // as it was.
	        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					TextView txt = (TextView) view.findViewById(R.id.category1_txt);
					
					imageView = (ImageView) view.findViewById(R.id.category1_checked_img);
					
					// Must come before the toggle below, because fillnewData reads the image's
					// visibility as it is now: INVISIBLE means this tap selects, so only that
					// cell's box becomes true and every other cell's box is cleared.
					fillnewData(position,imageView);
					
					  if (imageView.getVisibility()==View.VISIBLE) {
						  
						 imageView.setVisibility(View.INVISIBLE);
					 } else {
						  imageView.setVisibility(View.VISIBLE);
						 // Clearing first keeps a single category; with "Luxury" selected, tapping
						 // the Sports cell leaves only "Sports".
						 selectedSubItem.clear();
						  selectedSubItem.add(txt.getText().toString());
					 }
			
					
					// Both calls redraw the grid after fillnewData has changed the box flags of
					// the other cells.
					boxAdapter.notifyDataSetChanged();
					gridView.invalidateViews();
				}
			});
	        
	        letsurf_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					String result="";
					String feeds="";
					 
					// Each label must be a categoryHashMap key, since string concatenation writes
					// "null" for a missing one; for "Luxury" then "Sports", result becomes
					// "casino|night_club|bowling_alley|stadium|" with its trailing bar, and feeds
					// becomes "Luxury,Sports,".
					for (int i = 0; i < selectedSubItem.size(); i++) {
						
						System.out.println("Selected Item "+selectedSubItem.get(i));
						result+= categoryHashMap.get(selectedSubItem.get(i))+"|";
						feeds+=selectedSubItem.get(i)+",";
					}
					
					 // The settings row found by getSettingId gets feeds without its last comma;
					 // with nothing selected feeds has no comma, so "" is stored.
					 int id= Common.dbHelper.getSettingId();
					 ContentValues contentValue = new ContentValues();
				          if(feeds.contains(",")){
				        	  contentValue.put("feeds", feeds.substring(0,feeds.lastIndexOf(",")));
				          }else{
				        	  contentValue.put("feeds", "");
				          }
				          Common.dbHelper.update_Row("id", id, "settings", contentValue);
					
					// The caller receives the place types under "result" and the same trimmed
					// labels under "feeds"; with no selection both are "".
					data.putExtra("result", result);
					if(feeds.contains(",")){
						data.putExtra("feeds", feeds.substring(0,feeds.lastIndexOf(",")));
					}else{
						data.putExtra("feeds", "");
					}
					
					 setResult(RESULT_OK, data); 
					 finish();
				}
			});
	        
	        // finish without setResult leaves the activity's default RESULT_CANCELED, the same
	        // result the back key gives.
	        back_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	        
	        
	    }

		/**
		 * Selected category labels, used as keys into categoryHashMap by the OK handler and
		 * matched against both label arrays by fillData.
		 */
		private ArrayList<String> selectedSubItem;
		private ImageView imageView;
		 /**
		  * Overwritten from the preferences in onCreate before any read, so this "eng" default is
		  * not what onCreate uses.
		  */
		 private String language = "eng";
	    
	    /**
	     * Builds the 13 grid cells, checking those whose label, in either language, is in
	     * selectedSubItem. It appends to products, so it must run only once per activity. num is
	     * sized from the map, so the map must hold all 13 keys or indexes up to 12 go out of range.
	     */
	    void fillData() 
	    {
	    	boolean[] num=new boolean[categoryHashMap.size()];
	    	for (int i = 0; i<categoryHashMap.size(); i++) {
	    		num[i]=false;
			}
	    	
	    	for (int i = 0; i < selectedSubItem.size(); i++) {
				
	    		// A label found in categoryName_kan sets its own index; English labels are matched
	    		// one by one to their positions in categoryName, and any other label sets nothing.
	    		if(Arrays.asList(categoryName_kan).contains(selectedSubItem.get(i)))
	    			num[Arrays.asList(categoryName_kan).indexOf(selectedSubItem.get(i))]=true;
	    		else if(selectedSubItem.get(i).equals("Adventure"))
	    			num[0]=true;
	    		else if(selectedSubItem.get(i).equals("Nature Wildlife"))
	    			num[1]=true;
	    		else if(selectedSubItem.get(i).equals("Sight Seeing"))
	    			num[2]=true;
	    		else if(selectedSubItem.get(i).equals("Accomodation"))
	    			num[3]=true;
	    		else if(selectedSubItem.get(i).equals("Food & Drink"))
	    			num[4]=true;
	    		else if(selectedSubItem.get(i).equals("Religion"))
	    			num[5]=true;
	    		else if(selectedSubItem.get(i).equals("History, Art & Culture"))
	    			num[6]=true;
	    		else if(selectedSubItem.get(i).equals("Services"))
	    			num[7]=true;
	    		else if(selectedSubItem.get(i).equals("Amusement"))
	    			num[8]=true;
	    		else if(selectedSubItem.get(i).equals("Shopping"))
	    			num[9]=true;
	    		else if(selectedSubItem.get(i).equals("Luxury"))
	    			num[10]=true;
	    		else if(selectedSubItem.get(i).equals("Sports"))
	    			num[11]=true;
	    		else if(selectedSubItem.get(i).equals("Events"))
	    			num[12]=true;
	    	}
	    	
	    	
	        // Every cell gets name "0" and price 0; cells 0 to 6 take categoryBg backgrounds,
	        // while cells 7 to 12 take rounded_cell_cat8 and cat10 to cat14 directly.
	        products.add(new CatProduct(0, "0", 0, categoryBg[0], num[0]));
	        products.add(new CatProduct(1, "0", 0,categoryBg[1], num[1]));
	        products.add(new CatProduct(2, "0", 0, categoryBg[2], num[2]));
	        products.add(new CatProduct(3, "0", 0, categoryBg[3], num[3]));
	        products.add(new CatProduct(4, "0", 0, categoryBg[4], num[4]));
	        products.add(new CatProduct(5, "0", 0, categoryBg[5], num[5]));
	        products.add(new CatProduct(6, "0", 0, categoryBg[6], num[6]));
	        products.add(new CatProduct(7, "0", 0, R.drawable.rounded_cell_cat8, num[7]));
	        products.add(new CatProduct(8, "0", 0, R.drawable.rounded_cell_cat10, num[8]));
	        products.add(new CatProduct(9, "0", 0, R.drawable.rounded_cell_cat11, num[9]));
	        products.add(new CatProduct(10, "0", 0, R.drawable.rounded_cell_cat12, num[10]));
	        products.add(new CatProduct(11, "0", 0, R.drawable.rounded_cell_cat13, num[11]));
	        products.add(new CatProduct(12, "0", 0, R.drawable.rounded_cell_cat14, num[12]));
	        
	    }
	    
	   /**
	    * Clears box on every cell except pos, and sets box at pos true only while imageView is
	    * still INVISIBLE; when it was visible, pos keeps its old value. The loop needs products to
	    * hold at least as many cells as categoryHashMap has keys.
	    */
	   void fillnewData(int pos,ImageView imageView) 
	    {
	    	for (int i = 0; i<categoryHashMap.size(); i++)
	    	{
	    		if (pos!=i) {
	    			products.get(i).box=false;
				}
	    		else{
	    			if (imageView.getVisibility()==View.INVISIBLE)
	    				products.get(i).box=true;
	    		}		
				
			}
	    	
	    }

	    @Override
	    public void onBackPressed() {
	        // Sets the cancelled result before the default back handling closes the activity.
	        setResult(RESULT_CANCELED);    
	        super.onBackPressed();
	    }
	    

}
