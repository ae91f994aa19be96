/*
 * Lets the user view and edit a stored profile, then sends it to a server. onCreate binds the
 * views, picks English or other labels from the saved "language" preference, and fills the fields
 * from SharedPreferences through getprofileDeatils. Tapping the picture checks storage permissions
 * and then offers the camera or the gallery; the result lands in profileBitmap and the image view.
 * Saving validates the emails, then an AsyncTask posts a JSON body built from the fields plus the
 * image view's rendered picture. On a success status the same values and a Base64 copy of the
 * picture are written back to preferences and the activity closes, with Common holding shared
 * state such as the cached profile bitmap and mobile number.
 */
package com.pelraren.profile_page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraren.cscezone.R;
import com.pelraren.util.CircularImageView;
import com.pelraren.util.Common;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Acts as its own click listener for the back area and the picture; the save button is given a
 * separate listener in onCreate.
 */
public class UpdateProfileActivity extends Activity implements View.OnClickListener {
	
	/**
	 * One preferences file backs every profile field: getprofileDeatils reads it, while
	 * updateisLoginStatus and onPostExecute write to it through the single shared editor.
	 */
	private SharedPreferences loginSavedPrefrence;
	private SharedPreferences.Editor editor;
	
 private TextView titleTv, remaintimetxt, contactdetailstxt;
 private RelativeLayout backIcon;
 private TextView savechangesBtn,firstnametxt,lastnametxt,emailtxt;
 private EditText clientnameedittext,firstnameedittext,lastnameedittext;
 private TextView  addresstxt,addressline2txt,pincodetxt,citytxt,statetxt,copyright_tv;
 private EditText  addressedittext,addressline2edittext,pincodeedittext,primaryemailedittext,secondryemailedittext,primarymobileedittext;
 private Spinner statespinnertext;
 private ArrayAdapter<String> adapter;
private String[] statelist;
private AutoCompleteTextView cityedittext;

private CircularImageView profileIv;
/**
 * Holds the latest camera or gallery picture, but callWebService overwrites it with the image
 * view's drawing cache before upload, so whatever the view shows is what gets sent and stored.
 */
private Bitmap profileBitmap = null;
private RadioButton englishButton,kanadButton;

 public static final int PERMISSION_ALL_MIUI = 1;
 private String userChoosenTask;
 /**
  * SELECT_FILE and REQUEST_CAMERA tell onActivityResult which picker returned; PERMISSION_ALL is
  * the code checkStoragePermission passes and onRequestPermissionsResult matches.
  */
 private int SELECT_FILE = 1;
 private int REQUEST_CAMERA = 0;
 public static final int PERMISSION_ALL = 99;
 /**
  * gender keeps "Male" unless a stored value replaces it. language is reread in onCreate, and
  * every label choice tests it against "eng" ignoring case, so the empty default takes the
  * non-English branch.
  */
 private String gender = "Male", language = "eng";
 private int id = 0;
 private ImageButton addemailbtn;
 
 /**
  * Keeps the running countdown so reverseTimer can cancel it before starting a new one.
  */
 private long fixtimeIterval = 0;
 private CountDownTimer timer = null;
 private String[] city_name_array;
 
