/*
 * Pairs a class id with its display name; both stay null until their setters run, and nothing
 * checks them.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * GradeClass 的一行：转班时可选的班级。
 */
public class ModifyClassInfo {
	private String gc_id;
	private String gc_name;

	public String getGc_id() {
		return gc_id;
	}

	public void setGc_id(String gc_id) {
		this.gc_id = gc_id;
	}

	public String getGc_name() {
		return gc_name;
	}

	public void setGc_name(String gc_name) {
		this.gc_name = gc_name;
	}
}
