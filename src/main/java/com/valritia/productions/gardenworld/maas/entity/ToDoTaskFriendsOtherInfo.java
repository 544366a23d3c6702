/*
 * Carries four string attributes of a resource (type, image, url and id) as a serializable bean
 * whose setters store values unchanged and whose getters hand them back.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

public class ToDoTaskFriendsOtherInfo implements Serializable {
	private String resouce_type;
	private String resouce_img;

	private String resouce_url;
	private String resouce_id;

	public String getResouce_type() {
		return resouce_type;
	}

	public void setResouce_type(String resouce_type) {
		this.resouce_type = resouce_type;
	}

	public String getResouce_img() {
		return resouce_img;
	}

	public void setResouce_img(String resouce_img) {
		this.resouce_img = resouce_img;
	}

	public String getResouce_url() {
		return resouce_url;
	}

	public void setResouce_url(String resouce_url) {
		this.resouce_url = resouce_url;
	}

	public String getResouce_id() {
		return resouce_id;
	}

	public void setResouce_id(String resouce_id) {
		this.resouce_id = resouce_id;
	}

	@Override
	public String toString() {
		// Concatenates image, url and id in that order; null values appear as the word null.
		return "ToDoTaskFriendsOtherInfo [resouce_img=" + resouce_img
				+ ", resouce_url=" + resouce_url + ", resouce_id=" + resouce_id
				+ "]";
	}

}
