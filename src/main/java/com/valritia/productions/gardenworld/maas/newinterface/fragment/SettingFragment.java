/*
 * Builds a settings screen whose rows open other activities, run an update check, clear caches or
 * log the user out. initFragment wires the views through findCtrl and then AddCtrlClick, and most
 * rows share the fragment's own onClick, which dispatches on view id. The qianbao row has its own
 * listener instead, which picks one of two activities from index. index is written only by
 * mHandler after getQianbao's server reply arrives. Logging out goes through a bottom popup whose
 * buttons are handled by itemsOnClick, which posts the session to the server and resets login
 * state whether that request succeeds or fails.
 */
package com.valritia.productions.gardenworld.maas.newinterface.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.GlobalVariables;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.components.UpdateManager;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.LoginActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.AboutActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ChangePasswordActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FeedbackActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.IntegralMallActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.IntergralManagerActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.PersonAttActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.PersonalInfoActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.QianbaoActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.QianbaozhuceActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.SwitchLanguageActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.SysSettingActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.TechectListActivity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseFragment;
import com.valritia.productions.gardenworld.maas.ui.tencentui.FriendshipInfo;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.ExitView;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.io.File;

/**
 * 新的选项卡
 */
public class SettingFragment extends BaseFragment implements OnClickListener {

	/** 我的积分 **/
	private LinearLayout mypoint;
	/** 积分商城 **/
	private LinearLayout pointintegral;
	/** 我的考勤 **/
	private LinearLayout myAttendance;

	/** 退出账户 **/
	private Button mExitButton;
	/** 个人信息 **/
	private LinearLayout myinfo;
	/** 修改密码 **/
	private LinearLayout modifypassword;
	/** 系统设置 **/
	private LinearLayout syssetting;
	/** 意见反馈 **/
	private LinearLayout feedback;
	/** 检查更新 **/
	private LinearLayout checkupdate;
	/** 关于我们 **/
	private LinearLayout aboutus;
	/** 清零 **/
	private LinearLayout looseChange;

	private TextView tvTitle;

	private ExitView exit;

	/**
	 * 清除缓存
	 */
	private LinearLayout clearCache;
	/***
	 * 切换语言
	 */
	private LinearLayout switchlanguage;
	/**
	 * 钱包
	 */
	private LinearLayout qianbao;
	/**
	 * Chooses the activity the qianbao row opens: 0, the start value, opens QianbaozhuceActivity
	 * and any other value opens QianbaoActivity. It is written only in mHandler, so it stays 0
	 * until a successful getQianbao reply has been handled.
	 */
	private int index = 0;
	/**
	 * Receives getQianbao results as messages, so index is updated on this handler's looper, the
	 * one of the thread that created the fragment, rather than inside the network callback.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// arg1 1 marks a successful reply; failure messages carry arg1 0, fall to default and
			// leave index unchanged.
			switch (msg.arg1) {
			case 1:
				Log.e("fff", "222222 " + msg.obj.toString());
				String s = msg.obj.toString();
				// Only the exact string "0" sets index to 0; "1" and any other content, such as
				// "2", set it to 1.
				if (s.equals("1")) {
					index = 1;
				} else if (s.equals("0")) {
					index = 0;
				} else {
					index = 1;
				}
				break;

			default:
			}
		}
	};

	/** 构造函数 */
	public SettingFragment() {
		// Supplies the layout whose view ids findCtrl looks up.
		super(R.layout.fregment_setting_new);
	}

	@Override
	protected void initFragment() {
		super.initFragment();
		// findCtrl must run first, because AddCtrlClick attaches listeners to the fields it
		// assigns; in the reverse order those fields would still be null.
		findCtrl();
		AddCtrlClick();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Requests the qianbao state again on every start, in addition to the call made at the end
		// of AddCtrlClick.
		getQianbao();
	}

	@Override
	protected void loadFragment() {

	}

