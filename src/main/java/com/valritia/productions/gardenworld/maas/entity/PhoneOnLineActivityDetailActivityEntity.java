package com.valritia.productions.gardenworld.maas.entity;

/**
 * 直播详情里的直播，字段与直播列表的一行相同
 */
public class PhoneOnLineActivityDetailActivityEntity extends PhoneOnLineActivityListActivitysEntity {
}
