package com.valritia.productions.gardenworld.maas.entity;

/**
 * 成长档案的一个学期（GrowthArchivesEntity 的 semester 列表项）
 */
public class GrowthArchivesEntityTwo {
}
