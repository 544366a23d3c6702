// Stand-in for the Tencent IM SDK (not served by any registry): how group messages are received.
package com.tencent.imsdk;

public enum TIMGroupReceiveMessageOpt {
    ReceiveAndNotify
}
