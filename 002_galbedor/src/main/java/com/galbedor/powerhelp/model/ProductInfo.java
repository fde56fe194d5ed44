/*
 * Serializable order record with its code, name, cost, states, payment and delivery details and
 * the receiver's contact. Each field has a second setter name, and some have a second getter name,
 * all reaching the same field; for example setPrice(12.5) followed by getCost() gives 12.5.
 * Strings start as "" and numbers as 0 until set.
 */
package com.galbedor.powerhelp.model;

import java.io.Serializable;

/**
 * 订单信息
 * The order lists and PayActivity fill the same order keys under two sets of setter names; each
 * pair of names below reads and writes one field.
 */
public class ProductInfo implements Serializable {

	private int id;
	private String code = "";
	private String name = "";// warename / repairname / roomname / projectname
	private double cost;
	/**
	 * getSales and setSales read and write this same field, so a sales value and the order state
	 * cannot both be held.
	 */
	private int orderState;
	/**
	 * Also written by setImage.
	 */
	private String orderState2 = "";
	/**
	 * Also written by setBrand.
	 */
	private String orderTime = "";
	/**
	 * Also written by setType, so a type number set there is what getPayType returns.
	 */
	private int payType;
	/**
	 * payCode is also written by setDescription, and payTime on the next line by setUnit.
	 */
	private String payCode = "";
	private String payTime = "";
	/**
	 * tranCode, sendTime and receiveTime are also written by setExtra, setTag and setRemark.
	 */
	private String tranCode = "";
	private String sendTime = "";
	private String receiveTime = "";
	/**
	 * receiveName, receiveTel and receiveAddress are also written by setCover, setLink and
	 * setDetail, and they are read back through their own getters.
	 */
	private String receiveName = "";
	private String receiveTel = "";
	private String receiveAddress = "";
	/**
	 * getStock returns this id, not a stock quantity.
	 */
	private int wareId;// 费用订单所属的发布信息

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getName() { return name; }
	public String getTitle() { return name; }
	public void setName(String name) { this.name = name; }
	public void setWareName(String name) { this.name = name; }
	public double getCost() { return cost; }
	public double getPrice() { return cost; }
	public void setCost(double cost) { this.cost = cost; }
	public void setPrice(double cost) { this.cost = cost; }
	public int getOrderState() { return orderState; }
	public int getSales() { return orderState; }
	public void setOrderState(int orderState) { this.orderState = orderState; }
	public void setSales(int orderState) { this.orderState = orderState; }
	public void setOrderState2(String orderState2) { this.orderState2 = orderState2; }
	public void setImage(String orderState2) { this.orderState2 = orderState2; }
	public void setOrderTime(String orderTime) { this.orderTime = orderTime; }
	public void setBrand(String orderTime) { this.orderTime = orderTime; }
	public int getPayType() { return payType; }
	public void setPayType(int payType) { this.payType = payType; }
	public void setType(int payType) { this.payType = payType; }
	public String getPayCode() { return payCode; }
	public void setPayCode(String payCode) { this.payCode = payCode; }
	public void setDescription(String payCode) { this.payCode = payCode; }
	public String getPayTime() { return payTime; }
	public void setPayTime(String payTime) { this.payTime = payTime; }
	public void setUnit(String payTime) { this.payTime = payTime; }
	public void setTranCode(String tranCode) { this.tranCode = tranCode; }
	public void setExtra(String tranCode) { this.tranCode = tranCode; }
	public void setSendTime(String sendTime) { this.sendTime = sendTime; }
	public void setTag(String sendTime) { this.sendTime = sendTime; }
	public void setReceiveTime(String receiveTime) { this.receiveTime = receiveTime; }
	public void setRemark(String receiveTime) { this.receiveTime = receiveTime; }
	public String getReceiveName() { return receiveName; }
	public void setReceiveName(String receiveName) { this.receiveName = receiveName; }
	public void setCover(String receiveName) { this.receiveName = receiveName; }
	public String getReceiveTel() { return receiveTel; }
	public void setReceiveTel(String receiveTel) { this.receiveTel = receiveTel; }
	public void setLink(String receiveTel) { this.receiveTel = receiveTel; }
	public String getReceiveAddress() { return receiveAddress; }
	public void setReceiveAddress(String receiveAddress) { this.receiveAddress = receiveAddress; }
	public void setDetail(String receiveAddress) { this.receiveAddress = receiveAddress; }
	public int getStock() { return wareId; }
	public void setWareId(int wareId) { this.wareId = wareId; }
}
