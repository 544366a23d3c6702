/*
 * Holds a single card id string, null until setCardid runs.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * pub_card 的一行：学生的一张考勤卡。
 */
public class RecordActivityEntity {
	private String cardid;

	public String getCardid() {
		return cardid;
	}

	public void setCardid(String cardid) {
		this.cardid = cardid;
	}
}
