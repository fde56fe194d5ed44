/*
 * Serializable bill record that holds dates as text, amounts as doubles, two boolean flags, a
 * voucher reference and an item list. Every field is plain and unchecked, defaulting to null, 0 or
 * false.
 */
package com.galbedor.managepro.data;

import java.io.Serializable;
import java.util.List;

/**
 * 物业缴费账单
 */
public class CostData implements Serializable {
	private String code;
	private String name;
	/**
	 * Dates and payTime are kept as strings, so no format is checked.
	 */
	private String beginDate;
	private String endDate;
	/**
	 * minNum and maxNum are doubles, with no check that minNum does not exceed maxNum.
	 */
	private double minNum;
	private double maxNum;
	private double sumPay;
	private double payFee;
	private String payTime;
	/**
	 * checked and lock start false and change only through their setters.
	 */
	private boolean checked;
	private boolean lock;
	/**
	 * voucherId and voucherName have setters but no getters here.
	 */
	private int voucherId;
	private String voucherName;
	/**
	 * Serializing a CostData also serializes this list and its ListSelect elements, so those must
	 * be Serializable as well or writing fails with NotSerializableException.
	 */
	private List<ListSelect> itemList;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public double getMinNum() {
		return minNum;
	}

	public void setMinNum(double minNum) {
		this.minNum = minNum;
	}

	public double getMaxNum() {
		return maxNum;
	}

	public void setMaxNum(double maxNum) {
		this.maxNum = maxNum;
	}

	public double getSumPay() {
		return sumPay;
	}

	public void setSumPay(double sumPay) {
		this.sumPay = sumPay;
	}

	public double getPayFee() {
		return payFee;
	}

	public void setPayFee(double payFee) {
		this.payFee = payFee;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isLock() {
		return lock;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	public void setVoucherId(int voucherId) {
		this.voucherId = voucherId;
	}

	public void setVoucherName(String voucherName) {
		this.voucherName = voucherName;
	}

	public List<ListSelect> getItemList() {
		return itemList;
	}

	public void setItemList(List<ListSelect> itemList) {
		this.itemList = itemList;
	}
}
