package com.pelraren.packages;

/**
 * One package: its image URL and the link a tap opens.
 */
public class PackagesItem {

	private int adId;
	private String adUrl;
	private String redirectUrl;

	public PackagesItem(int adId, String adUrl, String redirectUrl) {
		this.adId = adId;
		this.adUrl = adUrl;
		this.redirectUrl = redirectUrl;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}
}
