/*
 * A BindList type for save results, adding only a serial version id.
 */
package com.valritia.productions.gardenworld.maas.common;

/**
 * 保存后服务器返回的行
 */
public class ReturnTableList extends BindList {

	private static final long serialVersionUID = 7316180939420457186L;
}
