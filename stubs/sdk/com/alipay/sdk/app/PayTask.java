// Stand-in for the Alipay SDK (not served by any registry): there is no payment service here, so every order comes back unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Answers in the "resultStatus={..};memo={..};result={..}" form: 4001 for an empty order, else 4000 (not paid). */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        boolean empty = orderInfo == null || orderInfo.isEmpty();
        String status = empty ? "4001" : "4000";
        String memo = empty ? "订单信息为空" : "支付未完成";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
