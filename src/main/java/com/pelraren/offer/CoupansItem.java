/*
 * Holds one offer's fields as given, fixed once built: there are no setters, and no value is
 * checked or replaced.
 */
package com.pelraren.offer;

/**
 * One offer. The constructor takes the description before the name.
 */
public class CoupansItem {

	private int id;
	private String coupanDesc;
	private String name;
	private String imgUrl;
	private String validity_to;
	private String validity_from;

	/**
	 * validity_to also comes before validity_from in the argument list.
	 */
	public CoupansItem(int id, String coupanDesc, String name, String imgUrl, String validity_to, String validity_from) {
		this.id = id;
		this.coupanDesc = coupanDesc;
		this.name = name;
		this.imgUrl = imgUrl;
		this.validity_to = validity_to;
		this.validity_from = validity_from;
	}

	public int getId() {
		return id;
	}

	public String getCoupanDesc() {
		return coupanDesc;
	}

	public String getName() {
		return name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getValidity_to() {
		return validity_to;
	}

	public String getValidity_from() {
		return validity_from;
	}
}
