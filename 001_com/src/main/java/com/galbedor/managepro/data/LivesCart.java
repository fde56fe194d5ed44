/*
 * Represents one line of the life-service cart: product id, name, quantity, image, chosen spec id,
 * line subtotal, voucher id, and the yyDate, yyTime and yyTimeId values. The fields up to
 * voucherId are public, so callers may set them directly as well as through the setters; the three
 * yy fields can be reached only through their accessors.
 */
package com.galbedor.managepro.data;

/**
 * 生活服务购物车
 * @ClassName: LivesCart
 */
public class LivesCart {
    public int id;
    public String name;
    public int num;
    public String productImg;
    public int specId;
    /**
     * The subtotal is stored, not recomputed from num, so updating num alone leaves it unchanged.
     */
    public double subtotal;
    /**
     * Explicitly starts at 0, the same as the int default, so a line with no voucher set reports
     * 0.
     */
    public int voucherId=0;
    private String yyDate;
    private String yyTime;
    private int yyTimeId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    public String getProductImg() {
        return productImg;
    }

    public int getSpecId() {
        return specId;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public int getVoucherId() {
        return voucherId;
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

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setProductImg(String productImg) {
        this.productImg = productImg;
    }

    public void setSpecId(int specId) {
        this.specId = specId;
    }

    public void setSubtotal(double subtotal) {
        this.subtotal = subtotal;
    }

    public void setVoucherId(int voucherId) {
        this.voucherId = voucherId;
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
