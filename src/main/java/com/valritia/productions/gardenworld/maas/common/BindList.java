package com.valritia.productions.gardenworld.maas.common;

import java.util.ArrayList;
import java.util.Map;

/**
 * BindList 也为公用的ArryList 
 */
public class BindList extends ArrayList<BindItem>{

	private static final long serialVersionUID = -5456308575485069130L;

	public BindList(){
		
	}

	@Override
	public BindItem get(int position) {
		BindItem ret = null;
		// JSON parsing can fill the list with plain maps. Those are copied into a new BindItem on
		// the first get, and the copy then takes the map's place in the list.
		Map<String, Object> map = super.get(position);
		if(map instanceof BindItem){
			ret = (BindItem)map;
		}else {
			ret = new BindItem();
			ret.putAll(map);
			// This is set after putAll, because the copying may already have marked the item as
			// Modify.
			ret.setStatus(StatusType.Normal);
			super.set(position, ret);
		}
		return ret;
	}
	
	public String toJsonString(){
		return JsonUtil.toJSONString(this);
	}
	
}