 @Override
 protected void onCreate(Bundle savedInstanceState) {

  super.onCreate(savedInstanceState);
  setContentView(R.layout.updateprofile_activity);
  loginSavedPrefrence = getApplicationContext().getSharedPreferences("LoginPrefrenceSevasindhu", MODE_PRIVATE);
  editor = loginSavedPrefrence.edit();
  // From API 10 up, a permit-all thread policy stops StrictMode from flagging disk or network work
  // done on the main thread.
  if (android.os.Build.VERSION.SDK_INT > 9) {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		}
  language = loginSavedPrefrence.getString("language", "");
  city_name_array=getApplicationContext().getResources().getStringArray(R.array.city_name);
  titleTv = (TextView) findViewById(R.id.updateProfile_tv);
  contactdetailstxt= (TextView) findViewById(R.id.contactdetailstxt);
  addemailbtn=(ImageButton) findViewById(R.id.addemailbtn);
  remaintimetxt= (TextView) findViewById(R.id.remaintimetxt);
  
  firstnametxt= (TextView) findViewById(R.id.firstnametxt);
  lastnametxt= (TextView) findViewById(R.id.lastnametxt);
  emailtxt= (TextView) findViewById(R.id.emailtxt);
  addresstxt= (TextView) findViewById(R.id.addresstxt);
  addressline2txt= (TextView) findViewById(R.id.addressline2txt);
  pincodetxt= (TextView) findViewById(R.id.pincodetxt);
  citytxt= (TextView) findViewById(R.id.citytxt);
  statetxt= (TextView) findViewById(R.id.statetxt);
  copyright_tv= (TextView) findViewById(R.id.copyright_tv);
  
  firstnametxt.setTypeface(Common.zentaBoldFont);
  lastnametxt.setTypeface(Common.zentaBoldFont);
  emailtxt.setTypeface(Common.zentaBoldFont);
  addresstxt.setTypeface(Common.zentaBoldFont);
  addressline2txt.setTypeface(Common.zentaBoldFont);
  pincodetxt.setTypeface(Common.zentaBoldFont);
  citytxt.setTypeface(Common.zentaBoldFont);
  statetxt.setTypeface(Common.zentaBoldFont);
  copyright_tv.setTypeface(Common.zentaBoldFont);
  
  clientnameedittext=(EditText)findViewById(R.id.clientnameedittext);
  addressedittext=(EditText)findViewById(R.id.addressedittext);
  addressline2edittext=(EditText)findViewById(R.id.addressline2edittext);
  cityedittext=(AutoCompleteTextView)findViewById(R.id.cityedittext);
  pincodeedittext=(EditText)findViewById(R.id.pincodeedittext);
  statespinnertext=(Spinner)findViewById(R.id.statespinnertext);
  primarymobileedittext=(EditText)findViewById(R.id.primarymobileedittext);
  primaryemailedittext=(EditText)findViewById(R.id.primaryemailedittext);
  secondryemailedittext=(EditText)findViewById(R.id.secondryemailedittext);
  firstnameedittext=(EditText)findViewById(R.id.firstnameedittext);
  lastnameedittext=(EditText)findViewById(R.id.lastnameedittext);
  
  // The spinner and the stored state share statelist, so getprofileDeatils can find the saved
  // value's index in the same array.
  statelist = getResources().getStringArray(R.array.state_arrays);
  adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, statelist);
  adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  statespinnertext.setAdapter(adapter);
  
  
  contactdetailstxt.setTypeface(Common.boldfont);
  if (language.equalsIgnoreCase("eng")) {
	  contactdetailstxt.setText(getResources().getString(R.string.con_inf_en));
  } else {
	  contactdetailstxt.setText(getResources().getString(R.string.con_inf_kan));
  }
  
  englishButton = (RadioButton)findViewById(R.id.englishButton);
  kanadButton = (RadioButton)findViewById(R.id.kanadButton);
  
  englishButton.setText(getResources().getString(R.string.english));
  kanadButton.setText(getResources().getString(R.string.kanad));
  
  englishButton.setTypeface(Common.zentaBoldFont);
  kanadButton.setTypeface(Common.zentaBoldFont);
  
  
    if (language.equalsIgnoreCase("eng")) {
   	 englishButton.setChecked(true);
   	 kanadButton.setChecked(false);
    }else {
   	 englishButton.setChecked(false);
   	 kanadButton.setChecked(true);
    }
  
