/*
 * Describes one fee payment as a PrepayBean summary plus a list of PaydtlsBean line items. Each
 * line item carries its own billid, feeitem_id and feeitem_name, a note, a start and end date, and
 * an int shouldAmt. The summary holds childName and gcName, dates as strings, int fee parts, a
 * float payAmt and three Object-typed fields. All three classes are Serializable mutable beans
 * whose getters return the stored references. Nothing here sums the fee parts or checks that the
 * line items match the summary.
 */
package com.valritia.productions.gardenworld.maas.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable together with both nested classes, because Java serialization writes the whole
 * object graph. The List held in paydtls must also be a serializable implementation.
 */
public class PayFeeActivityEntity implements Serializable {

    /**
     * A single summary object, which stays null until setPrepay runs.
     */
    private PrepayBean prepay;
    /**
     * Line items kept in the order supplied. The list is stored by reference, so later changes to
     * it show through getPaydtls.
     */
    private List<PaydtlsBean> paydtls;

    public PrepayBean getPrepay() {
        return prepay;
    }

    public void setPrepay(PrepayBean prepay) {
        this.prepay = prepay;
    }

    public List<PaydtlsBean> getPaydtls() {
        return paydtls;
    }

    public void setPaydtls(List<PaydtlsBean> paydtls) {
        this.paydtls = paydtls;
    }

    /**
     * Static nested, so it carries no reference to an outer PayFeeActivityEntity and can be built
     * and serialized on its own.
     */
    public static class PrepayBean implements Serializable {

        private String childId;
        private String childName;
        private String crdate;
        /**
         * creator, periodstr and periodtag are typed as Object. Serializing a PrepayBean therefore
         * succeeds only when the values put in them are themselves serializable; otherwise writing
         * throws NotSerializableException.
         */
        private Object creator;
        /**
         * edufee, meals, otherfee and shouldAmt are whole-number ints that default to 0, so an
         * absent amount and a real 0 look the same.
         */
        private int edufee;
        private String endDate;
        private String gcName;
        private String id;
        private int meals;
        private String note;
        private int otherfee;
        private String payDate;
        private Object periodstr;
        private Object periodtag;
        private int shouldAmt;
        private String startDate;
        private int tag;
        /**
         * Unlike the int amounts, payAmt is a float and holds only about seven significant digits.
         * For example, 16777217 can't be stored exactly and becomes 16777216, and 0.1 is kept as a
         * nearby binary value, so compare payAmt with a tolerance.
         */
        private float payAmt;

        public String getChildId() {
            return childId;
        }

        public void setChildId(String childId) {
            this.childId = childId;
        }

        public String getChildName() {
            return childName;
        }

        public void setChildName(String childName) {
            this.childName = childName;
        }

        public String getCrdate() {
            return crdate;
        }

        public void setCrdate(String crdate) {
            this.crdate = crdate;
        }

        public Object getCreator() {
            return creator;
        }

        public void setCreator(Object creator) {
            this.creator = creator;
        }

        public int getEdufee() {
            return edufee;
        }

        public void setEdufee(int edufee) {
            this.edufee = edufee;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public String getGcName() {
            return gcName;
        }

        public void setGcName(String gcName) {
            this.gcName = gcName;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getMeals() {
            return meals;
        }

        public void setMeals(int meals) {
            this.meals = meals;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public int getOtherfee() {
            return otherfee;
        }

        public void setOtherfee(int otherfee) {
            this.otherfee = otherfee;
        }

        public String getPayDate() {
            return payDate;
        }

        public void setPayDate(String payDate) {
            this.payDate = payDate;
        }

        public Object getPeriodstr() {
            return periodstr;
        }

        public void setPeriodstr(Object periodstr) {
            this.periodstr = periodstr;
        }

        public Object getPeriodtag() {
            return periodtag;
        }

        public void setPeriodtag(Object periodtag) {
            this.periodtag = periodtag;
        }

        public int getShouldAmt() {
            return shouldAmt;
        }

        public void setShouldAmt(int shouldAmt) {
            this.shouldAmt = shouldAmt;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public int getTag() {
            return tag;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }

        public float getPayAmt() {
            return payAmt;
        }

        public void setPayAmt(float payAmt) {
            this.payAmt = payAmt;
        }
    }

    /**
     * Static nested line item, Serializable so the paydtls list can be written together with its
     * parent.
     */
    public static class PaydtlsBean implements Serializable {

        private String billid;
        private String endDate;
        private String feeitem_id;
        private String feeitem_name;
        private String id;
        private String note;
        /**
         * A whole-number amount for this line only; it defaults to 0 and is never checked against
         * the summary's shouldAmt.
         */
        private int shouldAmt;
        private String startDate;

        public String getBillid() {
            return billid;
        }

        public void setBillid(String billid) {
            this.billid = billid;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public String getFeeitem_id() {
            return feeitem_id;
        }

        public void setFeeitem_id(String feeitem_id) {
            this.feeitem_id = feeitem_id;
        }

        public String getFeeitem_name() {
            return feeitem_name;
        }

        public void setFeeitem_name(String feeitem_name) {
            this.feeitem_name = feeitem_name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public int getShouldAmt() {
            return shouldAmt;
        }

        public void setShouldAmt(int shouldAmt) {
            this.shouldAmt = shouldAmt;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }
    }
}
