/*
 * A map that becomes the JSON query sent to the server, under the keys table, columns, conds,
 * sorts, pageNum and pageSize.
 */
package com.valritia.productions.gardenworld.maas.common;

import java.util.HashMap;

/**
 * 查询：表、列、条件、排序和分页（每页行数为 0 时取全部）
 */
public class SqlQuery extends HashMap<String, Object> {

	private static final long serialVersionUID = 6069442592545838727L;

	/**
	 * Starts at page 1, size 0, with empty condition and sort lists, so addCond and addOrder can
	 * append without null checks.
	 */
	public SqlQuery() {
		put("conds", new SqlConds());
		put("sorts", new SqlSorts());
		put("pageNum", 1);
		put("pageSize", 0);
	}

	public void setTable(String table) {
		put("table", table);
	}

	/** 列名以逗号分隔，不设置时取全部列 */
	public void addColumn(String columns) {
		put("columns", columns);
	}

	public void addCond(SqlConds conds) {
		// A null argument leaves the list as it was; conditions are appended, never replaced.
		if (conds != null) {
			((SqlConds) get("conds")).addAll(conds);
		}
	}

	public void addOrder(SqlSorts sorts) {
		if (sorts != null) {
			((SqlSorts) get("sorts")).addAll(sorts);
		}
	}

	public void setPager(int pageNum, int pageSize) {
		put("pageNum", pageNum);
		put("pageSize", pageSize);
	}

	public String toJsonString() {
		return JsonUtil.toJSONString(this);
	}
}
