/*
 * Callback through which DateWindow delivers one picked date or one cancel.
 */
package com.valritia.productions.gardenworld.maas.Datepicker;

/**
 * DateWindow 的回调：选中的日期（月份从 1 开始），或取消。
 */
public interface IPickDate {
	void onPickDate(int year, int month, int day);

	void onCancelPickDate();
}
