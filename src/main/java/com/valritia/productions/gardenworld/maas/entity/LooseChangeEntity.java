/*
 * Summarises the change wallet with two int amounts plus the bound account's name and binding
 * flag.
 */
package com.valritia.productions.gardenworld.maas.entity;

/**
 * 零钱汇总：收到的礼物金额、已提现金额、绑定的收款账号（binding 为 "1" 表示已绑定）
 */
public class LooseChangeEntity {

    /**
     * Both amounts are int and start at 0, so no fractional part can be stored; the unit is not
     * fixed by this class.
     */
    private int inamt;
    private int outamt;
    private String bankname;
    /**
     * Test with "1".equals(binding), which is false for null.
     */
    private String binding;

    public int getInamt() {
        return inamt;
    }

    public void setInamt(int inamt) {
        this.inamt = inamt;
    }

    public int getOutamt() {
        return outamt;
    }

    public void setOutamt(int outamt) {
        this.outamt = outamt;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getBinding() {
        return binding;
    }

    public void setBinding(String binding) {
        this.binding = binding;
    }
}
