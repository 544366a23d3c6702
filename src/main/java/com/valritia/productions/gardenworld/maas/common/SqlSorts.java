/*
 * List of sort keys, each a map with F (field) and D (direction), kept in the order added and
 * turned into JSON for the server.
 */
package com.valritia.productions.gardenworld.maas.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 排序：按加入顺序依次排序
 */
public class SqlSorts extends ArrayList<Map<String, Object>> {

	private static final long serialVersionUID = -2838296003587420271L;

	public void addAsc(String field) {
		addSort(field, "asc");
	}

	public void addDesc(String field) {
		addSort(field, "desc");
	}

	/** direction 为 "asc" 或 "desc" */
	public void add(String field, String direction) {
		addSort(field, direction);
	}

	/**
	 * The direction string goes unchanged into the D key.
	 */
	private void addSort(String field, String direction) {
		Map<String, Object> sort = new HashMap<String, Object>();
		sort.put("F", field);
		sort.put("D", direction);
		add(sort);
	}

	public String toJsonString() {
		return JsonUtil.toJSONString(this);
	}
}
