/*
 * Runs an Alipay payment for one trade number. pay builds a quoted key=value order string, signs
 * it through SignUtils, URL-encodes the signature and appends it with the sign type, then shows a
 * confirmation dialog. Only from the dialog's click listener does a background thread hand the
 * string to PayTask. A 9000 status goes to the caller's Handler as a Message, while 8000 and every
 * other status only show a toast.
 */
package com.valritia.productions.gardenworld.maas.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝支付
 */
public class ASSignupPayUtil {

	// 商户PID
	public static final String PARTNER = "YOUR_PARTNER_ID";
	// 商户收款账号
	public static final String SELLER = "YOUR_PARTNER_ID";
	// 商户私钥，pkcs8格式
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
	// 支付宝公钥
	public static  final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
	private String tradeno;
	private String goodsdtail;
	private String goods = "校园活动";
	private String price;
	private Activity activity;
	private String orderInfo;
	private String sign;
	private Handler mHandler;
	private BaseApplication baseApplication;
	private String personnum;
	/**
	 * Copied unchanged into Message.arg1 when the payment succeeds.
	 */
	private int flag;

	public ASSignupPayUtil(Activity acti, String tradno, String goodsDetail, String pri, Handler handler, BaseApplication bs, String personnum, int flag) {
		this.tradeno = tradno;
		this.goodsdtail = goodsDetail;
		this.price = pri;
		this.activity = acti;
		this.mHandler = handler;
		this.baseApplication = bs;
		this.personnum = personnum;
		this.flag = flag;

	}

	public void pay() {
		// 生成订单信息
		orderInfo = getOrderInfo(goods, goodsdtail, price);
		// 对订单做RSA签名
		sign = sign(orderInfo);
		try {
			// Encoding happens after signing, so the signature covers the raw order string while
			// payInfo carries the encoded form.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("PayWindow", e.getMessage());
		}
		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);
				// PayResult parses the raw string PayTask returns; only its status is read here.
				PayResult payResult = new PayResult(result);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 支付成功
					Message message = new Message();
					// flag goes in arg1 and tradeno in obj; the message is handled on whatever
					// looper the caller's Handler was created with.
					message.arg1 = flag;
					message.obj = tradeno;
					mHandler.sendMessage(message);

				} else if (TextUtils.equals(resultStatus, "8000")) {
					// 支付结果确认中
					CommonTools.showLongToast(activity, "支付结果确认中");
				} else {
					// 支付失败
					CommonTools.showLongToast(activity, "支付失败");
				}
			}
		};
		// The dialog shows the trade number, nickname with user id, personnum and price; nothing
		// is paid unless its click listener runs.
		MessageDialog.confirmDialog4(activity, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDialog.dialogDel.dismiss();
				// 必须异步调用
				Thread payThread = new Thread(payRunnable);
				payThread.start();
				MessageDialog.dialogDel.dismiss();
			}
		}, tradeno, BaseApplication.getNkName() + "(" + BaseApplication.getInstance().getUserId_2() + ")", personnum + "", price);
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo(String subject, String body, String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + tradeno + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";
		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&notify_url=\""
				+ "http://notify.msp.hk/notify.htm" + "\"";
		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";
		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		// 设置未付款交易的超时时间：30分钟
		orderInfo += "&it_b_pay=\"30m\"";
		// out_trade_no is taken from the tradeno field rather than a parameter, and subject is
		// always the goods field when called from pay.
		return orderInfo;
	}

	/**
	 * 获取商户订单
	 * 
	 */
	public String getOutTradeNo() {
		// Result is the ten MMddHHmmss digits followed by the first five characters of
		// Random.nextInt's text, which may start with a minus sign.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);
		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 */
	public String sign(String content) {
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 */
	public String getSignType() {
		// Appended after the signature, so sign_type is not part of the signed content.
		return "sign_type=\"RSA\"";
	}
}
