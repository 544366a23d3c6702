/*
 * Packs a changed BindItem as OT, its status name, and RD, the item itself; a null or Normal item
 * leaves both fields null.
 */
package com.valritia.productions.gardenworld.maas.common;

import java.util.HashMap;

public class OptRow {
	public String OT;
	public HashMap<String, Object> RD;
	
	public OptRow(BindItem bindItem){
		if(bindItem != null && bindItem.getStatus() != StatusType.Normal){
			this.OT = bindItem.getStatus().toString();
			this.RD = bindItem;
		}
	}
}
