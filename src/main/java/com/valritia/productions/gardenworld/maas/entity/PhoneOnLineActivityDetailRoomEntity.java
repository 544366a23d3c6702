package com.valritia.productions.gardenworld.maas.entity;

/**
 * 直播详情里的直播间，字段与直播间列表的一行相同
 */
public class PhoneOnLineActivityDetailRoomEntity extends PhoneOnlineRoom {
}
