/*
 * Sorts ProductInfo items by ascending getSales() status: status 0 comes before 2, and equal
 * statuses compare as 0. The activity reference is stored but never used.
 */
package com.galbedor.powerhelp.activity;

import com.galbedor.powerhelp.model.ProductInfo;

import java.util.Comparator;

class OrderOldStateComparator implements Comparator<ProductInfo> {
	
	final OrderOldActivity activity;

	OrderOldStateComparator(OrderOldActivity orderOldActivity) {
		activity = orderOldActivity;
	}

	public int compareByState(ProductInfo a, ProductInfo b) {
		return Integer.valueOf(a.getSales()).compareTo(Integer.valueOf(b.getSales()));
	}

	@Override
	public int compare(ProductInfo a, ProductInfo b) {
		return compareByState(a, b);
	}
}
