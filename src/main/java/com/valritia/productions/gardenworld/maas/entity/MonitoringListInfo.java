/*
 * Public static lists shared across the process; both stay null until some code assigns them.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.util.List;
import java.util.Map;

public class MonitoringListInfo{

	public static List<Object> obj;
	public static List<Map<String, Object>> datas;

}
