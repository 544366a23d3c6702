// Stand-in for the RongCloud IM SDK (not served by any registry): the conversation window of the activity's rong://…/conversation/private?targetId=.. URI: the messages RongIM holds for it, an input and a send button; sends go through RongIM's send listener, taps to its behavior listener.
package io.rong.imkit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class ConversationFragment extends Fragment {
    private ListView listView;
    private List<Message> messages = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(getActivity());
        listView.setId(android.R.id.list);
        listView.setOnItemClickListener((parent, view, position, id) ->
                RongIM.onMessageClick(getActivity(), view, messages.get(position)));
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(getActivity());
        final EditText input = new EditText(getActivity());
        input.setId(android.R.id.edit);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setId(android.R.id.button1);
        send.setText("发送");
        send.setOnClickListener(v -> {
            String text = input.getText().toString();
            if (!TextUtils.isEmpty(text.trim())) {
                RongIM.getInstance().sendMessage(Message.obtain(targetId(), TextMessage.obtain(text)));
                input.setText("");
                show();
            }
        });
        bar.addView(send);
        root.addView(bar);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        show();
    }

    private String targetId() {
        return getActivity().getIntent().getData().getQueryParameter("targetId");
    }

    private void show() {
        messages = RongIM.getInstance().getMessages(targetId());
        List<String> texts = new ArrayList<>();
        for (Message message : messages) {
            // Only text content is shown, and any other kind of message becomes an empty row,
            // unlike RongCloud's conversation view, which also draws images, locations and rich
            // content.
            texts.add(message.getContent() instanceof TextMessage ? ((TextMessage) message.getContent()).getContent() : "");
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, texts));
    }
}
