/*
 * Plain data holder for one purchase: title, caller order id, amount and extra info, set before a
 * pay call and read by PayActivity when it posts the order to the server.
 */
package com.welsaro.sdk;

public class Order {
	private String title;
	private String cpOrderId;
	private float money;
	private String cpInfo;
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public String getCpInfo() {
		return cpInfo;
	}

	public void setCpInfo(String cpInfo) {
		this.cpInfo = cpInfo;
	}
}
