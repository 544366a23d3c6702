/*
 * Ordered key-value parameters: a list keeps keys in first-insertion order and a map holds the
 * values, so adding an existing key replaces its value without moving or duplicating the key.
 */
package com.valritia.productions.gardenworld.maas.log.upload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传时附带的普通参数，按加入顺序取出
 */
public class HttpParameters {

	private final List<String> keys = new ArrayList<String>();
	private final Map<String, Object> values = new HashMap<String, Object>();

	public void add(String key, Object value) {
		if (!values.containsKey(key)) {
			keys.add(key);
		}
		values.put(key, value);
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int index) {
		return keys.get(index);
	}

	public Object getValue(String key) {
		return values.get(key);
	}
}
