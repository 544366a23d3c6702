/*
 * Map-backed record for one cloud table row that keeps its unsaved changes in pendingOps. Before
 * an objectId exists, a puts each change at the top level of pendingOps; afterwards it puts them
 * under "$set". Related MeObjects are kept in relations and stored as pointer maps. save sends
 * pendingOps by POST or PUT, and SaveResponseHandler then clears pendingOps and applies the reply
 * through mergeFromServer.
 */
package com.obbelix.me;

import android.os.Parcel;
import android.os.Parcelable;

import com.a.a.e_2;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.StringEntity;

public class MeObject extends e_2 implements Parcelable {
	public static final Parcelable.Creator CREATOR = new MeObjectCreator();

	protected e_2 pendingOps = new e_2();
	protected Map relations = new HashMap();
	protected String className;
	protected String objectId;

	/**
	 * 构造函数，为对应云数据库表创建一个MeObject对象。
	 * 
	 * @see #createWithId(String, String)
	 * @param className
	 *            云数据库表名
	 */
	public MeObject(String className) {
		this.className = className;
		// Set through super.a rather than the override, so neither timestamp enters pendingOps;
		// updateAt starts equal to createAt.
		super.a("createAt", new Date(System.currentTimeMillis()));
		super.a("updateAt", super.get("createAt"));
	}

	/**
	 * 根据类名和对象Id初始化一个数据库对象MeObject。
	 * 
	 * @param className
	 *            MeObject的类名。
	 * @param objectId
	 *            MeObject的Id值。
	 * @return MeObject
	 */
	public static MeObject createWithId(String className, String objectId) {
		MeObject meObject = new MeObject(className);
		// setObjectId also bypasses the override, so the id is not a pending change, but every
		// later a call goes under "$set".
		meObject.setObjectId(objectId);
		return meObject;
	}

	public static Date parseDate(String serverDate, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		try {
			return format.parse(serverDate);
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	public Object a(String key, Object value) {
		// The "$set" map is created once, on the first change after an id is known, and reused
		// afterwards.
		if (objectId != null && !pendingOps.containsKey("$set"))
			pendingOps.a("$set", new e_2());

		if (value instanceof MeObject) {
			// 关联对象以指针形式保存
			relations.put(key, value);

			e_2 json = new e_2();
			json.a("_type", "pointer");
			json.a("_class", ((MeObject) value).className);

			if (((MeObject) value).objectId != null)
				json.a("_id", ((MeObject) value).objectId);

			super.a(key, json);

			// The pointer carries the related object's own pending changes, so they are sent
			// nested in this object's request.
			json.a("_content", ((MeObject) value).pendingOps);

			e_2 op = objectId == null ? pendingOps : pendingOps.c("$set");
			op.a(key, json);
		} else {
			super.a(key, value);
			e_2 op = objectId == null ? pendingOps : pendingOps.c("$set");
			op.a(key, value);
		}

		return this;
	}

	protected void mergeFromServer(e_2 json) {
		if (json.containsKey("_id"))
			objectId = json.e("_id");

		for (Map.Entry entry : (Set<Map.Entry>) json.entrySet()) {
			String key = (String) entry.getKey();
			Object value;

			if ((key.equals("createAt") || key.equals("updateAt"))
					&& entry.getValue() instanceof String) {
				String date = (String) entry.getValue();
				int dot = date.lastIndexOf('.');
				// Keeps at most three fraction digits for the SSS pattern: a value ending in
				// .123456 becomes .123, while .12 or a value with no dot is left alone. A parse
				// failure stores null.
				if (dot >= 0 && date.length() - dot > 4)
					date = date.substring(0, dot + 4);
				value = parseDate(date, "yyyy-MM-dd HH:mm:ss.SSS");
				super.a(key, value);
				continue;
			}

			// For a key already related locally, the related object's pending changes are dropped
			// and replaced by the reply's nested _content, and the local pointer gets the new id
			// if it had none. Other values go through super.a, so merging never adds to
			// pendingOps.
			if (relations.containsKey(key)) {
				MeObject relation = getRelatedObject(key);
				relation.pendingOps.clear();
				relation.mergeFromServer(json.c(key).c("_content"));
				if (!c(key).containsKey("_id"))
					c(key).a("_id", relation.objectId);
			} else {
				if (entry.getValue() instanceof e_2) {
					e_2 eValue = (e_2) entry.getValue();
					if (eValue.containsKey("_type")
							&& "pointer".equals(eValue.e("_type"))
							&& eValue.containsKey("_id")) {
						// With nested content, the related object is built from that content;
						// otherwise only its class and _id are kept.
						MeObject relation = eValue.containsKey("_content") ? new MeObject(
								eValue.e("_class")) : MeObject.createWithId(
								eValue.e("_class"), eValue.e("_id"));
						if (eValue.containsKey("_content"))
							relation.mergeFromServer(eValue.c("_content"));
						relations.put(key, relation);
						super.a(key, eValue);
						c(key).a("_id", eValue.e("_id"));
						continue;
					}
				}
				value = entry.getValue();
				super.a(key, value);
			}
		}
	}

	public void save(final SaveCallback saveCallback) {
		SaveResponseHandler mRspHandler = new SaveResponseHandler(this, saveCallback);
		StringEntity se;
		try {
			// The body is the string pendingOps.a() returns; on an encoding failure the callback
			// gets ENCODING_ERROR and nothing is sent.
			se = new StringEntity(pendingOps.a(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			if (saveCallback != null)
				saveCallback.onError(MeError.ENCODING_ERROR);
			return;
		}
		// With an id the request is a PUT to classes/className/objectId; otherwise it is a POST to
		// classes/className.
		if (objectId != null) {
			String path = MeClient.getClassesUrl() + className + "/"
					+ objectId;
			MeClient.put(path, se, mRspHandler);
		} else
			MeClient.post(MeClient.getClassesUrl() + className, se, mRspHandler);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 通过这个方法来设置数据对象的objectId。
	 * 
	 * @param objectId
	 *            设置数据对象的objectId
	 */
	public void setObjectId(String objectId) {
		super.a("_id", objectId);
		this.objectId = objectId;
	}

	/**
	 * 返回数据表中某个关联对象。
	 * 
	 * @param key
	 *            关联对象所在字段的值名。
	 * @return MeObject key字段上关联的对象。
	 */
	public MeObject getRelatedObject(String key) {
		if (relations.containsKey(key))
			return (MeObject) relations.get(key);
		else
			return null;
	}

	@Override
	public String toString() {
		e_2 json = new e_2();
		for (Map.Entry entry : (Set<Map.Entry>) entrySet()) {
			String key = (String) entry.getKey();
			Object value = entry.getValue();
			if (value instanceof Date)
				json.a(key, new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss.SSSSSS").format((Date) value));
			else {
				if (relations.containsKey(key)) {
					MeObject relation = getRelatedObject(key);
					e_2 ext = new e_2();
					ext.a("_type", "pointer");
					ext.a("_class", relation.className);
					// Related objects are rendered recursively, their own toString text nested as
					// the _content value.
					ext.a("_content", relation.toString());
					value = ext;
				}
				json.a(key, value);
			}
		}

		return json.a();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Written in this order, so reading must follow the same order; relations are not written.
		out.writeString(className);
		out.writeString(objectId);
		out.writeMap(this);
		out.writeMap(pendingOps);
	}

}
