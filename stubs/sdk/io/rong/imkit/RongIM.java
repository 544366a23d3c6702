// Stand-in for the RongCloud IM SDK (not served by any registry): init, connect, listeners, user info cache, private chats and their messages, all kept in memory. Connect callbacks come later on the main looper.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();

    private static Context context;
    private static RongIMClient.ConnectionStatusListener connectionStatusListener;
    private static ConversationBehaviorListener conversationBehaviorListener;
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;

    private String currentUserId;
    private OnSendMessageListener sendMessageListener;
    private OnReceiveUnreadCountChangedListener unreadCountListener;
    private Conversation.ConversationType[] unreadCountTypes;
    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private final List<Conversation> conversations = new ArrayList<>();
    private final Map<String, List<Message>> messages = new HashMap<>();

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface OnSendMessageListener {
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
    }

    /** Why a send failed; the stand-in sends nothing, so it never reports one. */
    public enum SentMessageErrorCode {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        RongIM.context = context.getApplicationContext();
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    /** The user id is the token's part before the first '@' (the whole token when it has none). */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (context == null) {
            main.post(() -> callback.onError(RongIMClient.ErrorCode.NOT_INITIALIZED));
        } else if (TextUtils.isEmpty(token) || token.startsWith("@")) {
            main.post(callback::onTokenIncorrect);
        } else {
            final String userId = token.contains("@") ? token.substring(0, token.indexOf('@')) : token;
            INSTANCE.currentUserId = userId;
            main.post(() -> {
                if (connectionStatusListener != null) {
                    connectionStatusListener.onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING);
                    connectionStatusListener.onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
                }
                callback.onSuccess(userId);
            });
        }
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener, Conversation.ConversationType... types) {
        unreadCountListener = listener;
        unreadCountTypes = types;
    }

    public synchronized void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    /** Adds the private conversation (once) and opens it: rong://<package>/conversation/private?targetId=..&title=.. */
    public void startPrivateChat(Context context, String targetUserId, String title) {
        synchronized (this) {
            for (int i = 0; i < conversations.size(); i++) {
                if (conversations.get(i).getTargetId().equals(targetUserId)) {
                    conversations.remove(i);
                    break;
                }
            }
            conversations.add(0, new Conversation(Conversation.ConversationType.PRIVATE, targetUserId, title));
        }
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName())
                .appendQueryParameter("targetId", targetUserId)
                .appendQueryParameter("title", title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The private conversation's messages, oldest first (read by ConversationFragment). */
    public synchronized List<Message> getMessages(String targetId) {
        List<Message> list = messages.get(targetId);
        return list == null ? new ArrayList<Message>() : new ArrayList<>(list);
    }

    /**
     * Sends a message of ConversationFragment: the send listener's onSend may change or drop it (null);
     * it is kept in its private conversation, which moves to the top of the list, and onSent then
     * hears of it with no error.
     */
    public Message sendMessage(Message message) {
        OnSendMessageListener listener = sendMessageListener;
        if (listener != null && (message = listener.onSend(message)) == null) {
            return null;
        }
        synchronized (this) {
            String targetId = message.getTargetId();
            String title = targetId;
            for (int i = 0; i < conversations.size(); i++) {
                if (conversations.get(i).getTargetId().equals(targetId)) {
                    title = conversations.remove(i).getConversationTitle();
                    break;
                }
            }
            conversations.add(0, new Conversation(Conversation.ConversationType.PRIVATE, targetId, title));
            if (!messages.containsKey(targetId)) {
                messages.put(targetId, new ArrayList<Message>());
            }
            messages.get(targetId).add(message);
        }
        if (listener != null) {
            listener.onSent(message, null);
        }
        return message;
    }

    /** A tap on a message of ConversationFragment, passed to the behavior listener; true when it handled it. */
    public static boolean onMessageClick(Context context, View view, Message message) {
        return conversationBehaviorListener != null && conversationBehaviorListener.onMessageClick(context, view, message);
    }

    /** The conversations opened so far, latest first (read by ConversationListFragment). */
    public synchronized List<Conversation> getConversationList() {
        return new ArrayList<>(conversations);
    }

    /** A user's info: from the cache, else from the provider (cached when asked to), else null. */
    public synchronized UserInfo getUserInfo(String userId) {
        UserInfo info = userInfoCache.get(userId);
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(userId);
            if (info != null && cacheUserInfo) {
                userInfoCache.put(userId, info);
            }
        }
        return info;
    }
}
