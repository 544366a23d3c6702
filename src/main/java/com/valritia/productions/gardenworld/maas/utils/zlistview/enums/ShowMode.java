/*
 * Chooses how ZSwipeItem places its bottom layer while the surface moves.
 */
package com.valritia.productions.gardenworld.maas.utils.zlistview.enums;

/**
 * LayDown：下层不动，上层滑开露出它；PullOut：下层跟着上层一起被拉出来
 */
public enum ShowMode {
    LayDown, PullOut
}
