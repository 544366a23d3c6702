// Stand-in for the Tencent IM SDK (not served by any registry): a friend request change.
package com.tencent.imsdk;

public class TIMSNSChangeInfo {
}
