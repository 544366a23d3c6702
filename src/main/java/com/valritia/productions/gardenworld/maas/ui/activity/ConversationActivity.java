/*
 * Shows a RongIM conversation screen, titled from the "title" query parameter of the launching
 * intent's data URI. While the screen exists, it is both the conversation behaviour listener and
 * the send-message listener. onCreate registers both listeners and onDestroy clears them, so
 * callbacks stop reaching a finished activity. Every callback returns false, which leaves the
 * event to the library's default handling. The one exception is a click on an image message, which
 * shows a toast and is marked as handled.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RichContentMessage;

public class ConversationActivity extends FragmentActivity implements RongIM.ConversationBehaviorListener, RongIM.OnSendMessageListener {


    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // Precondition: the launching intent carries a data URI, and getQueryParameter yields null
        // when "title" is missing from it.
        String title = getIntent().getData().getQueryParameter("title");
        tvTitle.setText(title);

        // The behaviour listener is set statically and the send listener on the instance;
        // onDestroy clears them in the same pairing.
        RongIM.setConversationBehaviorListener(this);

        RongIM.getInstance().setSendMessageListener(this);
    }

    @Override
    protected void onDestroy() {
        // Both listeners are cleared before super.onDestroy, so the library keeps no reference to
        // this activity once it is gone.
        RongIM.setConversationBehaviorListener(null);
        RongIM.getInstance().setSendMessageListener(null);
        super.onDestroy();
    }

    public void onBackBtn(View view)
    {
        finish();
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        // Returning false leaves the click to the library's default action; only an ImageMessage
        // returns true, marking the click as handled after the toast.
        if (message.getContent() instanceof LocationMessage) {
            return false;
        }else if(message.getContent() instanceof RichContentMessage) {
            return false;
        }else if(message.getContent() instanceof ImageMessage){
            // 图片放大尚不支持，仅提示
            CommonTools.showShortToast(ConversationActivity.this,R.string.supportamplificationSubsequentdevelopment);
            return true;
        }else if (message.getContent() instanceof PublicServiceMultiRichContentMessage){
            return false;
        }
        else if(message.getContent() instanceof PublicServiceRichContentMessage){
            return false;
        }

        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s) {

        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public Message onSend(Message message) {
        // Returning the same message lets it be sent unchanged.
        return message;
    }

    @Override
    public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
        // A non-null error code means the send failed, so a failure toast is shown; both paths
        // return false.
        if(sentMessageErrorCode!=null)
        {
            CommonTools.showShortToast(ConversationActivity.this,R.string.failinsend);
            return false;
        }
        return false;
    }
}
