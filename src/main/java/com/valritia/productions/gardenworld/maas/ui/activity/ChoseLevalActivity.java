/*
 * Builds and submits a leave request for the ChildInfo passed under the "child" intent extra. When
 * the screen opens, start and end both show today; begintime holds today's date plus the current
 * time, and lasttime holds today at 23:59:59. Two date pickers rewrite these strings and the day
 * count in money_day. They use getGapCount to refuse past days and an end before the start. The
 * reason text comes back from SaveLevalActivity through onActivityResult. Pressing OK sends all
 * fields through Webservice.SaveData on a worker thread and reports the outcome to the main thread
 * through handle.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.entity.ChildInfo;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChoseLevalActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read from the launching intent in initViews. Its name is shown and its id is sent on submit,
	 * so the screen expects that extra to be present.
	 */
	private ChildInfo child;
	private Button btnsave;
	private RelativeLayout levalliyou;
	private TextView tvTitle,liyou,babyname,money_day,begin_date,last_date;
	private SimpleDateFormat sm,sm1;
	private Date date;
	/**
	 * Today's date as yyyy-MM-dd, fixed when the screen opens; both pickers compare against it to
	 * refuse past days.
	 */
	private String time;
    /**
     * Start of leave: the picked day plus the clock time at picking, or the opening moment before
     * any pick. It is sent as bgdate.
     */
    private String begintime;
    /**
     * End of leave, always a date followed by 23:59:59 so the last day counts in full; sent as
     * enddate.
     */
    private String lasttime;
    private RelativeLayout chose_begin_date;
    private RelativeLayout chose_last_date;

	public ChoseLevalActivity() {
		super(R.layout.activity_student_leave);
	}

	@Override
	protected void initEvents() {
	}
	public void onBackBtn(View view) {
		finish();
	}

	@Override
	protected void initViews() {
		child = (ChildInfo)getIntent().getSerializableExtra("child");
		babyname = (TextView)findViewById(R.id.babyname);
		babyname.setText(child.getChild_name());
		money_day = (TextView)findViewById(R.id.money_day);
		liyou = (TextView)findViewById(R.id.liyou);
		begin_date = (TextView)findViewById(R.id.begindate);
		last_date = (TextView)findViewById(R.id.lastdate);
		btnsave = (Button)findViewById(R.id.btnOk);
		btnsave.setOnClickListener(this);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(StringUtils.getText(this,R.string.babyleave));
		chose_begin_date = (RelativeLayout)findViewById(R.id.chose_begin_date);
		levalliyou = (RelativeLayout)findViewById(R.id.levalliyou);
		levalliyou.setOnClickListener(this);
		sm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		date = new Date(System.currentTimeMillis());
		// Keeps only the date part of the formatted timestamp.
		time = sm.format(date).split(" ")[0];
		begin_date.setText(time);
		last_date.setText(time);
		begintime = sm.format(date);
		lasttime = sm.format(date);
		lasttime = lasttime.split(" ")[0] + " 23:59:59" ;
		sm1 = new SimpleDateFormat("HH:mm:ss");
		// Runs on the main thread. Message 1 is posted only after SaveData returns without
		// throwing. It closes the loading dialog, opens StudentLeave and finishes this screen.
		// Message 2 is posted when SaveData throws.
		handle = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					dismissLoadingDialog();
					CommonTools.showShortToast(ChoseLevalActivity.this, R.string.leavesuccess);
					Intent intent = new Intent(ChoseLevalActivity.this, StudentLeave.class);
					startActivity(intent);
					finish();
					break;
				case 2:
					dismissLoadingDialog();
					CommonTools.showShortToast(ChoseLevalActivity.this, R.string.submitfailed);
					break;
				default:
					break;
				}
			}
		};
		chose_begin_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
 				new DatePickerDialog(ChoseLevalActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker dp, int year,
												  int month, int dayOfMonth) {
								// The picker's month is zero-based, hence month+1. The built
								// string has no zero padding, which this pattern still parses.
								SimpleDateFormat myFmt2=new SimpleDateFormat("yyyy-MM-dd");
								try {
									// getGapCount(picked, today) is positive only when today lies
									// after the picked day, that is, when the pick is in the past.
									// Picking today gives 0 and is accepted.
									if(getGapCount(myFmt2.parse(year+"-"+(month+1)+"-"+dayOfMonth),myFmt2.parse(time)) > 0){
										CommonTools.showShortToast(ChoseLevalActivity.this, R.string.thedateoftheselectionshouldnotbelessthanthecurrentdate);
									}else{
										begin_date.setText(year+"-"+(month+1)+"-"+dayOfMonth);
										Date date = new Date(System.currentTimeMillis());
										// The picked day is combined with the current time of day,
										// not midnight.
										begintime = year+"-"+(month+1)+"-"+dayOfMonth+" "+sm1.format(date) ;
										ToastUtil.showLongToast(ChoseLevalActivity.this, begintime);
										// A start after the last day moves the last day to it.
										if (getGapCount(myFmt2.parse(lasttime), myFmt2.parse(begintime)) > 0) {
											last_date.setText(begin_date.getText());
											lasttime = begintime.split(" ")[0] + " 23:59:59";
										}
										// Leave days are the gap plus one, counting both ends: the
										// same start and end day gives 0+1 = 1, and days two apart
										// give 3. The date-only pattern parses the leading date
										// and ignores the time text after it.
										money_day.setText(getGapCount(myFmt2.parse(begintime), myFmt2.parse(lasttime.split(" ")[0]))+1+"");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		chose_last_date = (RelativeLayout)findViewById(R.id.chose_last_date);
		chose_last_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
 		 		new DatePickerDialog(ChoseLevalActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker dp, int year,
									int month, int dayOfMonth) {
								SimpleDateFormat myFmt2=new SimpleDateFormat("yyyy-MM-dd");
								try {
									if(getGapCount(myFmt2.parse(year+"-"+(month+1)+"-"+dayOfMonth),myFmt2.parse(time)) > 0){
										CommonTools.showShortToast(ChoseLevalActivity.this, R.string.thedateoftheselectionshouldnotbelessthanthecurrentdate);
									}else if(getGapCount(myFmt2.parse(year+"-"+(month+1)+"-"+dayOfMonth),myFmt2.parse(begintime)) > 0){
										CommonTools.showShortToast(ChoseLevalActivity.this, R.string.endtimecannotbelessthanstarttime);
									}else{
										last_date.setText(year+"-"+(month+1)+"-"+dayOfMonth);
										lasttime = year+"-"+(month+1)+"-"+dayOfMonth+" 23:59:59";
										money_day.setText(getGapCount(myFmt2.parse(begintime), myFmt2.parse(lasttime.split(" ")[0]))+1+"");
										ToastUtil.showLongToast(ChoseLevalActivity.this, lasttime);
									}
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
 	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnOk) {
			// The loading dialog stays until handle receives message 1 or 2.
			showLoadingDialog();
			final Date date = new Date(System.currentTimeMillis());
			// The network call runs off the main thread, and its result comes back only through
			// handle.
			Thread thread = new Thread() {
				@Override
				public void run() {
					BindItem bindItem = new BindItem();
					bindItem.put("child_id", child.getChild_id());
					bindItem.put("bgdate", begintime);
					bindItem.put("enddate", lasttime);
					// leavedate is the moment of submission, captured when the button was pressed.
					bindItem.put("leavedate", sm.format(date));
					// daynum is sent as the text on screen, so it reflects the last picker update.
					bindItem.put("daynum", money_day.getText().toString());
					bindItem.put("cause", liyou.getText().toString());
					
					try {
						Webservice.SaveData("ChildLeave",bindItem);
						Message message = new Message();
						message.what = 1;
						handle.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						handle.sendEmptyMessage(2);
					}
					
				}
			};
			thread.start();
		} else if (id == R.id.levalliyou) {

			// The reason is entered on a separate screen, and its result arrives in
			// onActivityResult under request code 1000.
			Intent intent = new Intent(ChoseLevalActivity.this, SaveLevalActivity.class);

			startActivityForResult(intent, 1000);
		}
	}
	/**
	 * Created in initViews and used by the submit thread to hand its outcome back to the main
	 * thread.
	 */
	private Handler handle;
	@Override
	          protected  void onActivityResult(int requestCode, int resultCode,  Intent data)  {

		super.onActivityResult(requestCode, resultCode, data);

		// Only a confirmed result from the reason screen replaces the reason; a cancel keeps the
		// previous text.
		if  (requestCode  ==  1000  &&  resultCode  ==  RESULT_OK)  {

					Bundle bd = data.getExtras();

					String r = bd.getString( "text");

					liyou.setText(r);

		}

	}
	/**
	 * Returns whole days from startDate to endDate in the default time zone. The result is
	 * positive when endDate is later, negative when earlier, and 0 on the same day. Both dates are
	 * reset to midnight first, so the time of day is ignored: 23:00 on one day and 01:00 on the
	 * next give 1.
	 */
	public int getGapCount(Date startDate, Date endDate) {
		Calendar fromCalendar = Calendar.getInstance();
		fromCalendar.setTime(startDate);
		fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
		fromCalendar.set(Calendar.MINUTE, 0);
		fromCalendar.set(Calendar.SECOND, 0);
		fromCalendar.set(Calendar.MILLISECOND, 0);

		Calendar toCalendar = Calendar.getInstance();
		toCalendar.setTime(endDate);
		toCalendar.set(Calendar.HOUR_OF_DAY, 0);
		toCalendar.set(Calendar.MINUTE, 0);
		toCalendar.set(Calendar.SECOND, 0);
		toCalendar.set(Calendar.MILLISECOND, 0);

		// A day is 86,400,000 ms. The quotient is rounded, so a day shortened or lengthened by a
		// clock change still counts whole.
		return (int) Math.round((toCalendar.getTime().getTime() - fromCalendar
				.getTime().getTime()) / (double) (1000 * 60 * 60 * 24));
	}
}
