/*
 * Client for the server's generic data service. Each call builds a form, adds the session id and
 * posts it to request, retrieve or save under PSSHOST/webservice/. The JSON reply is then parsed
 * as a WebserviceResponse. The RetrieveBindList, RetrieveQueryData and SaveData overloads fill in
 * defaults and lead into one SqlQuery-based retrieve and one list-based save. An empty HTTP reply
 * becomes an Exception with a retry message.
 */
package com.valritia.productions.gardenworld.maas.common;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用数据服务：按编号请求、按表查询和按表保存。
 * 每个方法同步等待服务器返回，只能在非主线程中调用；服务器返回 EXCEPTION 时抛出异常。
 */
public class Webservice {

	/**
	 * op is appended to this base, e.g. "save" gives PSSHOST + "/webservice/save".
	 */
	private static final String URL = Constants.PSSHOST + "/webservice/";

	/**
	 * 按编号请求，参数为 Map 等对象时转为 JSON，为字符串时原样发送。
	 */
	public static WebserviceResponse request(String ioId, Object params) throws Exception {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("ioid", ioId));
		// A String is sent as it is; anything else, null included since null is not a String, goes
		// through JsonUtil.
		form.add(new BasicNameValuePair("data", params instanceof String ? (String) params : JsonUtil.toJSONString(params)));
		return post("request", form);
	}

	public static BindList RetrieveBindList(String table) throws Exception {
		return RetrieveBindList(table, null, null);
	}

	public static BindList RetrieveBindList(String table, SqlConds conds) throws Exception {
		return RetrieveBindList(table, null, conds);
	}

	/**
	 * Gives the same result as RetrieveBindList(table, conds).
	 */
	public static BindList RetrieveBindList2(String table, SqlConds conds) throws Exception {
		return RetrieveBindList(table, null, conds);
	}

	public static BindList RetrieveBindList(String table, String columns, SqlConds conds) throws Exception {
		// Page 1, size 0 and no sorts, the same paging values SqlQuery starts with.
		return RetrieveBindList(query(table, columns, 1, 0, conds, null));
	}

	public static BindList RetrieveBindList(SqlQuery query) throws Exception {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("query", query.toJsonString()));
		return post("retrieve", form).getConcreteDataObject(BindList.class);
	}

	/**
	 * @return 第一行，没有数据时为 null
	 */
	public static BindItem RetrieveBindItem(String table, String columns, SqlConds conds) throws Exception {
		BindList list = RetrieveBindList(table, columns, conds);
		// Null is tested before isEmpty, so a missing list and an empty one both give null.
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public static PageData RetrieveQueryData(String table, String columns, int pageNum, int pageSize,
			SqlConds conds, SqlSorts sorts) throws Exception {
		return RetrieveQueryData(query(table, columns, pageNum, pageSize, conds, sorts));
	}

	public static PageData RetrieveQueryData(SqlQuery query) throws Exception {
		// Only PAGE_CONTENT is filled, from the same retrieve call RetrieveBindList makes.
		PageData data = new PageData();
		data.PAGE_CONTENT = RetrieveBindList(query);
		return data;
	}

	public static ReturnTableList SaveData(String table, BindItem item) throws Exception {
		// Empty mode and null field are the defaults every shorter overload passes on.
		return SaveData(table, "", null, item);
	}

	public static ReturnTableList SaveData(String table, String mode, BindItem item) throws Exception {
		return SaveData(table, mode, null, item);
	}

	public static ReturnTableList SaveData(String table, String mode, String field, BindItem item) throws Exception {
		// A single row is wrapped in a new list so every save takes one path.
		BindList list = new BindList();
		list.add(item);
		return SaveData(table, mode, field, list);
	}

	public static ReturnTableList SaveData(String table, BindList list) throws Exception {
		return SaveData(table, "", null, list);
	}

	public static ReturnTableList SaveData(String table, String mode, BindList list) throws Exception {
		return SaveData(table, mode, null, list);
	}

	/**
	 * 按每行的状态保存：New 新增，Modify 修改，Delete 删除，Normal 不提交。
	 *
	 * @return 服务器保存后的行
	 */
	public static ReturnTableList SaveData(String table, String mode, String field, BindList list) throws Exception {
		// list must be non-null. Each row becomes an OptRow and is kept only if its OT is set, so
		// fewer rows than the list may be posted.
		List<OptRow> rows = new ArrayList<OptRow>();
		for (int i = 0; i < list.size(); i++) {
			OptRow row = new OptRow(list.get(i));
			if (row.OT != null) {
				rows.add(row);
			}
		}
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("table", table));
		form.add(new BasicNameValuePair("mode", mode));
		// A null field is sent as an empty string, so the form always carries table, mode, field
		// and rows.
		form.add(new BasicNameValuePair("field", field == null ? "" : field));
		form.add(new BasicNameValuePair("rows", JsonUtil.toJSONString(rows)));
		return post("save", form).getConcreteDataObject(ReturnTableList.class);
	}

	private static SqlQuery query(String table, String columns, int pageNum, int pageSize, SqlConds conds, SqlSorts sorts) {
		SqlQuery query = new SqlQuery();
		query.setTable(table);
		if (!StringUtils.isEmpty(columns)) {
			query.addColumn(columns);
		}
		query.setPager(pageNum, pageSize);
		query.addCond(conds);
		query.addOrder(sorts);
		return query;
	}

	private static WebserviceResponse post(String op, List<NameValuePair> form) throws Exception {
		// Added here for every call, so callers never set s_id; the session id is read at send
		// time.
		form.add(new BasicNameValuePair("s_id", BaseApplication.getSessionId()));
		String content = HttpClientUtil.syncPost(URL + op, form);
		// An empty reply from syncPost counts as failure and becomes an exception instead of being
		// parsed.
		if (StringUtils.isEmpty(content)) {
			throw new Exception("请求失败，请稍后重试");
		}
		return JSON.parseObject(content, WebserviceResponse.class);
	}
}
