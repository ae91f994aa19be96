package com.pelraren.browser;

import android.graphics.Bitmap;

/**
 * One banner ad: its id, its image URL and the link a tap opens. The image stays null until it
 * is downloaded, and is set back to null when the download fails.
 */
public class BottomAd {

	private int adId;
	private String adUrl;
	private String redirectUrl;
	private Bitmap image;

	public BottomAd(int adId, String adUrl, String redirectUrl) {
		this.adId = adId;
		this.adUrl = adUrl;
		this.redirectUrl = redirectUrl;
	}

	public int getAdId() {
		return adId;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}
