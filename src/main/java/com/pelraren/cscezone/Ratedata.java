/*
 * Holds one ad's feedback: its id, like and dislike flags, whether a rating is given, and the
 * rating points, passed in lists to Common.callFeedbackAPI.
 */
package com.pelraren.cscezone;

public class Ratedata {
	
	private int adId = 0;
	private boolean isLike = false;
	private boolean isDisLike = false;
	private boolean isRating = false;
	private int ratingPoint = 0;
	
	/**
	 * Arguments follow field order; every call in ImageViewActivity passes true, false, true, 5,
	 * meaning a like, no dislike and a five-point rating.
	 */
	public Ratedata(int adId,boolean isLike,boolean isDisLike,boolean isRating,int ratingPoint) {
		this.adId = adId;
		this.isLike = isLike;
		this.isDisLike = isDisLike;
		this.isRating = isRating;
		this.ratingPoint = ratingPoint;
	}

	public int getAdId() {
		return adId;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public boolean isLike() {
		return isLike;
	}

	public void setLike(boolean isLike) {
		this.isLike = isLike;
	}

	public boolean isDisLike() {
		return isDisLike;
	}

	public void setDisLike(boolean isDisLike) {
		this.isDisLike = isDisLike;
	}

	public boolean isRating() {
		return isRating;
	}

	public void setRating(boolean isRating) {
		this.isRating = isRating;
	}

	public int getRatingPoint() {
		return ratingPoint;
	}

	public void setRatingPoint(int ratingPoint) {
		this.ratingPoint = ratingPoint;
	}
	

}
