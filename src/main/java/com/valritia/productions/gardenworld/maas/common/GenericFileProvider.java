/*
 * An empty subclass of the support library's FileProvider; all behaviour is inherited unchanged.
 */
package com.valritia.productions.gardenworld.maas.common;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
