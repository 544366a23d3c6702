/*
 * Wraps fastjson for converting between objects and JSON text. The parse helpers toObject,
 * toBindList and parseObject swallow errors and return null or an empty list. When a BindList is
 * produced, each element is copied through BindList.get, so the returned list holds BindItem
 * objects and not plain maps.
 */
package com.valritia.productions.gardenworld.maas.common;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * JSON 转换工具类
 */
public class JsonUtil {
	public static String toJSONString(Object obj) {
		return JSON.toJSONString(obj);
	}

	/**
	 * No exception handling here, unlike the other parse helpers; malformed JSON throws to the
	 * caller.
	 */
	public static Map<String, Object> toMap(String json) {
		return JSON.parseObject(json, Map.class);
	}

	public static Object toObject(String json) {
		Object o = null;
		try {
			o = JSON.parseObject(json);
		} catch (Exception e) {
			o = null;
		}
		return o;
	}

	/**
	 * Copying through tmpList.get(i) converts each plain map into a BindItem. Input "null" parses
	 * to null, size() throws, and the empty list is returned.
	 */
	public static BindList toBindList(String json) {
		BindList list = new BindList();
		try {
			BindList tmpList;
			tmpList = JSON.parseObject(json, BindList.class);
			for (int i = 0; i < tmpList.size(); i++) {
				list.add(tmpList.get(i));
			}
		} catch (Exception e) {

		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public static <T> T parseObject(String json, Class<T> clz) {
		T ret = null;
		try {
			ret = JSON.parseObject(json, clz);
			if (clz == BindList.class) {
				@SuppressWarnings("rawtypes")
				BindList tmpList = (BindList) ret;
				BindList list = new BindList();
				for (int i = 0; i < tmpList.size(); i++) {
					list.add(tmpList.get(i));
				}
				ret = (T) list;
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 取 JSON 对象（或其文字）中 key 的整数值
	 */
	public static Integer getErrorCode(Object json, String key) {
		// Reparses json.toString(), so it accepts a JSONObject or its text; errors are not caught
		// here.
		return JSON.parseObject(json.toString()).getInteger(key);
	}

	/**
	 * 取 JSON 对象（或其文字）中的错误信息 errorMsg
	 */
	public static String getErrorMessages(Object json) {
		return JSON.parseObject(json.toString()).getString("errorMsg");
	}
}
