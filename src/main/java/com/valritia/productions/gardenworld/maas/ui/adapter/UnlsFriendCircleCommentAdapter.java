/*
 * Binds the comment list of one friend-circle post to rows that each hold a single button, and
 * lets the user reply inline to a comment. Each row's text is built with a marker string around
 * the names, tinted with colour spans and then stripped of the markers. Tapping a row opens the
 * activity's shared input bar and rebinds its send and cancel buttons to that row's position.
 * Sending inserts the reply into the shared list right below the target comment before posting it,
 * and a failed post takes that unsaved entry back out.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.FriendCircleCommentEntity;
import com.valritia.productions.gardenworld.maas.entity.FriendCircleEntity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 评论适配器
 *
 */
public class UnlsFriendCircleCommentAdapter extends BaseAdapter {
	/**
	 * Row layout inflated for each new row; its btnComment view carries all of the row's text.
	 */
	private int resource = R.layout.list_item_friendcircle_comment;
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Shared, mutable comment list: getView reads it by position, the send handler inserts into it
	 * and the failure callback removes from it, so each change must be followed by
	 * notifyDataSetChanged.
	 */
	private List<FriendCircleCommentEntity> commontes;
	private FriendCircleEntity friendCircleEntity;
	private BaseActivity activity;
	/**
	 * accid blocks replying to one's own comment, and together with userNickname it stamps the
	 * locally built reply; sessionId is sent as s_id with the reply post.
	 */
	private String userNickname;
	private String sessionId,accid;
	public UnlsFriendCircleCommentAdapter(Context context,
			BaseActivity activity, List<FriendCircleCommentEntity> commontes,
			FriendCircleEntity friendCircleEntity, String userNickname,
			String sessionId,String accid) {
		this.commontes = commontes;
		this.context = context;
		this.activity = activity;
		this.friendCircleEntity = friendCircleEntity;
		this.userNickname = userNickname;
		this.sessionId = sessionId;
		this.accid=accid;
	}

	/**
	 * Stored as the tag of each inflated row so a recycled row can reach its button without
	 * another lookup.
	 */
	public static class ViewHolder {
		Button btnComment;
	}

	@Override
	public int getCount() {
		return this.commontes.size();
	}

	@Override
	public Object getItem(int i) {
		return 0;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = new ViewHolder();
		layoutInflater = LayoutInflater.from(context);
		// Only a fresh inflation looks up the button; a recycled view already carries its holder
		// as its tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(this.resource, null);
			holder.btnComment = (Button) convertView
					.findViewById(R.id.btnComment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置回复内容显示
		if (this.commontes.get(position).getType().equals("2")) {// 回复评论
			String s = this.commontes.get(position).getSendername() + "回复:"
					+ "cl1.87*&%"+this.commontes.get(position).getReceivername() + "::cl1.87*&%"
					+ this.commontes.get(position).getContext();
			SpannableStringBuilder ss = new SpannableStringBuilder(
                    s);

			// The span ends at the first marker minus two characters, which drops the
			// two-character reply word so only the sender name is coloured; the second span starts
			// at that same marker and ends just before the last one, around the receiver name.
			ss.setSpan(new ForegroundColorSpan(0xff104e8b), 0,
					s.indexOf( ":"+"cl1.87*&%")-2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
              // 设置指定位置颜色
			ss.setSpan(new ForegroundColorSpan(0xff104e8b),
                    s.indexOf( ":"+"cl1.87*&%"),
                    s.lastIndexOf( ":"+"cl1.87*&%"),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			 // Markers are removed only after both spans are placed, because the spans are
			 // positioned from the marker indexes in the unmodified string, and replace then
			 // shifts the spans along with the text. The first removal also deletes the colon
			 // after the reply word, and the second removes the colon plus marker after the
			 // receiver, leaving one colon before the content.
			 SpannableStringBuilder ss1 = ss.replace(ss.toString().indexOf(":"+"cl1.87*&%"),
	                 ss.toString().indexOf( ":"+"cl1.87*&%")+( ":"+"cl1.87*&%").length(),"");
			 SpannableStringBuilder ss2 = ss1.replace(ss1.toString().indexOf(":"+"cl1.87*&%"),
	                 ss1.toString().indexOf( ":"+"cl1.87*&%")+( ":"+"cl1.87*&%").length(),"");
			holder.btnComment.setText(ss2);
		} else {
			// Plain comments read as sender, colon, content: sender A and content hi give "A:hi",
			// with "A:" tinted because the span ends where the colon-plus-marker begins.
			String s = this.commontes.get(position).getSendername()
					+ "::cl1.87*&%"+ this.commontes.get(position).getContext();
			SpannableStringBuilder ss = new SpannableStringBuilder(
                    s);
			ss.setSpan(new ForegroundColorSpan(0xff104e8b), 0,
					s.indexOf( ":"+"cl1.87*&%"),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置指定位置颜色
			 SpannableStringBuilder ss2 = ss.replace(ss.toString().indexOf(":"+"cl1.87*&%"),
	                 ss.toString().indexOf( ":"+"cl1.87*&%")+( ":"+"cl1.87*&%").length(),"");
			holder.btnComment.setText(ss2);
		}
		// 设置背景色
		if (this.commontes.get(position).getIndex().intValue() == 1) {
			holder.btnComment.setBackgroundColor(context.getResources()
					.getColor(R.color.gainsboro));
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.gainsboro));
		} else {
			holder.btnComment.setBackgroundColor(context.getResources()
					.getColor(R.color.white));
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.white));
		}

		// 按钮点击事件
		holder.btnComment
				.setOnClickListener(new ListViewButtonOnClickListener(position,
						convertView));

		return convertView;
	}

