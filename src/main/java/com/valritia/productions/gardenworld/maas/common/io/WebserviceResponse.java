/*
 * Extends the JSON response container for payloads that arrive Base64-encoded under the JSON keys
 * DATA_TYPE and DATA_CONTENT. Every reader decodes dataContent with Base64Util. The typed, list
 * and text readers also check dataType: on EXCEPTION they parse the decoded text as a map and
 * throw its MESSAGE instead of returning data. The list reader goes through the text reader, so it
 * follows the same rule.
 */
package com.valritia.productions.gardenworld.maas.common.io;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.valritia.productions.gardenworld.maas.common.Base64Util;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 通用数据对象容器。
 */
public class WebserviceResponse extends PssGenericResponse implements Serializable {
	private static final long serialVersionUID = -4313107994226457678L;
	/**
	 * These fields hide the superclass fields of the same names, and the overriding accessors
	 * below read and write only these copies.
	 */
	private Object concreteDataObject;
	/**
	 * With fastjson, these fields map to the JSON keys DATA_TYPE and DATA_CONTENT.
	 */
	@JSONField(name="DATA_TYPE")
	protected GenericIoDataType dataType;
	@JSONField(name="DATA_CONTENT")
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
	 * 解析Base64编码的JSON数据。
	 * 
	 * @return 返回具体类型对象。
	 */
	public Object getConcreteDataObject(){
		if(StringUtils.isEmpty(dataContent)){			
			this.concreteDataObject = null;
		}
		else{
			// This untyped reader skips the EXCEPTION check, so an error payload comes back as
			// parsed JSON.
			return JSON.parse(Base64Util.decode(dataContent));
		}
		
		return null;
	}
	
	/**
	 * 根据所给的具体数据类型。解析JSON数据。
	 * 
	 * @return 返回具体类型对象。
	 */
	@SuppressWarnings({ "unchecked" })
	public <T> T getConcreteDataObject(Class<T> typeClazz) throws Exception{
		if(StringUtils.isEmpty(dataContent)){			
			this.concreteDataObject = null;
		}
		else{
			String strApply = Base64Util.decode(dataContent);
			if(GenericIoDataType.EXCEPTION == this.dataType){
				Map<String, Object> messageObj = JSON.parseObject(strApply, Map.class);
				String strMessage = "";
				if(messageObj.containsKey("MESSAGE")){
					strMessage = (String) messageObj.get("MESSAGE");
				}
				// If the MESSAGE key is missing, the exception carries empty text.
				throw new Exception(strMessage);
			}
			return JSON.parseObject(strApply,typeClazz);
		}
		
		return null;
	}

	/**
	 * 根据所给的具体数据类型，解析JSON数组。
	 *
	 * @return 返回具体类型对象的列表。
	 */
	public <T> List<T> getConcreteArrayDataObject(Class<T> typeClazz) throws Exception{
		String strApply = getConcreteOtherDataObject();
		// Empty content yields null rather than an empty list.
		return strApply == null ? null : JSON.parseArray(strApply, typeClazz);
	}

	/**
	 * 解析Base64编码的文本数据。
	 *
	 * @return 返回解码后的文本。
	 */
	public String getConcreteOtherDataObject() throws Exception{
		if(StringUtils.isEmpty(dataContent)){
			return null;
		}
		String strApply = Base64Util.decode(dataContent);
		if(GenericIoDataType.EXCEPTION == this.dataType){
			// Unlike the typed reader, a missing MESSAGE key gives the text "null" here, because
			// String.valueOf turns the null lookup into that string.
			throw new Exception(String.valueOf(JSON.parseObject(strApply, Map.class).get("MESSAGE")));
		}
		return strApply;
	}

	public String getDataContent() {
		return dataContent;
	}

	public void setDataContent(String dataContent) {
		this.dataContent = dataContent;
	}
}
