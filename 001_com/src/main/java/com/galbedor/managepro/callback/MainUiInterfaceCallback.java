/*
 * Receives the calls a web page makes through WebViewInterface. Each screen overrides only the
 * calls its page makes (and may call super); the others do nothing. WebViewInterface delivers
 * the calls on the main thread.
 */
package com.galbedor.managepro.callback;

public class MainUiInterfaceCallback {

	/**
	 * 添加购物车
	 */
	public void appCartClick(int productId) {
	}

	/**
	 * 显示购买按钮
	 */
	public void showBuyControl(int productId) {
	}

	/**
	 * 显示分享按钮
	 */
	public void showShareBtn(String url) {
	}

	/**
	 * 预约时间选择
	 */
	public void onYyTimeSelect(int parentPos, String chooseDate, String chooseTime) {
	}

	/**
	 * 打开收货地址选择
	 */
	public void openRecvAddressActivity(int selectType) {
	}

	/**
	 * 浏览图片
	 */
	public void ImageBrowser(String jsonString, String currentUrl) {
	}
}
