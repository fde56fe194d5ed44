/*
 * Orders UserInfo objects by ascending points value. compare casts both arguments to UserInfo, so
 * objects of any other type throw ClassCastException.
 */
package com.galbedor.powerhelp.activity;

import com.galbedor.powerhelp.model.UserInfo;

import java.util.Comparator;

class ReleaseStateComparator implements Comparator {
	final ReleaseListActivity activity;

	ReleaseStateComparator(ReleaseListActivity activity) {
		this.activity = activity;
	}

	public int compareByState(UserInfo user1, UserInfo user2) {
		// Integer.compareTo returns the sign without subtracting, so extreme points values cannot
		// overflow.
		return Integer.valueOf(user1.getPoints() ).compareTo(user2.getPoints());
	}

	@Override
	public int compare(Object o, Object o1) {
		UserInfo op1 = (UserInfo)o;
		UserInfo op2 = (UserInfo)o1;
		return compareByState(op1, op2);
	}
}
