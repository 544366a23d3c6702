/*
 * Pulls the resultStatus value out of a raw payment result string by splitting on semicolons and
 * taking the text between that part's braces.
 */
package com.valritia.productions.gardenworld.maas.pay;

/**
 * 支付宝支付结果，形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

	private String resultStatus;

	public PayResult(String rawResult) {
		// Null input leaves the status null.
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = part.substring(part.indexOf("={") + 2, part.lastIndexOf("}"));
			}
		}
	}

	/** 9000 成功，8000 确认中，其他为失败 */
	public String getResultStatus() {
		return resultStatus;
	}
}
