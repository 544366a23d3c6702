// Stand-in for the Tencent IM SDK (not served by any registry): a message (the app only receives lists of them).
package com.tencent.imsdk;

public class TIMMessage {
}
