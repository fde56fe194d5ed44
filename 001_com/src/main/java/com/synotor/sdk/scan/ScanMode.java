package com.synotor.sdk.scan;

public enum ScanMode {

	/**无序扫描*/
	UNORDERED,

	/**有序扫描*/
	ORDEREDSCAN,

	/**后台有序扫描*/
	ORDEREDSCANBG,

	/**无过滤扫描*/
	NONFILTERSCAN;
}
