// Stand-in for the Tencent IM SDK (not served by any registry): the friendship settings part of the user config.
package com.tencent.imsdk;

public class TIMFriendshipSettings {
}
