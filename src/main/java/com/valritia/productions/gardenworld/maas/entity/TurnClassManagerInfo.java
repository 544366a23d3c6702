/*
 * Serializable row of student data for class-transfer management: id, name, sex, image and current
 * class name, all kept as strings, with snake_case accessors that match the field names.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

/**
 * doc_child 的一行：转班管理列出的学生及其所在班级。
 */
public class TurnClassManagerInfo implements Serializable {
	/**
	 * All fields stay null until set; the class applies no defaults and no validation.
	 */
	private String child_id;
	private String child_name;
	private String child_sex;
	private String child_img;
	/**
	 * Name of the class the student is in now, shown as text rather than used as a key.
	 */
	private String gc_name;

	public String getChild_id() {
		return child_id;
	}

	public void setChild_id(String child_id) {
		this.child_id = child_id;
	}

	public String getChild_name() {
		return child_name;
	}

	public void setChild_name(String child_name) {
		this.child_name = child_name;
	}

	public String getChild_sex() {
		return child_sex;
	}

	public void setChild_sex(String child_sex) {
		this.child_sex = child_sex;
	}

	public String getChild_img() {
		return child_img;
	}

	public void setChild_img(String child_img) {
		this.child_img = child_img;
	}

	public String getGc_name() {
		return gc_name;
	}

	public void setGc_name(String gc_name) {
		this.gc_name = gc_name;
	}
}
