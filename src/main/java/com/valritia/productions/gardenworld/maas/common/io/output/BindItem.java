/*
 * A string-keyed map that tracks whether it has been changed. It starts with status Normal, either
 * empty or filled from a JSON object string, and the first put or remove moves it to Modify.
 */
package com.valritia.productions.gardenworld.maas.common.io.output;

import com.valritia.productions.gardenworld.maas.common.io.StatusType;
import com.valritia.productions.gardenworld.maas.utils.JsonUtil;

import java.util.Map;

public class BindItem extends java.util.HashMap<String,Object> {

	private static final long serialVersionUID = -944741892674060700L;

	public BindItem(){
		this.status = StatusType.Normal;
	}

	public BindItem(String strJson){
		this.putAll(JsonUtil.parseObject(strJson, Map.class));
		// The status is set after loading, so the item starts as Normal however putAll fills it.
		this.status = StatusType.Normal;
	}

	private StatusType status;
	/**
	 * @return the status
	 */
	public StatusType getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(StatusType status) {
		this.status = status;
	}

	//重写父类方法
	public Object put(String key, Object value)
	{
		// Only a Normal status moves to Modify; any other status set through setStatus is kept as
		// it is.
		if(this.status == StatusType.Normal){
			this.status = StatusType.Modify;
		}
		return super.put(key, value);
	}

	//重写父类方法
	public Object remove(Object key)
	{
		if(this.status == StatusType.Normal){
			this.status = StatusType.Modify;
		}
		return super.remove(key);
	}
	
	public String toJsonString(){
		return JsonUtil.toJSONString(this);
	}
}
