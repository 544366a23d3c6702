// Stand-in for the Tencent IM SDK (not served by any registry): a friend group.
package com.tencent.imsdk.ext.sns;

public class TIMFriendGroup {
}
