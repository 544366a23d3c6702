/*
 * List of query conditions, each a map with keys F (field), O (operator), V (value) and L (link to
 * the previous condition), turned into JSON for the server.
 */
package com.valritia.productions.gardenworld.maas.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 查询条件：每个条件为 字段 运算符 值，条件之间默认为 and
 */
public class SqlConds extends ArrayList<Map<String, Object>> {

	private static final long serialVersionUID = 2290541541730851853L;

	public void add(String field, Object value) {
		// With no operator given, the condition means equality.
		add(field, "=", value, null);
	}

	public void add(String field, String operator, Object value) {
		add(field, operator, value, null);
	}

	/**
	 * @param logic 与前一条件的连接：null 或 "and" 为并且，"or" 为或者
	 */
	public void add(String field, String operator, Object value, String logic) {
		Map<String, Object> cond = new HashMap<String, Object>();
		cond.put("F", field);
		cond.put("O", operator);
		cond.put("V", value);
		// A null logic is stored as "and", so every condition carries an explicit link.
		cond.put("L", logic == null ? "and" : logic);
		add(cond);
	}

	public String toJsonString() {
		return JsonUtil.toJSONString(this);
	}
}
