/*
 * Multiplies and adds doubles through BigDecimal values built from each double's shortest decimal
 * string, so multiplyPrecise(0.1, 0.2) gives 0.02 and addPrecise(0.1, 0.2) gives 0.3.
 */
package com.galbedor.managepro.util;

import java.math.BigDecimal;

/**
 * 数据计算处理类
 */

public class BigDecimalUtil {
    /**
     * BigDecimal的乘法运算
     */
    public static double multiplyPrecise(double v, double u){

        BigDecimal b1 = new BigDecimal(Double.toString(v));

        BigDecimal b2 = new BigDecimal(Double.toString(u));

        // The exact decimal product is rounded back to a double only once, here at the end.
        double result = b1.multiply(b2).doubleValue();
        return result;
    }

    /**
     * BigDecimal的加法运算
     */
    public static double addPrecise(double v,double u){

        BigDecimal b1 = new BigDecimal(Double.toString(v));

        BigDecimal b2 = new BigDecimal(Double.toString(u));

        return b1.add(b2).doubleValue();

    }
}
