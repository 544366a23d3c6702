// Stand-in for the Tencent IM presentation layer's message event (not served by any registry): collects the new messages TIMManager reports until clear().
package com.tencent.qcloud.presentation.event;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;

import java.util.ArrayList;
import java.util.List;

public class MessageEvent implements TIMMessageListener {
    private static MessageEvent instance;

    private final List<TIMMessage> messages = new ArrayList<>();

    private MessageEvent() {
        TIMManager.getInstance().addMessageListener(this);
    }

    public static synchronized MessageEvent getInstance() {
        if (instance == null) {
            instance = new MessageEvent();
        }
        return instance;
    }

    @Override
    public synchronized boolean onNewMessages(List<TIMMessage> msgs) {
        messages.addAll(msgs);
        return false;
    }

    public synchronized void clear() {
        messages.clear();
    }
}