	/**
	 * Looks up each row and both title views and stores them in fields, and also wires liwu's
	 * click, which AddCtrlClick does not do; tvTitles shows the nickname joined to "", so a null
	 * name prints as the text null.
	 */
	protected void findCtrl() {
		((TextView) findViewById(R.id.tvTitles)).setText("" + BaseApplication.getNkName());
		/** 我的积分 **/
		this.mypoint = (LinearLayout) findViewById(R.id.mypoint);
		/** 积分商城 **/
		this.pointintegral = (LinearLayout) findViewById(R.id.pointintegral);
		this.myAttendance = (LinearLayout) findViewById(R.id.myattendance);

		/** 退出账户 **/
		this.mExitButton = (Button) findViewById(R.id.personal_exit);
		this.myinfo = (LinearLayout) findViewById(R.id.myinfo);
		this.modifypassword = (LinearLayout) findViewById(R.id.modifypassword);
		this.syssetting = (LinearLayout) findViewById(R.id.syssetting);
		this.feedback = (LinearLayout) findViewById(R.id.feedback);
		this.checkupdate = (LinearLayout) findViewById(R.id.checkupdate);
		this.aboutus = (LinearLayout) findViewById(R.id.aboutus);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		this.clearCache = (LinearLayout) findViewById(R.id.clearCache);
		qianbao = (LinearLayout) findViewById(R.id.qianbao);
		// The separate tvTitle view gets the fixed setup string, drawn bold through the paint's
		// fake-bold flag rather than a bold typeface.
		tvTitle.setText(R.string.setup);
		tvTitle.getPaint().setFakeBoldText(true);
		liwu = (LinearLayout) findViewById(R.id.liwu);
		liwu.setOnClickListener(this);
		switchlanguage = (LinearLayout) findViewById(R.id.switchlanguage);
	}

