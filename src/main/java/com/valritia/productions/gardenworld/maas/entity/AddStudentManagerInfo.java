/*
 * Holds smp_id, smp_name and smp_expandvalue as Strings, each read and written through a getter
 * and setter of the same name.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * pub_simplenumber 中 tag 为 qygx 的一行：家长与学生的关系（名称、编号，扩展值为家长性别）。
 */
public class AddStudentManagerInfo {
	private String smp_id;
	private String smp_name;
	private String smp_expandvalue;

	public String getSmp_id() {
		return smp_id;
	}

	public void setSmp_id(String smp_id) {
		this.smp_id = smp_id;
	}

	public String getSmp_name() {
		return smp_name;
	}

	public void setSmp_name(String smp_name) {
		this.smp_name = smp_name;
	}

	public String getSmp_expandvalue() {
		return smp_expandvalue;
	}

	public void setSmp_expandvalue(String smp_expandvalue) {
		this.smp_expandvalue = smp_expandvalue;
	}
}
