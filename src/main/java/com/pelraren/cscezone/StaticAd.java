/*
 * Holds one static ad's URL, id and rating and like counters, and lets it travel between Android
 * components as a Parcelable. The Parcel constructor and readFromParcel read the same seven fields
 * in the same order that writeToParcel writes them, so adding or reordering a field means changing
 * all three together. CREATOR routes unparcelling through the Parcel constructor.
 */
package com.pelraren.cscezone;

import android.os.Parcel;
import android.os.Parcelable;

public class StaticAd implements Parcelable{
	
	private String staticAdUrl="";
	private int staticAdId=0;
	private int staticRatingPoints=0;
	private int staticTotalRatingCount=0;
	private int staticLikePoints=0;
	private int staticDislikePoints=0;
	private double staticRateAvg=0.0;

	/**
	 * Rebuilds an instance from a parcel filled by writeToParcel. The reads must keep its order
	 * exactly (string, five ints, double), or values land in the wrong fields.
	 */
	public StaticAd(Parcel in) {
        this.staticAdUrl = in.readString();
        this.staticAdId = in.readInt();
        this.staticRatingPoints = in.readInt();
        this.staticTotalRatingCount = in.readInt();
        this.staticLikePoints = in.readInt();
        this.staticDislikePoints=in.readInt();
        this.staticRateAvg=in.readDouble();
    }
	
	public StaticAd(String url,int adId,int staticRatePoint,int staticTotalRateCnt,int staticLikePoint,int staticDislikePoint,double staticRateAvg)
	{
		this.staticAdUrl=url;
		// Spaces become %20 so the URL can be parsed, e.g. "a b.png" becomes "a%20b.png". A null
		// url throws here. setStaticAdUrl stores its argument unchanged.
		staticAdUrl=staticAdUrl.replace(" ", "%20");
		this.staticAdId=adId;
		this.staticRatingPoints=staticRatePoint;
		this.staticTotalRatingCount=staticTotalRateCnt;
		this.staticLikePoints=staticLikePoint;
		this.staticDislikePoints=staticDislikePoint;
		this.staticRateAvg=staticRateAvg;		
		
	}
	public String getStaticAdUrl() {
		return staticAdUrl;
	}

	public void setStaticAdUrl(String staticAdUrl) {
		this.staticAdUrl = staticAdUrl;
	}

	public int getStaticAdId() {
		return staticAdId;
	}

	public void setStaticAdId(int staticAdId) {
		this.staticAdId = staticAdId;
	}

	public int getStaticRatingPoints() {
		return staticRatingPoints;
	}

	public void setStaticRatingPoints(int staticRatingPoints) {
		this.staticRatingPoints = staticRatingPoints;
	}

	public int getStaticTotalRatingCount() {
		return staticTotalRatingCount;
	}

	public void setStaticTotalRatingCount(int staticTotalRatingCount) {
		this.staticTotalRatingCount = staticTotalRatingCount;
	}

	public int getStaticLikePoints() {
		return staticLikePoints;
	}

	public void setStaticLikePoints(int staticLikePoints) {
		this.staticLikePoints = staticLikePoints;
	}

	public int getStaticDislikePoints() {
		return staticDislikePoints;
	}

	public void setStaticDislikePoints(int staticDislikePoints) {
		this.staticDislikePoints = staticDislikePoints;
	}

	public double getStaticRateAvg() {
		return staticRateAvg;
	}

	public void setStaticRateAvg(double staticRateAvg) {
		this.staticRateAvg = staticRateAvg;
	}
	 /**
	  * Parcelable expects a public static field named CREATOR. The framework calls it to rebuild
	  * single instances and arrays of this class.
	  */
	 public static Parcelable.Creator<StaticAd> CREATOR = new Parcelable.Creator<StaticAd>() {  
	        public StaticAd createFromParcel(Parcel source) {  
	        return new StaticAd(source);  
	        }  
	         
	        public StaticAd[] newArray(int size) {  
	        return new StaticAd[size];  
	        }  
	         };  

	 @Override
		public int describeContents() {
			// No file descriptors are written, so no content flags are reported.
			return 0;
		}


		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(staticAdUrl);
			dest.writeInt(staticAdId);
			dest.writeInt(staticRatingPoints);
			dest.writeInt(staticTotalRatingCount);
			dest.writeInt(staticLikePoints);
			dest.writeInt(staticDislikePoints);
			dest.writeDouble(staticRateAvg);
		}
		
		/**
		 * Refills an existing instance, reading in the same order as the Parcel constructor.
		 */
		private void readFromParcel(Parcel in) {
		    staticAdUrl = in.readString();
			staticAdId=in.readInt();
			staticRatingPoints=in.readInt();
			staticTotalRatingCount=in.readInt();
			staticLikePoints=in.readInt();
			staticDislikePoints=in.readInt();
			staticRateAvg=in.readDouble();
		}
	
	

}
