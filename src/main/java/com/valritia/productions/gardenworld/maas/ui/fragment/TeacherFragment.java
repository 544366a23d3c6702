/*
 * Teacher screen that loads the user's leave information when it resumes and handles the exit and
 * cancel buttons of a logout choice. onResume calls getLeavel only when a session id exists and no
 * leave data is cached on baseApplication. getLeavel posts the session id and account id, caches
 * the returned JSON on baseApplication and forwards the outcome to mHandler in arg1. initFragment
 * calls findCtrl and then AddCtrlClick, which registers this fragment as the click listener of
 * four layout rows. itemsOnClick posts a logout request and, when it succeeds, clears the stored
 * login state before opening LoginActivity.
 */
package com.valritia.productions.gardenworld.maas.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.LoginActivity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseFragment;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

public class TeacherFragment extends BaseFragment implements View.OnClickListener{
	private TextView tvTitle;
	private ImageView imgRight;
	private ImageView imgPerson;
	private ImageView img01;
	private ImageView img02;
	private ImageView img03;
	private ImageView img04;
	private LinearLayout monthattendancequeryinfo;
	private LinearLayout leavemanagerinfo;
	private LinearLayout leavequeryinfo;
	private LinearLayout monthsalaryqueryinfo;

	public TeacherFragment() {
		super(R.layout.fregment_teacher);
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          // getLeavel puts its result code in arg1 rather than what: 1 for success with the JSON
          // in obj, 2 for failure.
          switch(msg.arg1){
          }
		}
	};
	
	@Override
	public void onClick(View v) {
	}
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_exit) {
				// Built with the application context so the preferences object does not hold the
				// activity.
				SharedPreferencesUtil preferencesUtil =  new SharedPreferencesUtil(getActivity().getApplicationContext());
				//注销操作
				LoadDatahandler logoutHandler  =new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse result) {
						// Login state is cleared in three places: the persisted user_islogin flag,
						// the static session id and the in-memory login flag on baseApplication.
						// All three are reset before LoginActivity starts.
						preferencesUtil.setValue("user_islogin", false);
						BaseApplication.setSessionId("");
						baseApplication.setIsLogin(false);
						CommonTools.showShortToast(getActivity(), R.string.exitloginsuccess);
						Intent intent = new Intent(getActivity() , LoginActivity.class);
						startActivity(intent);
					}

					@Override
					public void onFailure(String errorno, String errormsg) {

					}
				};

				RequestParams logoutparams = new RequestParams();
				// The current session id is sent so the server can close that session.
				logoutparams.add("s_id", BaseApplication.getSessionId());
				GenericResponseHandler  handler = new GenericResponseHandler(getActivity(), logoutHandler);
				HttpClientUtil.asyncPost(PssUrlConstants.SESSION_LOGOUT, logoutparams, handler);
			} else if (id == R.id.btn_cancel) {
				getActivity().dismissDialog(R.id.btn_cancel);
			}
		}
	};
	@Override
	protected void initFragment() {
		
		super.initFragment();
		findCtrl();
		// AddCtrlClick calls setOnClickListener on the four layout fields, so they must be
		// assigned before this call.
		AddCtrlClick();
	}
	protected void findCtrl() {
	}
		protected void AddCtrlClick() {	
			monthattendancequeryinfo.setOnClickListener(this);
			leavemanagerinfo.setOnClickListener(this);
			leavequeryinfo.setOnClickListener(this);
			monthsalaryqueryinfo.setOnClickListener(this);
			
		}

	@Override
	protected void loadFragment() {
		
	}

	
	

	/**
	 * 获取用户的请假信息
	 *
	 */
	private void getLeavel() {
		
		LoadDatahandler loadhandler = new LoadDatahandler() {
			// A new Message is created in each callback because a Message that has been sent
			// cannot be sent again.
			private Message msg;
			@Override
			public void onSuccess(PssGenericResponse result) {
				String jsondata = result.getDataContent();
				// Cached on baseApplication, where onResume checks it; once a non-empty result is
				// stored, later resumes skip the request.
				baseApplication.setUserLeavel(jsondata);
	              msg = new Message();
	             msg.arg1  = 1;
	             msg.obj   = jsondata;
	             mHandler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(String errorno, String errormsg) {
				msg = new Message();
				msg.arg1 = 2;
				mHandler.sendMessage(msg);
			}
		};
		 RequestParams params = new RequestParams();
   	   
   	  params.add("s_id", BaseApplication.getSessionId());
   	  // Leave data is requested for the current account, together with the session id.
   	  params.add("accountid", baseApplication.getAccountId());
   	  GenericResponseHandler handler = new GenericResponseHandler(
   			getActivity(), loadhandler,false);
   	  HttpClientUtil.asyncPost(PssUrlConstants.QUERY_USERLEAVEL, params, handler);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//如果sid为空直接返回
		if(StringUtils.isEmpty(BaseApplication.getSessionId())){
			return;
		}
		if(StringUtils.isEmpty(baseApplication.getUserLeavel())){
			//如果sessionId不为空
			if(!StringUtils.isEmpty(BaseApplication.getSessionId())){
				// Runs only when the cached leave data is empty.
				this.getLeavel();
			}
			
		}
		
	}

}
