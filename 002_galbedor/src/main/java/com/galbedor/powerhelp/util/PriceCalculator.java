/*
 * Multiplies a unit price by a quantity through BigDecimalUtil rather than with plain double
 * arithmetic.
 */
package com.galbedor.powerhelp.util;

import com.galbedor.managepro.util.BigDecimalUtil;

/**
 * 金额计算 without binary rounding errors
 */
public class PriceCalculator {

	public static double multiply(double price, int quantity) {
		return BigDecimalUtil.multiplyPrecise(price, quantity);
	}
}
