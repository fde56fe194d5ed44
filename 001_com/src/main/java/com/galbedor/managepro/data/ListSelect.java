/*
 * Carries the details shown and sent when booking a life service: image, id, name, quantity, unit
 * price, same-city flag, notes, service time, total, and the split between paying now and paying
 * on arrival. It is Serializable so it can be passed as a whole. All values are only stored and
 * returned; nothing here derives one from another.
 */
package com.galbedor.managepro.data;

import java.io.Serializable;

/**
 * 预约生活服务需要的基本资料
 * @ClassName: ListSelect
 */
public class ListSelect implements Serializable {
    private String headImg;
    private int id;
    private String name;
    private int num;//预约数量
    private double price;//价格
    private boolean cityState;//同城状态
    /**
     * notic, serviceTime and detailUrl start as empty strings, so their getters return non-null
     * text unless a setter is given null.
     */
    private String notic="";//服务说明
    private String serviceTime="";//服务时间
    /**
     * The total is stored as given and is not computed from num and price here, so a caller who
     * changes either must also set it.
     */
    private double totalMoney;//总金额
    private String detailUrl="";//详情Url
    /**
     * costPay and costLeave are independent fields; the class does not check that they add up to
     * totalMoney.
     */
    private double costPay;  // 立即支付
    private double costLeave;//到场付款
    public double getCostLeave() {
        return costLeave;
    }

    public double getCostPay() {
        return costPay;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getHeadImg() {
        return headImg;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNotic() {
        return notic;
    }

    public int getNum() {
        return num;
    }

    public double getPrice() {
        return price;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public double getTotalMoney() {
        return totalMoney;
    }

    public boolean isCityState() {
        return cityState;
    }

    public void setCityState(boolean cityState) {
        this.cityState = cityState;
    }

    public void setCostLeave(double costLeave) {
        this.costLeave = costLeave;
    }

    public void setCostPay(double costPay) {
        this.costPay = costPay;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotic(String notic) {
        this.notic = notic;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }


}