  // This local adapter shadows the field of the same name; a threshold of 1 starts city
  // suggestions after the first typed character.
  ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item, city_name_array);
  cityedittext.setAdapter(adapter);
  cityedittext.setThreshold(1);
  
  
  clientnameedittext.setTypeface(Common.boldfont);
  addressedittext.setTypeface(Common.boldfont);
  addressline2edittext.setTypeface(Common.boldfont);
  cityedittext.setTypeface(Common.boldfont);
  pincodeedittext.setTypeface(Common.boldfont);
  primarymobileedittext.setTypeface(Common.boldfont);
  secondryemailedittext.setTypeface(Common.boldfont);
  firstnameedittext.setTypeface(Common.boldfont);
  lastnameedittext.setTypeface(Common.boldfont);
  
  if (language.equalsIgnoreCase("eng")) {
			contactdetailstxt.setText(getResources().getString(R.string.con_inf_en));
			addressedittext.setHint(getResources().getString(R.string.address1_en));
			addressline2edittext.setHint(getResources().getString(R.string.address2_en));
			cityedittext.setHint(getResources().getString(R.string.city_en));
			pincodeedittext.setHint(getResources().getString(R.string.pincode_en));
          primaryemailedittext.setHint(getResources().getString(R.string.email_en));
          firstnameedittext.setHint(getResources().getString(R.string.first_name_en));
          lastnameedittext.setHint(getResources().getString(R.string.last_name_en));
  			
  } else {
			contactdetailstxt.setText(getResources().getString(R.string.con_inf_kan));
			addressedittext.setHint(getResources().getString(R.string.address1_kan));
			addressline2edittext.setHint(getResources().getString(R.string.address2_kan));
			cityedittext.setHint(getResources().getString(R.string.city_kan));
			pincodeedittext.setHint(getResources().getString(R.string.pincode_kan));
          primaryemailedittext.setHint(getResources().getString(R.string.email_kan));
          firstnameedittext.setHint(getResources().getString(R.string.first_name_kanada));
          lastnameedittext.setHint(getResources().getString(R.string.last_name_kan));
  }
  
  savechangesBtn = (TextView) findViewById(R.id.save_tv);
  backIcon = (RelativeLayout) findViewById(R.id.back_ll);
  profileIv = (CircularImageView) findViewById(R.id.profileimageview);
  profileIv.setAdjustViewBounds(true);
  
  
  backIcon.setOnClickListener(this);
  savechangesBtn.setOnClickListener(this);
  profileIv.setOnClickListener(this);
  
  titleTv.setTypeface(Common.boldfont);
  savechangesBtn.setTypeface(Common.boldfont);
  
  if (language.equalsIgnoreCase("eng")) {
	  titleTv.setText(getResources().getString(R.string.updateProfiletxt));
	  savechangesBtn.setText(getResources().getString(R.string.save_en));
	  
  } else {
	  titleTv.setText(getResources().getString(R.string.updateProfiletxt_kan));
	  savechangesBtn.setText(getResources().getString(R.string.save_kan));
  }
  
  // The mobile number can't be edited here; it comes from the stored "mobileNumber" value and is
  // still sent with every update.
  primarymobileedittext.setEnabled(false);
  
  // The secondary email field is revealed, and this button hidden, only once the primary email
  // passes emailValidator.
  addemailbtn.setOnClickListener(new View.OnClickListener() {
	     @Override
	     public void onClick(View arg0) {
	    	 String primaryemail=primaryemailedittext.getText().toString();
	    	if( emailValidator(primaryemail)){
	    		secondryemailedittext.setVisibility(View.VISIBLE);
	    		 addemailbtn.setVisibility(View.GONE);
	    	}else{
	    		primaryemailedittext.setError("Please enter correct email-id");
	    	}
	     }
	   });
  
  
  // A View keeps one click listener, so this replaces the activity listener set earlier; save taps
  // run validation and the upload instead of onClick's switch.
  savechangesBtn.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
	   String primaryemail=primaryemailedittext.getText().toString();
	   String secondrymail=secondryemailedittext.getText().toString();
	   boolean isValid = isValidationChecking(primaryemail, secondrymail);
		if (isValid) {
		    callUpdateProfileAPI();
		}
   }
  });
  // Runs last because it needs every view and the state adapter in place to set texts and the
  // spinner position.
  getprofileDeatils();	
 }

 /**
  * Only the back area and the picture reach this switch, since the save button's listener was
  * replaced in onCreate.
  */
 @Override
 public void onClick(View view) {
  switch (view.getId()) {

   case R.id.back_ll:
    finish();
    break;
    
   case R.id.profileimageview:

	   checkStoragePermission();
	   break;
   default:
    break;

  }
 }

 
 /**
  * Runs only after the server reports success. It copies the trimmed field values into preferences
  * under the keys getprofileDeatils reads, then commits synchronously before the toast and the
  * progress dialog dismissal.
  */
 private void updateisLoginStatus() {
  String firstName,lastName;

  firstName=firstnameedittext.getText().toString().trim();
  lastName=lastnameedittext.getText().toString().trim();
  
  String emailId=primaryemailedittext.getText().toString().trim();
  String secondaryEmailId=secondryemailedittext.getText().toString().trim();
  String mobileNumber=primarymobileedittext.getText().toString().trim();
  String addressLine1=addressedittext.getText().toString().trim();
  String addressLine2=addressline2edittext.getText().toString().trim();
  String city=cityedittext.getText().toString().trim();
  String pincode=pincodeedittext.getText().toString().trim();
  
  String state=statespinnertext.getSelectedItem().toString().trim();
  editor.putString("firstName",firstName);
  editor.putString("lastName",lastName);
  editor.putString("emailId",emailId);
  editor.putString("mobileNumber", mobileNumber);
  editor.putString("gender", gender);
  editor.putString("secondaryEmailId",secondaryEmailId);
  editor.putString("state",state);
  editor.putString("pincode",pincode);
  editor.putString("city",city);
  editor.putString("addressLine1",addressLine1);
  editor.putString("addressLine2",addressLine2);
  // If neither radio button is checked, the stored language is left as it was. The toast below
  // still uses the language field read in onCreate, so switching from "eng" shows the English
  // message once.
  if (englishButton.isChecked()) {
	  editor.putString("language", "eng");
	    } else if (kanadButton.isChecked()) {
	   	 editor.putString("language", "kan");
	    }
  editor.commit();
  if (language.equalsIgnoreCase("eng")) {
	  Toast.makeText(this,
			   getResources().getString(R.string.sucess_en),Toast.LENGTH_LONG).show();
  } else {
	  Toast.makeText(this,
			   getResources().getString(R.string.sucess_kan),Toast.LENGTH_LONG).show();
  }
  
   Common.dismissProgressDialog();
 }
 /**
  * Fills every field from preferences, using "" for missing keys, and refreshes
  * Common.mobileNumber and Common.profile_image as side effects.
  */
 private void getprofileDeatils() { 
	 String firstName = loginSavedPrefrence.getString("firstName", "");
	 String lastName = loginSavedPrefrence.getString("lastName", "");
	 gender = loginSavedPrefrence.getString("gender", gender);
	 
	 if (firstName== null && lastName==null) {
		 clientnameedittext.setText("");
		 firstnameedittext.setHint("First Name");
		 lastnameedittext.setHint("Last Name");
	 }else {
		 clientnameedittext.setText(firstName+" "+lastName);
		 firstnameedittext.setText(firstName);
		 lastnameedittext.setText(lastName);
		 }
	 
	 String addressLine1 = loginSavedPrefrence.getString("addressLine1", "");
	 String addressLine2 = loginSavedPrefrence.getString("addressLine2", "");
	 String city = loginSavedPrefrence.getString("city", "");
	 String pincode = loginSavedPrefrence.getString("pincode", "");
	 String state = loginSavedPrefrence.getString("state", "");
	 addressedittext.setText(addressLine1);
	 addressline2edittext.setText(addressLine2);
	 cityedittext.setText(city);
	 pincodeedittext.setText(pincode);
	 // pos stays 0 when the saved state is empty or not in statelist, so the first entry is
	 // selected; a value equal to statelist[3] selects index 3.
	 int pos=0;
	 for(int i=0;i<statelist.length;i++){
		 if(statelist[i].equals(state)){
			 pos=i;
			 break;
		 }
	 }
	 
	 statespinnertext.setSelection(pos);
	 
	 Common.mobileNumber = loginSavedPrefrence.getString("mobileNumber", "");
	 primarymobileedittext.setText(Common.mobileNumber);
	 String emailId = loginSavedPrefrence.getString("emailId", "");
	 primaryemailedittext.setText(emailId);
	 String secondaryEmailId = loginSavedPrefrence.getString("secondaryEmailId", "");
	 secondryemailedittext.setText(secondaryEmailId);

	
	 // The picture is cleared first. Any exception while decoding the stored string falls back to
	 // the bundled profile_pic drawable, and so does a string that decodes to nothing.
	 profileIv.setImageBitmap(null);
	    try{
	    	Common.profile_image=ConvertStringToBitmap(loginSavedPrefrence.getString("profile_image", null));
	    	if(Common.profile_image!=null){
	    	profileIv.setImageBitmap(Common.profile_image);
			}else{
				profileIv.setImageResource(R.drawable.profile_pic);
			}
	    }catch (Exception e) {
	    	System.out.println("Profile Pic Exception "+e);
	    	profileIv.setImageResource(R.drawable.profile_pic);
		}
	    
 }

 @Override
 public void onBackPressed() {
  super.onBackPressed();
  finish();
 }
 
