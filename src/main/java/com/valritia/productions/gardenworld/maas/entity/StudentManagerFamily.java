/*
 * Holds one family-member record linked to a child as a serializable bean. It has string and int
 * fields, each with a plain getter and setter, plus a nested StudentManagerChild reference.
 * Callers either use the four-argument constructor for telephone, child name, fm_id and fm_name
 * and fill the rest through setters, or start empty and set everything. No setter checks or
 * converts its input, so whatever is stored comes back unchanged, and toString joins the scalar
 * fields into one diagnostic line.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;

/**
 * Java serialization writes every field here, including child, so writing an instance whose child
 * is non-null succeeds only if StudentManagerChild is itself serializable; otherwise a
 * NotSerializableException is thrown.
 */
public class StudentManagerFamily implements Serializable {
	private String appPass;
	private String app_user;
	/**
	 * This is a primitive int, so an unset value reads as 0 and cannot be told apart from an
	 * explicit 0; the same holds for issms and video.
	 */
	private int appnum;
	private String cf_idnumber;
	private String cf_img;
	private String cf_mail;
	private String cf_microInfo;
	private String cf_msgreceive;
	private String cf_qq;
	private String cf_relationship;
	private String cf_relationship_name;
	private String cf_telephone;
	private String cf_unit;

	private String child_id;

	private String child_name;
	private String ct_id;

	private String fm_id;
	private String fm_name;
	private String fm_sex;
	private String gc_name;
	private int issms;
	private String parentappuserstatename;
	private int video;
	/**
	 * Held by reference: getChild returns the same object that was set, so changes made through it
	 * also show up in this family.
	 */
	private StudentManagerChild child;

	/**
	 * Sets only these four fields; every other string and child stay null and the ints stay 0
	 * until set. A null argument is accepted and simply stored.
	 */
	public StudentManagerFamily(String cf_telephone, String child_name, String fm_id, String fm_name) {
		super();
		this.cf_telephone = cf_telephone;
		this.child_name = child_name;
		this.fm_id = fm_id;
		this.fm_name = fm_name;
	}

	/**
	 * Leaves every field at its default, null for references and 0 for the three ints.
	 */
	public StudentManagerFamily() {
		super();
	}

	public StudentManagerChild getChild() {
		return child;
	}

	public void setChild(StudentManagerChild child) {
		this.child = child;
	}

	public String getAppPass() {
		return appPass;
	}

	public void setAppPass(String appPass) {
		this.appPass = appPass;
	}

	public String getApp_user() {
		return app_user;
	}

	public void setApp_user(String app_user) {
		this.app_user = app_user;
	}

	public int getAppnum() {
		return appnum;
	}

	public void setAppnum(int appnum) {
		this.appnum = appnum;
	}

	public String getCf_idnumber() {
		return cf_idnumber;
	}

	public void setCf_idnumber(String cf_idnumber) {
		this.cf_idnumber = cf_idnumber;
	}

	public String getCf_img() {
		return cf_img;
	}

	public void setCf_img(String cf_img) {
		this.cf_img = cf_img;
	}

	public String getCf_mail() {
		return cf_mail;
	}

	public void setCf_mail(String cf_mail) {
		this.cf_mail = cf_mail;
	}

	public String getCf_microInfo() {
		return cf_microInfo;
	}

	public void setCf_microInfo(String cf_microInfo) {
		this.cf_microInfo = cf_microInfo;
	}

	public String getCf_msgreceive() {
		return cf_msgreceive;
	}

	public void setCf_msgreceive(String cf_msgreceive) {
		this.cf_msgreceive = cf_msgreceive;
	}

	public String getCf_qq() {
		return cf_qq;
	}

	public void setCf_qq(String cf_qq) {
		this.cf_qq = cf_qq;
	}

	public String getCf_relationship() {
		return cf_relationship;
	}

	public void setCf_relationship(String cf_relationship) {
		this.cf_relationship = cf_relationship;
	}

	public String getCf_relationship_name() {
		return cf_relationship_name;
	}

	public void setCf_relationship_name(String cf_relationship_name) {
		this.cf_relationship_name = cf_relationship_name;
	}

	public String getCf_telephone() {
		return cf_telephone;
	}

	public void setCf_telephone(String cf_telephone) {
		this.cf_telephone = cf_telephone;
	}

	public String getCf_unit() {
		return cf_unit;
	}

	public void setCf_unit(String cf_unit) {
		this.cf_unit = cf_unit;
	}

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

	public String getCt_id() {
		return ct_id;
	}

	public void setCt_id(String ct_id) {
		this.ct_id = ct_id;
	}

	public String getFm_id() {
		return fm_id;
	}

	public void setFm_id(String fm_id) {
		this.fm_id = fm_id;
	}

	public String getFm_name() {
		return fm_name;
	}

	public void setFm_name(String fm_name) {
		this.fm_name = fm_name;
	}

	public String getFm_sex() {
		return fm_sex;
	}

	public void setFm_sex(String fm_sex) {
		this.fm_sex = fm_sex;
	}

	public String getGc_name() {
		return gc_name;
	}

	public void setGc_name(String gc_name) {
		this.gc_name = gc_name;
	}

	public int getIssms() {
		return issms;
	}

	public void setIssms(int issms) {
		this.issms = issms;
	}

	public String getParentappuserstatename() {
		return parentappuserstatename;
	}

	public void setParentappuserstatename(String parentappuserstatename) {
		this.parentappuserstatename = parentappuserstatename;
	}

	public int getVideo() {
		return video;
	}

	public void setVideo(int video) {
		this.video = video;
	}

	@Override
	public String toString() {
		// Builds the text by string concatenation, so null fields appear as the word null. The
		// child reference is left out, so printing a family never calls into the child's own
		// toString.
		return "StudentManagerFamily [appPass=" + appPass + ", app_user="
				+ app_user + ", appnum=" + appnum + ", cf_idnumber="
				+ cf_idnumber + ", cf_img=" + cf_img + ", cf_mail=" + cf_mail
				+ ", cf_microInfo=" + cf_microInfo + ", cf_msgreceive="
				+ cf_msgreceive + ", cf_qq=" + cf_qq + ", cf_relationship="
				+ cf_relationship + ", cf_relationship_name="
				+ cf_relationship_name + ", cf_telephone=" + cf_telephone
				+ ", cf_unit=" + cf_unit + ", child_id=" + child_id
				+ ", child_name=" + child_name + ", ct_id=" + ct_id
				+ ", fm_id=" + fm_id + ", fm_name=" + fm_name + ", fm_sex="
				+ fm_sex + ", gc_name=" + gc_name + ", issms=" + issms
				+ ", parentappuserstatename=" + parentappuserstatename
				+ ", video=" + video + "]";
	}

}
