/*
 * Holds one seller's record for the life-service listing: its delivery fee, count, time text and
 * type, an id, intro text, picture reference and the list of items it offers. Every field is read
 * and written through plain getters and setters, with no checks and no values derived from others.
 */
package com.galbedor.managepro.data;

import java.util.List;

/**
 * 生活服务零售商
 * @ClassName: LifeServiceSeller
 */
public class LifeServiceSeller {
    private double deliverFee;
    private int deliverNum;
    /**
     * Delivery time is kept as free text, not as a parsed time value.
     */
    private String deliverTime;
    private int deliverType;
    private int id;
    private String intro;
    /**
     * The list is kept by reference: setItems stores the caller's list and getItems returns that
     * same object, so a change made through either side is seen by both.
     */
    private List<LifeServiceItem> items;
    private String name;
    private String pic;

    public double getDeliverFee() {
        return deliverFee;
    }

    public int getDeliverNum() {
        return deliverNum;
    }

    public String getDeliverTime() {
        return deliverTime;
    }

    public int getDeliverType() {
        return deliverType;
    }

    public int getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public List<LifeServiceItem> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public void setDeliverFee(double deliverFee) {
        this.deliverFee = deliverFee;
    }

    public void setDeliverNum(int deliverNum) {
        this.deliverNum = deliverNum;
    }

    public void setDeliverTime(String deliverTime) {
        this.deliverTime = deliverTime;
    }

    public void setDeliverType(int deliverType) {
        this.deliverType = deliverType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setItems(List<LifeServiceItem> items) {
        this.items = items;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