	protected void AddCtrlClick() {
		mypoint.setOnClickListener(this);

		pointintegral.setOnClickListener(this);
		mExitButton.setOnClickListener(this);
		myinfo.setOnClickListener(this);
		modifypassword.setOnClickListener(this);
		syssetting.setOnClickListener(this);
		feedback.setOnClickListener(this);
		checkupdate.setOnClickListener(this);
		aboutus.setOnClickListener(this);
		this.clearCache.setOnClickListener(this);
		switchlanguage.setOnClickListener(this);
		myAttendance.setOnClickListener(this);
		// This listener reads index at click time, so a click made before any successful reply is
		// handled opens QianbaozhuceActivity.
		qianbao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.e("fff", "ffff" + index);
				if (index == 0) {
					Intent intent = new Intent(getActivity(), QianbaozhuceActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), QianbaoActivity.class);
					startActivity(intent);
				}
			}

		});
		// Starts the first lookup once the listeners are in place; its result arrives later
		// through mHandler.
		getQianbao();

	}

	private LinearLayout liwu;

	@Override
	public void onClick(View view) {
		// Ids not matched below, including qianbao, which has its own listener, fall through with
		// no action.
		int id = view.getId();

		if (id == R.id.myinfo) {
			// 个人信息
			startActivity(PersonalInfoActivity.class);
		} else if (id == R.id.modifypassword) {
			// 修改密码
			startActivity(ChangePasswordActivity.class);
		} else if (id == R.id.syssetting) {
			// 系统设置
			startActivity(new Intent(getActivity(), SysSettingActivity.class));
		} else if (id == R.id.feedback) {
			// 意见反馈
			startActivity(FeedbackActivity.class);
		} else if (id == R.id.checkupdate) {
			// 检查更新
			SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getActivity().getApplicationContext());
			// Stores "is_warn_update" as "1", and setShowNoUpdateMsg(true) is applied before
			// checkUpdate so it covers this manual check.
			sharedPreferencesUtil.setValue("is_warn_update","1");
			UpdateManager updateManager = new UpdateManager(getActivity());
			updateManager.setShowNoUpdateMsg(true);
			updateManager.checkUpdate();
		} else if (id == R.id.aboutus) {
			// 关于我们
			startActivity(AboutActivity.class);
		} else if (id == R.id.personal_exit) {// 退出账号
			// With a session, logout is confirmed through the ExitView popup whose buttons go to
			// itemsOnClick; without one, the button just opens LoginActivity.
			if (!StringUtils.isEmpty(BaseApplication.getSessionId())) {
				exit = new ExitView(getActivity(), itemsOnClick);
				// The popup is anchored to laySetting in the host activity and placed bottom
				// centre with zero offsets.
				exit.showAtLocation((View) getActivity().findViewById(R.id.laySetting), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		}
		else if (id == R.id.clearCache) {
			// 清除缓存
			ImageLoader.getInstance().clearMemoryCache();
			// Both ImageLoader caches are cleared before the app cache directory is walked.
			ImageLoader.getInstance().clearDiskCache(); // 清除本地
			// Walks the app's private cache directory.
			File cacheDir = getActivity().getCacheDir();
			// The walk runs synchronously in this click handler, so the toast appears only after
			// every file has been visited.
			deleteFile(cacheDir);
			CommonTools.showShortToast(getActivity(), R.string.cleancache);
		} else if (id == R.id.pointintegral) {
			// 积分商城
			startActivity(new Intent(getActivity(), IntegralMallActivity.class));
		} else if (id == R.id.mypoint) {
			// 查看积分管理
			startActivity(new Intent(getActivity(), IntergralManagerActivity.class));
		} else if (id == R.id.liwu) {
			startActivity(new Intent(getActivity(), TechectListActivity.class));
		}
		// 切换语言
		else if (id == R.id.switchlanguage) {
			startActivity(new Intent(getActivity(), SwitchLanguageActivity.class));
		}
		// 我的考勤
		else if (id == R.id.myattendance) {
			startActivity(new Intent(getActivity(), PersonAttActivity.class));
		}

	}

	/** 删除文件 */
	private void deleteFile(File file) {
		// Recursively deletes each file under the given path but leaves directories in place; for
		// cache/a/b.txt, b.txt is removed while cache/a stays. A path that does not exist is
		// ignored.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				// listFiles can return null when a directory cannot be listed, and the loop
				// condition then treats it as empty.
				for (int i = 0; files != null && i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
		}
	}

	/**
	 * Handles the ExitView buttons: btn_exit logs out, and btn_cancel only dismisses the popup
	 * held in exit.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			int i = v.getId();
			if (i == R.id.btn_exit) {// 退出账号
				// The IM logout is asynchronous and its callbacks only log, so the server logout
				// below proceeds without waiting for it.
				TIMManager.getInstance().logout(new TIMCallBack() {
					@Override
					public void onError(int code, String errmsg) {
						Log.d("QalService", "logout failed. code: " + code + " errmsg: " + errmsg);
					}

					@Override
					public void onSuccess() {
						Log.d("QalService", "logout success. code: " + " errmsg: ");
					}
				});
				// 退出登录
				MessageEvent.getInstance().clear();
				FriendshipInfo.getInstance().clear();
				final SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getActivity().getApplicationContext());
				// Both outcomes clear the session id, the login flags and the grade class list,
				// then return to LoginActivity; only success also writes user_islogin false to
				// preferences.
				LoadDatahandler logoutHandler = new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse result) {
						sharedPreferencesUtil.setValue("user_islogin", false);
						baseApplication = (BaseApplication) getActivity().getApplicationContext();
						baseApplication.setSessionId("");
						baseApplication.setIsLogin(false);
						if (baseApplication.getGradeClassList() != null) {
							baseApplication.getGradeClassList().clear();
						}
						GlobalVariables.setLogin(false);
						GlobalVariables.setS_id("");
						CommonTools.showShortToast(getActivity(), R.string.exitloginsuccess);
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivity(intent);
						AppManager.getInstance().killAllActivity();
						getActivity().finish();
					}

					@Override
					public void onFailure(String content, String error) {
						baseApplication = (BaseApplication) getActivity().getApplicationContext();
						baseApplication.setSessionId("");

						baseApplication.setIsLogin(false);
						GlobalVariables.setLogin(false);
						GlobalVariables.setS_id("");
						if (baseApplication.getGradeClassList() != null) {
							baseApplication.getGradeClassList().clear();
						}
						CommonTools.showShortToast(getActivity(), R.string.exitloginsuccess);
						final Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivity(intent);
						AppManager.getInstance().killAllActivity();
						getActivity().finish();
					}

				};
				// The request carries the session id and device token read now, before either
				// handler clears the session.
				final RequestParams params = new RequestParams();
				params.add("s_id", BaseApplication.getSessionId());
				params.add("device_token", BaseApplication.getToken());
				final GenericResponseHandler handler = new GenericResponseHandler(getActivity(), logoutHandler);
				HttpClientUtil.asyncPost(PssUrlConstants.SESSION_LOGOUT, params, handler);
			} else if (i == R.id.btn_cancel) {// 取消
				// exit holds the popup created when the exit button was pressed, so cancelling
				// needs no other step.
				exit.dismiss();
			}
		}
	};

	/**
	 * Posts the session id under the key "sid" to QIANBAOZHUCE and forwards the outcome to
	 * mHandler as a Message; the true flag is passed through to GenericResponseHandler unchanged.
	 */
	public void getQianbao() {
		RequestParams rp = new RequestParams();
		rp.add("sid", BaseApplication.getSessionId());
		GenericResponseHandler gh = new GenericResponseHandler(getActivity(), new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse result) {
				// arg1 1 with the data content lets mHandler set index; for example, content "0"
				// leads to QianbaozhuceActivity on the next click.
				Message m = new Message();
				m.arg1 = 1;
				m.obj = result.getDataContent();
				mHandler.sendMessage(m);
			}

			@Override
			public void onFailure(String content, String error) {
				Message m = new Message();
				m.obj = error;
				// arg1 0 carries the error text, which mHandler ignores, keeping the previous
				// index.
				m.arg1 = 0;
				mHandler.sendMessage(m);
			}
		}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.QIANBAOZHUCE, rp, gh);
	}

}
