/*
 * Public static fields shared across the whole process; readers see the last write, or null and
 * false before any write.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.util.List;

public class FragmentOneInfo {
	public  static  List<String> res;
	public  static  String title;
	public  static String content;
	public static boolean flag;
	public static String audioRes;
}
