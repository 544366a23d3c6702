// Stand-in for the Tencent IM SDK (not served by any registry): a group member.
package com.tencent.imsdk;

public class TIMGroupMemberInfo {
}
