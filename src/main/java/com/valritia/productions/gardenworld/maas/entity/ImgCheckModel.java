/*
 * Pairs an image url and absolutePath with an isChecked flag in public fields. The constructor
 * overwrites every initializer, so those defaults never survive.
 */
package com.valritia.productions.gardenworld.maas.entity;

public class ImgCheckModel {
    public  String url=null;
    public String absolutePath=null;
    public boolean isChecked=false;

    public ImgCheckModel(String url,String absolutePath,boolean isChecked) {
        this.url = url;
        this.isChecked=isChecked;
        this.absolutePath=absolutePath;
    }
}
