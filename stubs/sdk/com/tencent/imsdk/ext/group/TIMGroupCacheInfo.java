// Stand-in for the Tencent IM SDK (not served by any registry): cached info of a group.
package com.tencent.imsdk.ext.group;

public class TIMGroupCacheInfo {
}
