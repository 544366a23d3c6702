/*
 * Holds one global mutable flag, DEBUG, which is false until assigned.
 */
package com.valritia.productions.gardenworld.maas.log.utils;

/**
 * 常量类
 *
 */
public class Constants {

    public static boolean DEBUG;
}
