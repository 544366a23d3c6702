package com.valritia.productions.gardenworld.maas.common.io;

/**
 * 服务器返回的数据类型：JSON 数据，或 EXCEPTION 错误信息
 */
public enum GenericIoDataType {
	JSON, EXCEPTION
}