/**
 * The choice is recorded in userChoosenTask because the default branch of
 * onRequestPermissionsResult reuses it to reopen the camera or gallery.
 */
private void selectImage() {

     final CharSequence[] items = { "Take Photo", "Choose from gallery","Cancel" };

     AlertDialog.Builder builder = new AlertDialog.Builder(this);
     builder.setTitle("Add Photo!");
     builder.setItems(items, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int item) {
            // Choices are matched by their label text, so these strings must stay identical to the
            // ones in items.
            if (items[item].equals("Take Photo")) {
                userChoosenTask="Take Photo";
                cameraIntent();
            } else if (items[item].equals("Choose from gallery")) {
                userChoosenTask="Choose from gallery";
                 galleryIntent();
             } else if (items[item].equals("Cancel")) {
                 dialog.dismiss();
             }
         }
     });
     builder.show();
}
/**
 * The chooser returns an image through ACTION_GET_CONTENT, and its result comes back under
 * SELECT_FILE.
 */
private void galleryIntent() {
	Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    startActivityForResult(Intent.createChooser(intent, "Select File"),SELECT_FILE);
}
/**
 * Without EXTRA_OUTPUT the camera app returns only a small thumbnail in the "data" extra, which
 * onCaptureImageResult reads.
 */
private void cameraIntent() {

	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	startActivityForResult(intent, REQUEST_CAMERA);
}

