// Stand-in for the RongCloud IM SDK (not served by any registry): lists the conversations RongIM has opened, by the other side's name; a tap opens the chat again.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class ConversationListFragment extends Fragment {
    private Uri uri;
    private ListView listView;

    /**
     * The URI is kept but never read, so every conversation is listed, unlike RongCloud's list,
     * which shows only the conversation types the URI names.
     */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        final List<Conversation> conversations = RongIM.getInstance().getConversationList();
        List<String> names = new ArrayList<>();
        for (Conversation conversation : conversations) {
            UserInfo info = RongIM.getInstance().getUserInfo(conversation.getTargetId());
            names.add(info != null && info.getName() != null ? info.getName() : conversation.getConversationTitle());
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Conversation conversation = conversations.get(position);
            RongIM.getInstance().startPrivateChat(getActivity(), conversation.getTargetId(), conversation.getConversationTitle());
        });
    }
}
