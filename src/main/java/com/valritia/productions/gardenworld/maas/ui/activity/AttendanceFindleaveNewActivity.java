/*
 * Declares an empty class with no fields, methods or declared supertype.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

public class AttendanceFindleaveNewActivity {}
