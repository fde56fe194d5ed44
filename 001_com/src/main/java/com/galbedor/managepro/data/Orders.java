/*
 * Holds one order as a whole: its code and id, the Cart entries it contains, the amounts, the
 * state and type codes, the payment details, the receiver's address parts and contact, and the
 * pay, send and receive flags with their time strings. Every value is stored and returned as set,
 * with no parsing, no validation and no links between fields, so keeping them consistent is up to
 * the code that fills the object.
 */
package com.galbedor.managepro.data;

import java.util.List;

public class Orders {
    private String  code;
    /**
     * The detail list is kept by reference: getDetail returns the same list that was passed to
     * setDetail, so a change made through either is shared.
     */
    private List<Cart> detail;
    private int id;
    /**
     * moneyName is text kept apart from the numeric amounts; nothing here combines it with them.
     */
    private String moneyName;
    private String name;
    /**
     * needPay and totalMoney are stored separately; the class neither derives needPay from
     * totalMoney nor checks that one is not greater than the other.
     */
    private double needPay;
    private String orderNote;
    /**
     * orderstate, ordertype, payMent and paytype are raw int codes; no constants or checks here
     * limit their range.
     */
    private int orderstate;
    /**
     * All time values in this class (ordertime, paytime, sendtime, receivetime) are plain strings,
     * so any ordering or date arithmetic needs parsing elsewhere.
     */
    private String ordertime;
    private int ordertype;
    /**
     * pay, send and receive are independent booleans. Setting one does not set its matching time
     * string or the other flags, so a caller can record them in any order.
     */
    private boolean pay;
    private int payMent;
    private String paycode;
    private String paytime;
    private int paytype;
    private boolean receive;
    private String receivetime;
    /**
     * The receiver address is split into recvAreaName, recvLouName, recvPart and recvDoor, with
     * recvId as an int. RecvAddress uses the same split, and its getAddress joins such parts into
     * one string.
     */
    private String recvAreaName;
    private String recvDoor;
    private int recvId;
    private String recvLouName;
    private String recvName;
    private String recvPart;
    private String recvTel;
    private boolean send;
    private String sendtime;
    /**
     * totalCount is stored, not counted from detail, so it can differ from the list size if only
     * one of them is updated.
     */
    private int totalCount;
    private double totalMoney;
    private int vkey;

    /**
     * 获取订单编号
     */
    public String getCode() {
        return code;
    }

    /**
     * 获取底下商品详细信息
     */
    public List<Cart> getDetail() {
        return detail;
    }

    /**
     * 获取订单id
     */
    public int getId() {
        return id;
    }

    public String getMoneyName() {
        return moneyName;
    }

    public String getName() {
        return name;
    }

    public double getNeedPay() {
        return needPay;
    }

    public String getOrderNote() {
        return orderNote;
    }

    /**
     * 订单状态
     */
    public int getOrderstate() {
        return orderstate;
    }

    /**
     * 下单时间
     */
    public String getOrdertime() {
        return ordertime;
    }

    public int getOrdertype() {
        return ordertype;
    }

    public int getPayMent() {
        return payMent;
    }

    public String getPaycode() {
        return paycode;
    }

    public String getPaytime() {
        return paytime;
    }

    public int getPaytype() {
        return paytype;
    }

    /**
     * 获取完成时间
     */
    public String getReceivetime() {
        return receivetime;
    }

    /**
     * 获取收件人地址
     */
    public String getRecvAreaName() {
        return recvAreaName;
    }

    public String getRecvDoor() {
        return recvDoor;
    }

    public int getRecvId() {
        return recvId;
    }

    public String getRecvLouName() {
        return recvLouName;
    }

    /**
     * 获取收件人姓名
     */

    public String getRecvName() {
        return recvName;
    }

    public String getRecvPart() {
        return recvPart;
    }


    /**
     * 获取收件人电话号码
     */
    public String getRecvTel() {
        return recvTel;
    }

    public String getSendtime() {
        return sendtime;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * 获取订单总价
     */
    public double getTotalMoney() {
        return totalMoney;
    }

    public int getVkey() {
        return vkey;
    }

    public boolean isPay() {
        return pay;
    }

    public boolean isReceive() {
        return receive;
    }

    public boolean isSend() {
        return send;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDetail(List<Cart> detail) {
        this.detail = detail;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMoneyName(String moneyName) {
        this.moneyName = moneyName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedPay(double needPay) {
        this.needPay = needPay;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    public void setOrderstate(int orderstate) {
        this.orderstate = orderstate;
    }

    public void setOrdertime(String ordertime) {
        this.ordertime = ordertime;
    }

    public void setOrdertype(int ordertype) {
        this.ordertype = ordertype;
    }

    public void setPay(boolean pay) {
        this.pay = pay;
    }

    public void setPayMent(int payMent) {
        this.payMent = payMent;
    }

    public void setPaycode(String paycode) {
        this.paycode = paycode;
    }

    public void setPaytime(String paytime) {
        this.paytime = paytime;
    }

    public void setPaytype(int paytype) {
        this.paytype = paytype;
    }

    public void setReceive(boolean receive) {
        this.receive = receive;
    }

    public void setReceivetime(String receivetime) {
        this.receivetime = receivetime;
    }

    public void setRecvAreaName(String recvAreaName) {
        this.recvAreaName = recvAreaName;
    }

    public void setRecvDoor(String recvDoor) {
        this.recvDoor = recvDoor;
    }

    public void setRecvId(int recvId) {
        this.recvId = recvId;
    }

    public void setRecvLouName(String recvLouName) {
        this.recvLouName = recvLouName;
    }

    public void setRecvName(String recvName) {
        this.recvName = recvName;
    }

    public void setRecvPart(String recvPart) {
        this.recvPart = recvPart;
    }

    public void setRecvTel(String recvTel) {
        this.recvTel = recvTel;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }

    public void setVkey(int vkey) {
        this.vkey = vkey;
    }
}
