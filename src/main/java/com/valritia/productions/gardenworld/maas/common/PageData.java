/*
 * Holds the rows of one page of a query result in a single public field.
 */
package com.valritia.productions.gardenworld.maas.common;

/**
 * 分页查询结果
 */
public class PageData {
	public BindList PAGE_CONTENT;
}
