package com.valritia.productions.gardenworld.maas.pay;

public interface IPayWindow {
	
	/**
	 * 确认交易回调方法
	 * @param tradeNo  交易凭证
	 * @param mp  商品信息
	 * @param price 支付价格
	 */
	public void onConfirm(String tradeNo, String mp, String price, String personnum);
	
	/**
	 * 取消交易回调方法
	 */
	public void onCancel();
}
