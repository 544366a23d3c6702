package com.valritia.productions.gardenworld.maas.common;

/**
 * 数据状态：Normal 未变化，New 新增，Modify 修改，Delete 删除
 */
public enum StatusType {
	Normal, New, Modify, Delete
}
