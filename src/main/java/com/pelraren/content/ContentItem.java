package com.pelraren.content;

import android.graphics.Bitmap;

/**
 * One song, video, movie or document: its id, the icon of its kind, its name and its URL.
 */
public class ContentItem {

	private int id;
	private Bitmap icon;
	private String name;
	private String content_url;

	public ContentItem(int id, Bitmap icon, String name, String contentUrl) {
		this.id = id;
		this.icon = icon;
		this.name = name;
		this.content_url = contentUrl;
	}

	public int getId() {
		return id;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getContent_url() {
		return content_url;
	}
}
