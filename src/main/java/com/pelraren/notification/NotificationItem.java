package com.pelraren.notification;

/**
 * One notification, from the server or from the saved-notifications table. A null text (a null
 * column of the table) is kept as "", since the adapter reads the length of every field.
 */
public class NotificationItem {

	private int id;
	private String heading;
	private String description;
	private String imgURL;

	public NotificationItem(int id, String heading, String description, String imgURL) {
		this.id = id;
		this.heading = heading == null ? "" : heading;
		this.description = description == null ? "" : description;
		this.imgURL = imgURL == null ? "" : imgURL;
	}

	public int getId() {
		return id;
	}

	public String getHeading() {
		return heading;
	}

	public String getDescription() {
		return description;
	}

	public String getImgURL() {
		return imgURL;
	}
}