/**
 * Only RESULT_OK is dispatched; a cancelled picker leaves the current picture and profileBitmap
 * unchanged.
 */
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) { super.onActivityResult(requestCode, resultCode, data); if (resultCode ==RESULT_OK) 
   {
	if (requestCode == SELECT_FILE) onSelectFromGalleryResult(data); 
	else if (requestCode == REQUEST_CAMERA) onCaptureImageResult(data);
	}

}

/**
 * Also writes a quality-40 JPEG copy to the external storage root, named by the current
 * milliseconds plus ".jpg". Write failures are only printed, and the thumbnail is still shown.
 */
private void onCaptureImageResult(Intent data) { 
	profileBitmap = (Bitmap) data.getExtras().get("data");
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	profileBitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
	File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
	FileOutputStream fo = null;
	try {
	   destination.createNewFile();
	    fo = new FileOutputStream(destination);
	    fo.write(bytes.toByteArray());
	} catch (FileNotFoundException e) {
	   e.printStackTrace();
	 } 
	catch (IOException e) { 
		e.printStackTrace();
	  }
	finally {
		try { if (fo != null) fo.close(); } catch (IOException e) { e.printStackTrace(); }
	}
	profileIv.setImageBitmap(profileBitmap);
}

/**
 * Returns the path even when the write failed, because exceptions are printed and the path is
 * built from the File object alone.
 */
private String SaveImage(Bitmap finalBitmap) {

    String root = Environment.getExternalStorageDirectory().toString();
    File myDir = new File(root + "/saved_images");    
    myDir.mkdirs();
    String fname = "Image-" + System.currentTimeMillis() + ".jpg";
    File file = new File (myDir, fname);
    // An existing file only matches when the name repeats within the same millisecond; it is then
    // replaced.
    if (file.exists ()) file.delete (); 
    FileOutputStream out = null;
    try {
           out = new FileOutputStream(file);
           finalBitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
           out.flush();
    } catch (Exception e) {
           e.printStackTrace();
    } finally {
           try { if (out != null) out.close(); } catch (IOException e) { e.printStackTrace(); }
    }
    
    return file.getAbsolutePath();
}


