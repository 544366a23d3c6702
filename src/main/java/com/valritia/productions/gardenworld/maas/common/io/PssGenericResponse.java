/*
 * Holds a data type and a JSON text payload, and turns the text into an object on demand with
 * fastjson; the setters fill the fields, and getConcreteDataObject parses dataContent afresh on
 * every call.
 */
package com.valritia.productions.gardenworld.maas.common.io;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.io.Serializable;

/**
 * 通用数据对象容器。
 */
public class PssGenericResponse implements Serializable {
	private static final long serialVersionUID = -3021968665619391877L;
	private Object concreteDataObject;
	
	protected GenericIoDataType dataType;

	private String dataContent;

	public void setConcreteDataObject(Object concreteDataObject) {
		this.concreteDataObject = concreteDataObject;
	}

	public GenericIoDataType getDataType() {
		return dataType;
	}

	public void setDataType(GenericIoDataType dataType) {
		this.dataType = dataType;
	}

	/**
	 * 解析JSON数据。
	 * 
	 * @return 返回具体类型对象。
	 */
	public Object getConcreteDataObject(){
		// When StringUtils.isEmpty reports dataContent empty, the result is null; any value stored
		// through setConcreteDataObject is overwritten here on each call.
		if(StringUtils.isEmpty(dataContent)){			
			this.concreteDataObject = null;
		}
		else{
			this.concreteDataObject = JSON.parse(dataContent);
		}
		
		return this.concreteDataObject;
	}

	public String getDataContent() {
		return dataContent;
	}

	public void setDataContent(String dataContent) {
		this.dataContent = dataContent;
	}
}
