/*
 * Holds one student's id, name and card numbers as strings.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * doc_child 的一行：学生和他的卡号（多张卡以逗号分隔）。
 */
public class TheCardManagerInfo {
	private String child_id;
	private String child_name;
	/**
	 * Check for null or empty, then split on commas to get single cards: "A1,B2" gives two.
	 */
	private String cards;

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

	public String getCards() {
		return cards;
	}

	public void setCards(String cards) {
		this.cards = cards;
	}
}
