package com.valritia.productions.gardenworld.maas.common.io.output;

import com.valritia.productions.gardenworld.maas.common.io.StatusType;
import com.valritia.productions.gardenworld.maas.utils.JsonUtil;

import java.util.Map;

public class BindList extends java.util.ArrayList<BindItem> {
	
	private static final long serialVersionUID = -5456308575485069130L;

	@SuppressWarnings({ "unchecked" })
	//重写父类方法
	public BindItem get(int index){
		// Elements can be plain maps despite the element type. These are copied into a new item
		// marked Normal on the first get, and the copy then takes the map's place in the list.
		BindItem item; 
		Map<String ,Object> cur = (Map<String, Object>) super.get(index);
		if(cur instanceof BindItem){
			item = (BindItem)cur;
		}else{
			item = new BindItem();
			item.putAll(cur);
			item.setStatus(StatusType.Normal);
			super.set(index, item);
		}
		return item;
	}
	
	public String toJsonString(){
		return JsonUtil.toJSONString(this);
	}

}
