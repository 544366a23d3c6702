/*
 * Holds one account statistics row as three strings for display.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 开户统计的一行：学生、家长和家长账号的登录次数。
 */
public class StatisticsClassInfo {
	private String childname;
	private String name;
	/**
	 * Login count as text; parse it before summing, since "12" + "3" joins to "123" rather than
	 * giving 15.
	 */
	private String count;

	public String getChildname() {
		return childname;
	}

	public void setChildname(String childname) {
		this.childname = childname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
