package com.galbedor.managepro.data;

/**
 * 更新的回调信息
 * @ClassName: UpdateListener
 */
public interface UpdateListener {
	
	/**
	 * 开始更新
	 */
	public void begin();
	
	/**
	 * 更新成功
	 */
	public void success();
	
	/**
	 * 更新出错
	 */
	public void error();
	
	/**
	 * 更新的进度
	 */
	public void update(int value);

}
