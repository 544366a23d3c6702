/*
 * Carries one wallet bill line for display; every field except tradeTime is an unparsed string, so
 * formatting, sorting and arithmetic on amounts happen in the caller.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 钱包账单的一条：金额、付款人、收款人、交易时间和接收时间（毫秒）、交易类型、支付方式、状态、备注
 */
public class QianbaomingxiEntity {

    /**
     * Text, not a number: parse it before adding or comparing, since "9.5" sorts after "10.0" as
     * strings.
     */
    private String amount;
    private String from;
    private String to;
    /**
     * A long starting at 0, unlike receiveTime, which is a string; the two times need different
     * handling.
     */
    private long tradeTime;
    private String receiveTime;
    private String tradeType;
    private String payType;
    /**
     * Compare with equals; it stays null until set.
     */
    private String payState;
    private String note;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public long getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(long tradeTime) {
        this.tradeTime = tradeTime;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayState() {
        return payState;
    }

    public void setPayState(String payState) {
        this.payState = payState;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
