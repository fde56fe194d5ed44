package com.galbedor.managepro.data;

/**
 * 抵扣劵设置信息
 */
public class Voucher {
	
	private int id; //ID
	private String name; //名称
	private double quota; //额度
	private String notic; //使用规则
	private double price; //价格
	
	
	/**
	 * 获取id
	 * @return
	 */
	public int getId() {
		return id;
	}

	/**
	 * 获取名称
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * 获取额度
	 * @return
	 */
	public double getQuota() {
		return quota;
	}

	/**
	 * 抵扣券使用说明
	 * @return
	 */
	public String getNotic() {
		return notic;
	}

	/**
	 * 获取价格
	 * @return
	 */
	public double getPrice() {
		return price;
	}

	/**
	 * 设置ID
	 * @param id
	 */
	public void setId(int id) {
		this.id = id;
	} 

	/**
	 * 设置名称
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 设置额度
	 * @param quota
	 */
	public void setQuota(double quota) {
		this.quota = quota;
	}

	/**
	 * 设置抵扣劵使用说明
	 * @param notic
	 */
	public void setNotic(String notic) {
		this.notic = notic;
	}

	/**
	 * 设置价格
	 * @param price
	 */
	public void setPrice(double price) {
		this.price = price;
	}
	
	
}
