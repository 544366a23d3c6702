/*
 * Names the side of a swipe item that its bottom layer comes out from.
 */
package com.valritia.productions.gardenworld.maas.utils.zlistview.enums;

/**
 * 滑动条目从哪一边拉出下层的按钮
 */
public enum DragEdge {
    Left, Right
}
