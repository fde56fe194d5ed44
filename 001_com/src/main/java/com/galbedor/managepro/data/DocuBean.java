/*
 * Mutable record for a feedback entry and its reply, followed by order-like fields; id is a String
 * while reId is an int. The fields from cnt onward have setters only, so they can be written but
 * not read through this class.
 */
package com.galbedor.managepro.data;

/**
 * 意见反馈及回复
 */
public class DocuBean {
	private String id;
	private String name;
	private String content;
	private String pubtime;
	/**
	 * isNew is read with isNew() and written with setNew, not setIsNew.
	 */
	private boolean isNew;
	private boolean re;
	private int reId;
	private String reName;
	private String recontent;
	private String retel;
	private String retime;
	/**
	 * Times such as pubtime, retime and rpretime are stored as strings, with no parsing or format
	 * check.
	 */
	private String rpretime;
	private int cnt;
	private String code;
	/**
	 * price is a String here, so no number conversion happens on set.
	 */
	private String price;
	private int payType;
	/**
	 * isPay is written through setIsPay, while send and recv use setSend and setRecv; all three
	 * start false.
	 */
	private boolean isPay;
	private boolean send;
	private boolean recv;
	/**
	 * The four time strings here start null and stay null until their setters are called.
	 */
	private String orderTime;
	private String payTime;
	private String sendTime;
	private String recvTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPubtime() {
		return pubtime;
	}

	public void setPubtime(String pubtime) {
		this.pubtime = pubtime;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isRe() {
		return re;
	}

	public void setRe(boolean re) {
		this.re = re;
	}

	public int getReId() {
		return reId;
	}

	public void setReId(int reId) {
		this.reId = reId;
	}

	public String getReName() {
		return reName;
	}

	public void setReName(String reName) {
		this.reName = reName;
	}

	public String getRecontent() {
		return recontent;
	}

	public void setRecontent(String recontent) {
		this.recontent = recontent;
	}

	public String getRetel() {
		return retel;
	}

	public void setRetel(String retel) {
		this.retel = retel;
	}

	public String getRetime() {
		return retime;
	}

	public void setRetime(String retime) {
		this.retime = retime;
	}

	public String getRpretime() {
		return rpretime;
	}

	public void setRpretime(String rpretime) {
		this.rpretime = rpretime;
	}

	public void setCnt(int cnt) {
		this.cnt = cnt;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public void setIsPay(boolean isPay) {
		this.isPay = isPay;
	}

	public void setSend(boolean send) {
		this.send = send;
	}

	public void setRecv(boolean recv) {
		this.recv = recv;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setRecvTime(String recvTime) {
		this.recvTime = recvTime;
	}
}
