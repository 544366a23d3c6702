/*
 * Builds the campus tab: it finds a row of feature tiles, routes all their taps through one click
 * handler that opens feature activities, and fills a top slideshow with images fetched over HTTP.
 * Network callbacks never touch views directly; they post a Message to mHandler, with arg1 naming
 * the kind of result, so parsing and view updates happen on the handler's thread. Taps only open
 * screens when the application already holds a non-empty grade-class list and a current grade
 * class. On resume, the user level is requested from the server if a session exists and no level
 * is stored yet.
 */
package com.valritia.productions.gardenworld.maas.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.GradeClassItem;
import com.valritia.productions.gardenworld.maas.ui.activity.AttendanceActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.CommunicationActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.CoursemanageActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.EvaluationChooseActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FriendCircleActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.LangueTestActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ManagerSendMsgActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.PhoneBookActivity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseFragment;
import com.valritia.productions.gardenworld.maas.ui.view.SlideShowView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class ClassFragment extends BaseFragment implements View.OnClickListener {

	private ImageView class_attendance; // 考勤
	private ImageView class_dailyevaluation; // 日常评价
	private ImageView class_ours; // 班级圈
	private ImageView class_coursemana; // 课程管理
	private ImageView class_communi; // 沟通
	private ImageView class_notice; // 通知
	private ImageView class_phonebook; // 通讯录
	private ImageView class_video; // 视频拍摄
	private ImageView imgFoa;
	private ImageView imgPerson;
	private TextView tvTitle;
	List<GradeClassItem> gcList = new ArrayList<GradeClassItem>();
	ArrayAdapter<GradeClassItem> adapter;


	// 轮询广告
	private SlideShowView ssView;

    /**
     * Hands the layout resource to BaseFragment, which inflates it into the view field that
     * findCtrl reads from.
     */
    public ClassFragment() {
        super(R.layout.fregment_class);
    }

    /**
	 * 初始化
	 */
	@Override
	protected void initFragment() {
		super.initFragment();
		// findCtrl must run before AddCtrlClick, because AddCtrlClick sets listeners on fields
		// that findCtrl assigns; reversing the order would throw a NullPointerException on the
		// first tile.
		findCtrl();
		// 加载控件单击事件
		AddCtrlClick();
	}

	/**
	 * 查找控件
	 */
	protected void findCtrl() {
		imgPerson = (ImageView) view.findViewById(R.id.imageView1);
		imgPerson.setVisibility(View.VISIBLE);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(StringUtils.getText(getActivity(), R.string.campus));
		tvTitle.getPaint().setFakeBoldText(true);
		class_attendance = (ImageView) view.findViewById(R.id.hs_class_attendance_t); // 考勤
		class_dailyevaluation = (ImageView) view.findViewById(R.id.hs_class_dailyevaluation_t); //日常评价
		class_ours = (ImageView) view.findViewById(R.id.hs_class_ours_t); // 班级圈
		class_coursemana = (ImageView) view.findViewById(R.id.hs_class_coursemana_t); // 课程管理
		class_communi = (ImageView) view.findViewById(R.id.hs_class_communi_t); // 沟通
		class_notice = (ImageView) view.findViewById(R.id.hs_class_notice_t); // 通知
		class_phonebook = (ImageView) view.findViewById(R.id.hs_class_phonebook_t); // 通讯录
		class_video = (ImageView) view.findViewById(R.id.hs_class_video_t); // 视频拍摄
		imgFoa = (ImageView) view.findViewById(R.id.imgFoa);

		ssView = (SlideShowView) view.findViewById(R.id.slideshowView);
		// Sizes the slideshow to the full screen width and a quarter of the screen height; for
		// example, a 1080x1920 screen gives a 1080x480 slideshow.
		FrameLayout.LayoutParams laPara = new FrameLayout.LayoutParams(
				mScreenWidth,
				mScreenHeight / 4);
		ssView.setLayoutParams(laPara);
		// 查询导航图
		LoadDatahandler handler2 = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse response) {
				// Success only forwards the raw data content under arg1 3; the JSON is parsed
				// later in mHandler. A failed request is ignored, so the slideshow keeps whatever
				// it already shows.
				Message message=new Message();
				message.arg1=3;
				message.obj=response.getDataContent();
				mHandler.sendMessage(message);
			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {

			}
		};
		GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), handler2 ,false);
		// The ad URL is a template whose {appid} placeholder is filled with "maas"; no request
		// parameters are sent.
		HttpClientUtil.asyncGet(PssUrlConstants.MIANAD.replace("{appid}", "maas"), null, responseHandler);
	}

	/**
	 * 点击事件
	 */
	protected void AddCtrlClick() {
		class_attendance.setOnClickListener(this); // 考勤
		class_dailyevaluation.setOnClickListener(this); // 日常评价
		class_ours.setOnClickListener(this); // 班级圈
		class_coursemana.setOnClickListener(this); // 课程管理
		class_communi.setOnClickListener(this); // 沟通
		class_notice.setOnClickListener(this); // 通知
		class_phonebook.setOnClickListener(this); // 通讯录
		class_video.setOnClickListener(this); // 视频拍摄
		imgFoa.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Both checks must pass before any tile opens a screen: the grade-class list must be
		// non-null and non-empty, and a current grade class must be set. Either failure shows the
		// same noclass toast. A tap on the video tile passes these checks but then does nothing.
		if(baseApplication.getGradeClassList() != null && baseApplication.getGradeClassList().size() != 0){
			if(baseApplication.getGradeClass() != null) {
				int id = v.getId();
				if (id == R.id.hs_class_attendance_t) {
					// 考勤
					startActivity(AttendanceActivity.class);
				} else if (id == R.id.hs_class_dailyevaluation_t) {
					// 日常评价
					startActivity(EvaluationChooseActivity.class);
				} else if (id == R.id.hs_class_ours_t) {
					// 班级圈
					startActivity(FriendCircleActivity.class);
				} else if (id == R.id.hs_class_coursemana_t) {
					// 课程管理
					startActivity(CoursemanageActivity.class);
				} else if (id == R.id.hs_class_communi_t) {
					// 沟通
					startActivity(CommunicationActivity.class);
				} else if (id == R.id.hs_class_notice_t) {
					// 通知
					startActivity(ManagerSendMsgActivity.class);
				} else if (id == R.id.hs_class_phonebook_t) {
					// 通讯录
					startActivity(PhoneBookActivity.class);
				} else if (id == R.id.hs_class_video_t) {
					// 视频拍摄：无操作
				} else if (id == R.id.imgFoa) {
					startActivity(LangueTestActivity.class);
				}
			} else {
				CommonTools.showShortToast(this.getActivity(), R.string.noclass);
			}
		} else {
			CommonTools.showShortToast(this.getActivity(), R.string.noclass);
		}

	}

	/**
	 * Posts the session id and account id to the user-level endpoint. On success the level is
	 * stored in the application before arg1 1 is posted, so onResume skips the request on later
	 * resumes. Failure posts arg1 2. mHandler only handles arg1 3, so messages 1 and 2 fall into
	 * its default branch and change nothing.
	 */
	private void getLeavel(){
		LoadDatahandler handler2=new LoadDatahandler() {
			// Shared by both callbacks; each callback creates a fresh Message before sending, so a
			// sent message is never changed afterwards.
			Message message;
			@Override
			public void onSuccess(PssGenericResponse response) {
				String userLeavel = response.getDataContent();
				//获取到用户角色后保存到全局变量
				baseApplication.setUserLeavel(userLeavel);
				message =new Message();
				message.arg1=1;
				message.obj=userLeavel;
				mHandler.sendMessage(message);
			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {
				message =new Message();
				message.arg1=2;
				mHandler.sendMessage(message);
			}
		};
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());  //seesionid
		params.add("accountid", baseApplication.getAccountId()); //用户id
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				getActivity(), handler2, false);
		HttpClientUtil.asyncPost(PssUrlConstants.QUERY_USERLEAVEL, params,
				responseHandler);
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dispatches on arg1 rather than what, which matches how every sender in this class
			// tags its messages.
			switch (msg.arg1) {
				case 3:
					if (msg.obj == null) {
						return;
					}
					List<String> lis=new ArrayList<String>();
					// Expects a JSON array of objects, each with an img field. For example,
					// [{"img":"a.png"},{"img":"b.png"}] becomes the list [a.png, b.png]. Only
					// setListImages is inside the try block, so a parse error here is not caught.
					JSONArray array=JSONArray.parseArray(msg.obj.toString());
					for(int i=0;i<array.size();i++){
						JSONObject object=array.getJSONObject(i);
						lis.add(object.getString("img"));

					}
					try {
						ssView.setListImages(lis);
					}catch (Exception e){
						Log.e("ClassFragment轮询广告图片出错",e.getMessage());
					}

					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Without a session id, no request is made; otherwise the level is requested on every
		// resume until one has been stored.
		if (StringUtils.isEmpty(BaseApplication.getSessionId())) {
			return;
		}
		if (StringUtils.isEmpty(baseApplication.getUserLeavel())) {
			if (!StringUtils.isEmpty(BaseApplication.getSessionId())) {
				getLeavel();
			}
		}
	}

	@Override
	protected void loadFragment() {

	}
}
