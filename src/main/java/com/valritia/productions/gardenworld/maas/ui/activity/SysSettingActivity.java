/*
 * Shows and saves the app's notification settings. initViews reads four boolean flags from the
 * private "tongzhi" preferences file and binds the views. initView then draws the two checkboxes,
 * the grey or black labels and the voice and shake icons from those flags, and attaches listeners.
 * The main notification checkbox and the voice and shake taps all go through selectState, which
 * writes the "tongzhi" flags and copies the choice as "true"/"false" strings into baseApplication
 * and SharedPreferencesUtil. The second checkbox saves only "AddToAuto". On API levels above 18, a
 * dialog offers to open system settings when the app-ops check does not report notifications as
 * allowed.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SysSettingActivity extends BaseActivity {

	private TextView tvTitle,tvNotificateWay,tvVoice,tvShake;
	private CheckBox cbNotification,cbNotifications;
	private ImageView ivVoice,ivShake;
	/**
	 * Loaded once in initViews and read only by initView. selectState writes the preferences but
	 * never updates these fields.
	 */
	private boolean bStart,all,sy,zd;
	/**
	 * Assigned in initViews. Both listeners and selectState use it, so initViews must run before
	 * any of them.
	 */
	private SharedPreferences mPreferences = null;
	private SharedPreferencesUtil sharedPreferencesUtil;

	public SysSettingActivity() {
		super(R.layout.activity_syssetting);
	}

	@Override
	protected void initViews() {
		// Every flag defaults to false when the file or key is missing, so a first launch shows
		// both checkboxes off and the labels greyed.
		mPreferences = getSharedPreferences("tongzhi", Context.MODE_PRIVATE);
		all = mPreferences.getBoolean("all",false);
		sy = mPreferences.getBoolean("sy",false);
		zd = mPreferences.getBoolean("zd",false);
		bStart = mPreferences.getBoolean("AddToAuto",false);
		// Views must be bound first, because initView uses them right away.
		findViewById();
		initView();
	}

	@Override
	protected void initEvents() {

	}

	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		cbNotification=(CheckBox) findViewById(R.id.cbNotification);
		cbNotifications=(CheckBox) findViewById(R.id.cbNotifications);
		ivVoice=(ImageView) findViewById(R.id.ivVoice);
		ivShake=(ImageView) findViewById(R.id.ivShake);
		tvNotificateWay=(TextView) findViewById(R.id.tvNotificateWay);
		tvVoice=(TextView) findViewById(R.id.tvVoice);
		tvShake=(TextView) findViewById(R.id.tvShake);
	}

	protected void initView() {
		tvTitle.setText(StringUtils.getText(this, R.string.systemsettings));
		// Created here, before the listeners below exist, so selectState always finds it set.
		sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());

		// bStart controls only cbNotifications. The colours and icon visibility its else branch
		// sets are always overwritten by the all block below, so the labels and icons end up
		// depending on all, sy and zd alone.
		if (bStart) {
			cbNotifications.setChecked(true);
			cbNotifications.setBackgroundResource(R.drawable.ckopen2);

		}else{
			cbNotifications.setChecked(false);
			cbNotifications.setBackgroundResource(R.drawable.ckclose2);

			tvNotificateWay.setTextColor(getResources().getColor(R.color.gainsboro));
			tvVoice.setTextColor(getResources().getColor(R.color.gainsboro));
			tvShake.setTextColor(getResources().getColor(R.color.gainsboro));
			ivVoice.setVisibility(View.INVISIBLE);
			ivShake.setVisibility(View.INVISIBLE);
		}

		// Index 1 picks the "go to settings" message, whose confirm button calls goToSet.
		if (Build.VERSION.SDK_INT > 18 && !isNotificationEnabled(this)) {
			showNormalDialog(1);
		}

		// When all is false, sy and zd are ignored and both icons stay hidden.
		if (all!=true) {// 开关
			cbNotification.setChecked(false);
			cbNotification.setBackgroundResource(R.drawable.ckclose2);

			tvNotificateWay.setTextColor(getResources().getColor(R.color.gainsboro));
			tvVoice.setTextColor(getResources().getColor(R.color.gainsboro));
			tvShake.setTextColor(getResources().getColor(R.color.gainsboro));
			ivVoice.setVisibility(View.INVISIBLE);
			ivShake.setVisibility(View.INVISIBLE);
		}else if(all==true){
			cbNotification.setChecked(true);
			cbNotification.setBackgroundResource(R.drawable.ckopen2);
			tvNotificateWay.setTextColor(getResources().getColor(R.color.black));
			tvVoice.setTextColor(getResources().getColor(R.color.black));
			tvShake.setTextColor(getResources().getColor(R.color.black));

			if (StringUtils.isEmpty(BaseApplication.getInstance().getNotifcatevoice())==false) {// 声音
				BaseApplication.getInstance().getNotifcatevoice();
			}
			if (StringUtils.isEmpty(BaseApplication.getInstance().getNotificateshake())==false){// 震动
				BaseApplication.getInstance().getNotificateshake();
			}
			if (sy==true) {
				ivVoice.setVisibility(View.VISIBLE);
			}else{
				ivVoice.setVisibility(View.INVISIBLE);
			}
			if (zd==true) {
				ivShake.setVisibility(View.VISIBLE);
			}else{
				ivShake.setVisibility(View.INVISIBLE);
			}
		}

		// The setChecked calls above run before any listener is attached, so drawing the saved
		// state does not write back through selectState.
		cbNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			//选中状态改变执行事件

			//参数1：当前的CheckBox
			//参数2：状态
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// selectState reads cbNotification.isChecked() itself instead of using isChecked.
				selectState(1);
			}
		});

		cbNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			//选中状态改变执行事件

			//参数1：当前的CheckBox
			//参数2：状态
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// Saves only "AddToAuto". commit writes synchronously before the listener returns.
				if(cbNotifications.isChecked()){
					cbNotifications.setBackgroundResource(R.drawable.ckopen2);
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putBoolean("AddToAuto", true);
					editor.commit();

				}else{

					cbNotifications.setBackgroundResource(R.drawable.ckclose2);
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putBoolean("AddToAuto", false);
					editor.commit();
				}
			}
		});
	}

	/**
	 * Reaches the AppOpsManager method checkOpNoThrow and the constant OP_POST_NOTIFICATION
	 * through reflection. Any failure lands in the catch and returns false, which makes initView
	 * show the settings dialog.
	 */
	private boolean isNotificationEnabled(Context context) {

		AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		ApplicationInfo appInfo = context.getApplicationInfo();
		String pkg = context.getApplicationContext().getPackageName();
		int uid = appInfo.uid;

		Class appOpsClass = null;
		try {
			appOpsClass = Class.forName(AppOpsManager.class.getName());
			Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
			Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

			// OP_POST_NOTIFICATION is static, so the argument passed to get is ignored.
			int value = (int)opPostNotificationValue.get(Integer.class);
			// Only MODE_ALLOWED counts as enabled. Every other mode returns false.
			return ((int)checkOpNoThrowMethod.invoke(mAppOps,value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 手机跳转到系统直接设置界面方法
	 */
	private void goToSet() {
		// BASE is API level 1, so this first condition holds on every device and the general
		// system settings screen opens.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) {
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			startActivity(intent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			startActivity(intent);
		}
	}

	/**
	 * Opens this app's own details page in system settings, in a new task.
	 */
	private void toSetting() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// From GINGERBREAD on, a "package:" URI with ACTION_APPLICATION_DETAILS_SETTINGS selects
		// the page. FROYO and older name the settings component and pass the package as an extra.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", getPackageName(), null);
			intent.setData(uri);
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
		}
		startActivity(intent);
	}


	//普通对话框
	private void showNormalDialog(final int index) {
		/* @setTitle 设置对话框标题
		 * @setMessage 设置对话框消息提示
		 * setXXX方法返回Dialog对象，因此可以链式设置属性
		 */
		final AlertDialog.Builder normalDialog =
				new AlertDialog.Builder(this);
		normalDialog.setTitle("系统设置");
		// Index 0 asks whether to allow notifications. Any other index says notifications are off
		// and offers to go to settings.
		if (index == 0){
			normalDialog.setMessage("是否要允许应用通知消息？");
		}else{
			normalDialog.setMessage("应用未打开状态栏通知消息，是否去设置？");
		}

		normalDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With index 0, confirming only closes the dialog.
						if (index != 0){
							goToSet();
						}

					}
				});
		// No action of its own. AlertDialog buttons close the dialog.
		normalDialog.setNegativeButton("关闭",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// 显示
		normalDialog.show();
	}

	/**
	 * Toggles the voice setting via selectState.
	 */
	public void selectVoice(View view) {
		selectState(2);
	}

	/**
	 * Toggles the shake setting via selectState.
	 */
	public void selectShake(View view) {
		selectState(3);
	}

	/**
	 * 1 applies the main checkbox, 2 toggles voice, 3 toggles shake. Any other value does nothing.
	 */
	public void selectState(int i){
		switch (i){
			case 1:
				// Turning the main switch on forces sy and zd to true and shows both icons, even
				// if voice or shake was off before. Turning it off clears all three flags.
				if(cbNotification.isChecked()){
					// Resources.getColorStateList gives the same black or gainsboro colour that
					// initView applies.
					ColorStateList colorStateList=getBaseContext().getResources().getColorStateList(R.color.black);
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putBoolean("all", true);
					editor.putBoolean("sy", true);
					editor.putBoolean("zd", true);
					editor.commit();
					cbNotification.setBackgroundResource(R.drawable.ckopen2);
					tvNotificateWay.setTextColor(colorStateList);
					tvVoice.setTextColor(colorStateList);
					tvShake.setTextColor(colorStateList);
					ivVoice.setVisibility(View.VISIBLE);
					ivShake.setVisibility(View.VISIBLE);
					baseApplication.setNotification("true");
					sharedPreferencesUtil.setValue("notification", "true");
				}else {
					ColorStateList colorStateList=getBaseContext().getResources().getColorStateList(R.color.gainsboro);

					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putBoolean("all", false);
					editor.putBoolean("sy", false);
					editor.putBoolean("zd", false);
					editor.commit();

					cbNotification.setBackgroundResource(R.drawable.ckclose2);
					tvNotificateWay.setTextColor(colorStateList);
					tvVoice.setTextColor(colorStateList);
					tvShake.setTextColor(colorStateList);
					ivVoice.setVisibility(View.INVISIBLE);
					ivShake.setVisibility(View.INVISIBLE);
					baseApplication.setNotification("false");
					sharedPreferencesUtil.setValue("notification", "false");
				}
				break;
			case 2:
				// While the main switch is off, voice taps are ignored and nothing is saved.
				if(cbNotification.isChecked()){
					// The icon's on-screen visibility, not the sy field, decides the current
					// state. For example, a visible icon means this tap turns voice off and writes
					// "false" to all three stores.
					if(ivVoice.isShown()){
						SharedPreferences.Editor editor = mPreferences.edit();
						editor.putBoolean("sy", false);
						editor.commit();
						ivVoice.setVisibility(View.INVISIBLE);
						baseApplication.setNotifcatevoice("false");
						sharedPreferencesUtil.setValue("notificatevoice", "false");
					}else{
						ivVoice.setVisibility(View.VISIBLE);
						SharedPreferences.Editor editor = mPreferences.edit();
						editor.putBoolean("sy", true);
						editor.commit();
						baseApplication.setNotifcatevoice("true");
						sharedPreferencesUtil.setValue("notificatevoice", "true");
					}
				}
				break;
			case 3:
				// Mirrors case 2 for shake, using the key zd, the setter setNotificateshake and
				// the key "notificateshake".
				if(cbNotification.isChecked()){
					if(ivShake.isShown()){
						SharedPreferences.Editor editor = mPreferences.edit();
						editor.putBoolean("zd", false);
						editor.commit();
						ivShake.setVisibility(View.INVISIBLE);
						baseApplication.setNotificateshake("false");
						sharedPreferencesUtil.setValue("notificateshake", "false");
					}else{
						ivShake.setVisibility(View.VISIBLE);
						SharedPreferences.Editor editor = mPreferences.edit();
						editor.putBoolean("zd", true);
						editor.commit();
						baseApplication.setNotificateshake("true");
						sharedPreferencesUtil.setValue("notificateshake", "true");
					}
				}
				break;
		}
	}

	/**
	 * Passes this activity to AppManager.killActivity instead of calling finish directly.
	 */
	public void onBackBtn(View view) {
		AppManager.getInstance().killActivity(this);
	}

}