	// 回复评论
	public void requestComment(final String content, String exchangeId,
			String receivername, String receiver, final String parentId) {
		// Posts the reply with the session id, the text, the post's exchange id, and the receiver
		// and parent comment ids; gc_id is always sent empty. The reply is already in the list
		// when this runs, so success leaves the list as it is and only failure undoes the insert.
		RequestParams params = new RequestParams();
		params.add("s_id", sessionId);
		params.add("content", content);
		params.add("exchangeId", exchangeId);
		params.add("receivername", receivername);
		params.add("receiver", receiver);
		params.add("parentId", parentId);
		params.add("gc_id", "");

		// onSuccess does nothing, so the locally added reply keeps the empty id it was built with.
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				activity, new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse response) {

					}

					@Override
					public void onFailure(String status, String message) {
						// The reply was shown before posting, so take the unsaved entry back out.
						for (int i = commontes.size() - 1; i >= 0; i--) {
							FriendCircleCommentEntity c = commontes.get(i);
							// Matches an entry with no id, the same text and the same parent id
							// (null-safe), scanning from the end and removing at most one, so only
							// the last such entry in the list is taken out.
							if (StringUtils.isEmpty(c.getId()) && content.equals(c.getContext())
									&& (parentId == null ? c.getParentid() == null : parentId.equals(c.getParentid()))) {
								commontes.remove(i);
								notifyDataSetChanged();
								break;
							}
						}
						// The server message is shown only when it is non-empty.
						if (!StringUtils.isEmpty(message)) {
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						}
					}

				}, false);
		HttpClientUtil.asyncPost(PssUrlConstants.ADD_CIRCLEFRIEDNASK, params,
				responseHandler);
	}

	/**
	 * Handles clicks on a row's button and, once that row is chosen, on the activity's send and
	 * cancel buttons; item is read from the list when the listener is built, while send also reads
	 * the list again at position for the parent id.
	 */
	class ListViewButtonOnClickListener implements android.view.View.OnClickListener {

		FriendCircleCommentEntity item;
		private final int position;
		private View currentView;

		public ListViewButtonOnClickListener(int position, View currentView) {
			this.position = position;
			this.currentView = currentView;
			this.item = UnlsFriendCircleCommentAdapter.this.commontes
					.get(position);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btnComment) {// 回复
				// Replying to one's own comment is refused, and so is replying to a comment
				// without an id, such as a reply added locally by this adapter, because that id
				// would become the new reply's parent id.
				if (item.getSender().equals(accid)) {
					CommonTools.showShortToast(context, R.string.cannotreplytotheircomments);
				} else {
					if (StringUtils.isEmpty(item.getId())) {
						CommonTools.showShortToast(context, R.string.pleasepulldownandthenrefresh);
					}else {
						// Toggles the keyboard and shows the shared input bar, then points the
						// activity-wide send and cancel buttons at this row, so the next send
						// replies to this position.
						InputMethodManager inputMethodManager = (InputMethodManager) v
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						// 切换输入法键盘的显示状态
						inputMethodManager.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
						String name = item.getSendername();
						((EditText) activity.findViewById(R.id.etComment)).setHint("回复"
								+ name);
						activity.findViewById(R.id.layInput).setVisibility(
								View.VISIBLE);
						activity.findViewById(R.id.etComment).setFocusable(true);
						activity.findViewById(R.id.etComment)
								.setFocusableInTouchMode(true);
						activity.findViewById(R.id.etComment).requestFocus();
						activity.findViewById(R.id.etComment).findFocus();
						activity.findViewById(R.id.btnSendComment).setOnClickListener(
								new ListViewButtonOnClickListener(position,
										currentView));
						activity.findViewById(R.id.btnCancle).setOnClickListener(
								new ListViewButtonOnClickListener(position,
										currentView));
					}
				}
			} else if (id == R.id.btnSendComment) {// 回复评论
				// The text must be non-blank after trimming, but the untrimmed text is what gets
				// stored and posted.
				EditText editText = (EditText) (activity.findViewById(R.id.etComment));
				String text = editText.getEditableText().toString();// 获取评论
				if (StringUtils.isEmpty(text.trim())) {
					CommonTools.showShortToast(context, R.string.pleaseinputcontent);
					return;
				}
				// Builds the reply locally with no id: the sender is the current user, the
				// receiver is the tapped comment's sender, and the parent is the id of the comment
				// at this position.
				FriendCircleCommentEntity comment = new FriendCircleCommentEntity();
				comment.setContext(text);
				comment.setExchangeid(friendCircleEntity.getExchangeId());
				comment.setSendertype(1);
				comment.setSender(accid);
				comment.setSendername(userNickname);
				comment.setParentid((UnlsFriendCircleCommentAdapter.this.commontes
						.get(position)).getId());
				comment.setType("2");
				comment.setReceiver(item.getSender());
				comment.setReceivername(item.getSendername());
				// Inserting at position + 1 shows the reply directly under the comment it answers;
				// for position 3 it becomes row 4, and every later row shifts down by one.
				UnlsFriendCircleCommentAdapter.this.commontes.add(position + 1,
						comment);
				UnlsFriendCircleCommentAdapter.this.notifyDataSetChanged();
				((EditText) activity.findViewById(R.id.etComment)).setText("");
				activity.findViewById(R.id.layInput).setVisibility(View.GONE);
				InputMethodManager inputMethodManager = (InputMethodManager) v
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// 切换输入法键盘的显示状态
				inputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				// The post is sent after the list update, so onFailure in requestComment can find
				// this entry by its empty id, its text and its parent id.
				requestComment(text, friendCircleEntity.getExchangeId(),
						comment.getReceivername(), comment.getReceiver(),
						comment.getParentid());
			} else if (id == R.id.btnCancle) {// 取消回复
				((EditText) activity.findViewById(R.id.etComment)).setText("");
				// Cancel clears and hides the input bar and hides the keyboard directly instead of
				// toggling it.
				activity.findViewById(R.id.layInput).setVisibility(View.GONE);
				// 关闭软键盘
				InputMethodManager inputMethodManager2 = (InputMethodManager) v
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputMethodManager2.hideSoftInputFromWindow(
						v.getWindowToken(), 0);
			}
		}
	}
}
