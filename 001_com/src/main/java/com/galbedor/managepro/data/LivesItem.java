/*
 * Describes one life-service product as listed for sale: its product, seller, shop, sort and area
 * ids, its text fields, price values, stock and sales counts, voucher data, a list of
 * LivesItemSpec entries, and the yyDate, yyTime, yyTimeId, timeid and timeurl values. It is a
 * plain holder with one getter and one setter per field and no logic of its own, so every rule
 * tying fields together rests with the code that fills it.
 */
package com.galbedor.managepro.data;

import java.util.List;

public class LivesItem {
    /**
     * areaId is held as a String, unlike the other ids in this class, which are ints.
     */
    private String areaId;
    private String detail;
    private String headImg;
    private int id;
    private int isok;
    /**
     * Kept by reference: setListSpecs stores the caller's list and getListSpecs returns that same
     * list, so edits on either side are shared. Nothing here ties its size to specNum.
     */
    private List<LivesItemSpec> listSpecs;
    /**
     * maxPrice and minPrice are doubles while price is a String. The three are set independently,
     * and the class neither keeps price between min and max nor formats it from them.
     */
    private double maxPrice;
    private double minPrice;
    private String name;
    private String price;
    private int proId;
    private int proType;
    private int sellerId;
    private int shopId;
    private String shopName;
    private int soldNum;
    private int sortId;
    private String sortName;
    private int specNum;
    /**
     * stoke and soldNum are plain counts with no bounds checks, so a negative or zero value is
     * stored as given.
     */
    private int stoke;
    private int timeid;
    private String timeurl;
    /**
     * voucherId and voucherNum are separate fields; nothing here checks that a count is present
     * only when an id is set.
     */
    private int voucherId;
    private int voucherNum;
    /**
     * yyDate and yyTime are strings kept as received, alongside yyTimeId; LivesCart carries the
     * same three fields.
     */
    private String yyDate;
    private String yyTime;
    private int yyTimeId;
    public String getAreaId() {
        return areaId;
    }

    public String getDetail() {
        return detail;
    }

    public String getHeadImg() {
        return headImg;
    }

    public int getId() {
        return id;
    }

    public int getIsok() {
        return isok;
    }

    public List<LivesItemSpec> getListSpecs() {
        return listSpecs;
    }

    public double getMaxPrice() {
        return maxPrice;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public int getProId() {
        return proId;
    }

    public int getProType() {
        return proType;
    }

    public int getSellerId() {
        return sellerId;
    }

    public int getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public int getSoldNum() {
        return soldNum;
    }

    public int getSortId() {
        return sortId;
    }

    public String getSortName() {
        return sortName;
    }

    public int getSpecNum() {
        return specNum;
    }

    public int getStoke() {
        return stoke;
    }

    public int getTimeid() {
        return timeid;
    }

    public String getTimeurl() {
        return timeurl;
    }

    public int getVoucherId() {
        return voucherId;
    }

    public int getVoucherNum() {
        return voucherNum;
    }

    public String getYyDate() {
        return yyDate;
    }

    public String getYyTime() {
        return yyTime;
    }

    public int getYyTimeId() {
        return yyTimeId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsok(int isok) {
        this.isok = isok;
    }

    public void setListSpecs(List<LivesItemSpec> listSpecs) {
        this.listSpecs = listSpecs;
    }

    public void setMaxPrice(double maxPrice) {
        this.maxPrice = maxPrice;
    }

    public void setMinPrice(double minPrice) {
        this.minPrice = minPrice;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProId(int proId) {
        this.proId = proId;
    }

    public void setProType(int proType) {
        this.proType = proType;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setSoldNum(int soldNum) {
        this.soldNum = soldNum;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public void setSpecNum(int specNum) {
        this.specNum = specNum;
    }

    public void setStoke(int stoke) {
        this.stoke = stoke;
    }

    public void setTimeid(int timeid) {
        this.timeid = timeid;
    }

    public void setTimeurl(String timeurl) {
        this.timeurl = timeurl;
    }

    public void setVoucherId(int voucherId) {
        this.voucherId = voucherId;
    }

    public void setVoucherNum(int voucherNum) {
        this.voucherNum = voucherNum;
    }

    public void setYyDate(String yyDate) {
        this.yyDate = yyDate;
    }

    public void setYyTime(String yyTime) {
        this.yyTime = yyTime;
    }

    public void setYyTimeId(int yyTimeId) {
        this.yyTimeId = yyTimeId;
    }
}
