/*
 * Keeps a map of values for UI binding together with a status that records whether it changed.
 * Each put or remove turns Normal into Modify, while other statuses are kept. Both constructors
 * end in Normal, so loading the initial content does not count as a change.
 */
package com.valritia.productions.gardenworld.maas.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 实体类Javabean，用于ui绑定使用，重写公用的hash结构，存放数据变化状态状态
 *代替实体类Bean操作，只需实现 status 状态即可知道数据状态
 */
public class BindItem extends HashMap<String, Object>{

	private static final long serialVersionUID = -944741892674060700L;
	private StatusType status;
	
	public BindItem(){
		this.status = StatusType.Normal;
	}
	
	public BindItem(String json){
		this.putAll(JsonUtil.parseObject(json, Map.class));
		// Set after putAll, so the item starts as Normal however putAll stores the entries.
		this.status = StatusType.Normal;
	}
	
	public StatusType getStatus() {
		return status;
	}
	public void setStatus(StatusType status) {
		this.status = status;
	}
	
	@Override
	public Object put(String key, Object value) {
		// Only Normal is promoted; a status set from outside, other than Normal, survives later
		// edits.
		if(this.status == StatusType.Normal){
			this.status = StatusType.Modify;
		}
		return super.put(key, value);
	}

	@Override
	public Object remove(Object arg0) {
		if(this.status == StatusType.Normal){
			this.status = StatusType.Modify;
		}
		return super.remove(arg0);
	}
	
	public String toJsonString(){
		return JsonUtil.toJSONString(this);
	}
	
	
	
	
}