private void onSelectFromGalleryResult(Intent data) {
	System.out.println("Gallary "+data.getData());
	Uri imageUri=null;
	if (data != null) {
		imageUri=data.getData();
		try {
			// Loads the full-size image; on IOException profileBitmap keeps its previous value,
			// which is then shown again.
			profileBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	profileIv.setImageBitmap(profileBitmap);
	}  	

/**
 * Uses two decodes: the first reads only the dimensions into options, the second decodes pixels
 * reduced by the power-of-two factor from calculateInSampleSize.
 */
public static Bitmap decodeSampledBitmapFromResource(String selectedImage,
        int reqWidth, int reqHeight) {

   final BitmapFactory.Options options = new BitmapFactory.Options();
   options.inJustDecodeBounds = true;
   BitmapFactory.decodeFile(selectedImage, options);

   options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

   options.inJustDecodeBounds = false;
   return BitmapFactory.decodeFile(
		   selectedImage, options);
}

/**
 * Example: a 4000x3000 image with a 1000x1000 request gives halves 2000 and 1500. With factor 1
 * both exceed 1000, so it doubles to 2; then 1000 is not greater than 1000, so it returns 2.
 */
public static int calculateInSampleSize(

    BitmapFactory.Options options, int reqWidth, int reqHeight) {
final int height = options.outHeight;
final int width = options.outWidth;
int inSampleSize = 1;

if (height > reqHeight || width > reqWidth) {

    final int halfHeight = height / 2;
    final int halfWidth = width / 2;

   // Calculate the largest inSampleSize value that is a power of 2 and keeps both
   // height and width larger than the requested height and width.
   while ((halfHeight / inSampleSize) > reqHeight
           && (halfWidth / inSampleSize) > reqWidth) {
        inSampleSize *= 2;
   }
}

return inSampleSize;
}

/**
 * A null bitmap gives "". Otherwise the bitmap becomes a quality-100 JPEG, Base64-encoded with
 * NO_WRAP so the text is a single line for the JSON value and the preference.
 */
public String BitMapToString(Bitmap bitmap){
	String temp = "";
	if(bitmap != null){
	    ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
	    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

	    byte[] b = stream.toByteArray();
	    temp = Base64.encodeToString(b, Base64.NO_WRAP);
	}
	return temp;
}

/**
 * The progress dialog shown here is dismissed in each onPostExecute branch, or in
 * updateisLoginStatus on success.
 */
private void callUpdateProfileAPI() {
	if (Common.isConnectionAvailable(this)) {
		Common.showProgressDialog(this);
		new callUpdateProfileAPI().execute();
	} else if (language.equalsIgnoreCase("eng")) {
		Common.showToastMessage(this, getResources().getString(R.string.connection_error));
	} else {
		Common.showToastMessage(this, getResources().getString(R.string.connection_error_kan));
	}
}

/**
 * Runs the POST off the main thread and handles the response on it; the connection object is the
 * only value passed between the two.
 */
private class callUpdateProfileAPI extends AsyncTask<String, Void, HttpURLConnection> {

 @Override
 protected HttpURLConnection doInBackground(String... params) {

  HttpURLConnection results = callWebService();
  return results;
 }

 /**
  * Takes the pixels profileIv currently renders rather than the picked bitmap, then builds the
  * JSON body. It returns null if building or sending throws.
  */
 public HttpURLConnection callWebService() {
  HttpURLConnection urlConnection = null;
  profileIv.buildDrawingCache();
  profileBitmap = profileIv.getDrawingCache();
  try {
   JSONStringer request_String = new JSONStringer().object()
	.key("mobileNumber").value(primarymobileedittext.getText().toString().trim())
	.key("firstName").value(firstnameedittext.getText().toString().trim())
	.key("lastName").value(lastnameedittext.getText().toString().trim())
	.key("gender").value(gender)
	.key("addressLine1").value(addressedittext.getText().toString().trim())
	.key("addressLine2").value(addressline2edittext.getText().toString().trim())
	.key("city").value(cityedittext.getText().toString().trim())
	.key("pinCode").value(pincodeedittext.getText().toString().trim())
	.key("state").value(statespinnertext.getSelectedItem().toString().trim())
	.key("primaryEmailId").value(primaryemailedittext.getText().toString().trim())
	.key("secondaryEmailId").value(secondryemailedittext.getText().toString().trim())
	.key("profileImage").value(BitMapToString(profileBitmap))
	.key("location").value(Common.location)
	.endObject();

   // The URL is Host_URL, a colon, port_Number, then UpdateProfile_URL; the body and request come
   // from Common helpers.
   String requestBody = Common.buildPostParameters(request_String);
   System.out.println("UpdateProfile_URL URL " + Common.Host_URL + ":" + Common.port_Number + Common.UpdateProfile_URL);
   System.out.println("UpdateProfile_URL Request " + request_String.toString());
   urlConnection = Common.makeRequest("POST", Common.Host_URL + ":" + Common.port_Number + Common.UpdateProfile_URL, "application/json", requestBody);

  } catch (Exception e) {
   System.out.println("Server Error or No Data Found.");
   e.printStackTrace();
  }

  return urlConnection;
 }

 @Override
 protected void onPostExecute(HttpURLConnection results) {
  try {
   // A null connection from callWebService makes this call throw, which lands in the outer catch
   // and shows the connection error dialog.
   if (results.getResponseCode() == HttpURLConnection.HTTP_OK) {
    try {
     InputStream in = results.getInputStream();
     BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"), 8);
     StringBuilder sb = new StringBuilder();
     String line = null;
     while ((line = reader.readLine()) != null) {
      sb.append(line + "\n");
     }
     reader.close();
     in.close();

     String ret = sb.toString();
     System.out.println("Response Text " + ret);
     // status stays "failure" when the key is absent or JSON null. Only the exact string "failure"
     // counts as failure; any other value, such as "success", takes the success path.
     String status="failure";
     JSONObject obj=new JSONObject(ret);
	 if(!obj.isNull("status")){
	 	status = obj.getString("status");
	 }
     
     
     if (status.equals("failure")) {
      System.out.println("Fail " + status);
      Toast.makeText(UpdateProfileActivity.this, "Profile update failed.", Toast.LENGTH_LONG).show();
      Common.dismissProgressDialog();
     } else {
         System.out.println("Success " + status);
    	 // The previous shared bitmap is recycled before being replaced, unless profileIv still
    	 // draws it (no new photo was chosen).
    	 if (Common.profile_image!=null && !Common.profile_image.isRecycled()
    			 && !(profileIv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) profileIv.getDrawable()).getBitmap()==Common.profile_image)) {
    		 Common.profile_image.recycle();
    		 Common.profile_image=null;
    	}
    	 // Here profileBitmap is the drawing cache from callWebService. It is stored as Base64,
    	 // then decoded again so Common.profile_image gets its own bitmap.
    	 if(profileBitmap!=null){
    		 editor.putString("profile_image",BitMapToString(profileBitmap));
        	 editor.commit();
        	 Common.profile_image=ConvertStringToBitmap(BitMapToString(profileBitmap));
    	}
    	 updateisLoginStatus();
	  finish();
	    
     }

    } catch (Exception e) {
    	// Reading or parsing failures after an HTTP 200 show the same connection error as a
    	// non-200 response.
    	if (language.equalsIgnoreCase("eng")) {
    		Common.showErrorDialog(UpdateProfileActivity.this, getResources().getString(R.string.connection_error), getResources().getString(R.string.ok_en));
		 } else {
			 Common.showErrorDialog(UpdateProfileActivity.this, getResources().getString(R.string.connection_error_kan), getResources().getString(R.string.ok_kan));
		 }
     Common.dismissProgressDialog();
    }
   } else {
	   if (language.equalsIgnoreCase("eng")) {
		   Common.showErrorDialog(UpdateProfileActivity.this, getResources().getString(R.string.connection_error), getResources().getString(R.string.ok_en));
	   } else {
		   Common.showErrorDialog(UpdateProfileActivity.this, getResources().getString(R.string.connection_error_kan), getResources().getString(R.string.ok_kan));
	   }
    Common.dismissProgressDialog();
   }

  } catch (Exception e) {
   if (language.equalsIgnoreCase("eng")) {
	   Common.showErrorDialog(UpdateProfileActivity.this, getResources().getString(R.string.connection_error), getResources().getString(R.string.ok_en));
   } else {
	   Common.showErrorDialog(UpdateProfileActivity.this, getResources().getString(R.string.connection_error_kan), getResources().getString(R.string.ok_kan));
   }

   Common.dismissProgressDialog();
  }
 
 }
}
  /**
   * Counts down for Seconds plus one extra second. For 90 the timer runs 91000 ms, and a tick at
   * about 90999 ms shows 90 seconds, that is 01:30.
   */
  public void reverseTimer(long Seconds){
		    if(timer!=null){
		    	timer.cancel();
			    timer=null; 
		    }
		    timer = new CountDownTimer(Seconds*1000+1000, 1000) {
		        @Override
		        public void onTick(long millisUntilFinished) {
		            int seconds = (int) (millisUntilFinished / 1000);
		            int minutes = seconds / 60;
		            seconds = seconds % 60;
		            remaintimetxt.setText("Session-Remaining Time :"+ String.format("%02d", minutes)
		                    + ":" + String.format("%02d", seconds));
		        }

		        @Override
		        public void onFinish() {
		        	remaintimetxt.setText("Session-Remaining Time :00:00");
		        }
		    
		        }.start();
		}
  /**
   * Returns true below API 23 or when context or permissions is null; otherwise it returns false
   * at the first permission not granted.
   */
  public static boolean hasPermissions(Context context, String... permissions) {
	    if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
	        for (String permission : permissions) {
	            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
	                return false;
	            }
	        }
	    }
	    return true;
	}
  
  /**
   * Returns true either way. Missing permissions start a request whose answer arrives in
   * onRequestPermissionsResult; otherwise the picker dialog opens at once.
   */
  public boolean checkStoragePermission() {
		
		final String PERMISSIONS[] = { 
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.READ_EXTERNAL_STORAGE
		};
		if (!hasPermissions(this, PERMISSIONS)) {
			ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
		}else{
			selectImage();
		}
		return true;
	}
  
  @Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],int[] grantResults) {
	  System.out.println("RequestCode "+requestCode);
		switch (requestCode) {
		case PERMISSION_ALL:
			// flag stays true unless at least one result is denied; each denied permission is
			// printed before the toast.
			boolean flag = true;
			for (int i=0;i<grantResults.length;i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					flag = false;
					System.out.println("Not Allowed PERMISSION "+permissions[i]);
				}
			}
			
			if (flag) {
				selectImage();
			}else{
				Common.showToastMessage(this, "Storage permission must be required.");
			}
				
			break;
		default:
			// Other request codes reopen the picker recorded in userChoosenTask when the first
			// result is granted.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
             if(userChoosenTask.equals("Take Photo"))
                 cameraIntent();
             else if(userChoosenTask.equals("Choose from gallery"))
                 galleryIntent();
         }
			break;
		}
	}
  
  /**
   * Empty emails pass. Both fields are checked without stopping early, so both can show an error
   * at once.
   */
  private boolean isValidationChecking(String primeryemail,String secondrymail) 
	{
	  boolean isValid=true;
	  if(primeryemail.length()>0){
		  if(!emailValidator(primeryemail)){
			  isValid=false;
			  primaryemailedittext.setError("Please enter correct email-id"); 
		  }
	  }
	  if(secondrymail.length()>0){
		  if(!emailValidator(secondrymail)){
			  isValid=false;
			  secondryemailedittext.setError("Please enter correct email-id"); 
		  }
	  }
	  return isValid;
		
	}
  
  public boolean emailValidator (String email)
	{
		Pattern pattern;
		Matcher matcher;
		boolean isValid;
		final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher (email);
		isValid=matcher.matches();
		return isValid;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * An empty string, or bytes that won't decode as an image, return the bundled profile_pic
	 * drawable instead of null.
	 */
	private Bitmap ConvertStringToBitmap(String imageString){
		Bitmap bitmap;
		byte[] encodeByte=null;
		if(imageString.length()>0){
			try {
				 encodeByte = Base64.decode(imageString, Base64.DEFAULT);
				 bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
				 System.out.println("Outer Bitmap "+bitmap);
				 if(bitmap==null)
				 {
				 	bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_pic);
				 	System.out.println("Inneer Bitmap "+bitmap);
				 }  
			} catch (Exception e) {
				e.getMessage();
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_pic);
				
			}
		}else{
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_pic);
		}		
		return bitmap;
	}
	
}
