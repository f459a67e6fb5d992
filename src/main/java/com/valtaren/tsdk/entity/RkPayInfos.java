/*
 * Plain holder for one purchase request: the product description, id, name, price and amount, the
 * order id, the player's server, a free-form user info string and a map of extra game data.
 * Setters store values as given with no checks, and unset fields stay null or 0.
 */
package com.valtaren.tsdk.entity;

import java.util.Map;

/**
 * 游戏传入的支付信息
 */
public class RkPayInfos {

	private String proDes;
	private String orderId;
	private int proAmount;
	private String proId;
	private String proName;
	/**
	 * The price is a float, so decimal prices such as 0.1 aren't stored exactly.
	 */
	private float proPrice;
	private String userServer;
	private String cpUserInfo;
	/**
	 * The map is kept by reference, so later changes the caller makes to it show through
	 * getGameInfo.
	 */
	private Map<String, String> gameInfo;

	public String get_proDes() {
		return proDes;
	}

	public void set_proDes(String proDes) {
		this.proDes = proDes;
	}

	public String get_orderId() {
		return orderId;
	}

	public void set_orderId(String orderId) {
		this.orderId = orderId;
	}

	public void set_proAmount(int proAmount) {
		this.proAmount = proAmount;
	}

	public String get_proId() {
		return proId;
	}

	public void set_proId(String proId) {
		this.proId = proId;
	}

	public String get_proName() {
		return proName;
	}

	public void set_proName(String proName) {
		this.proName = proName;
	}

	public float get_proPrice() {
		return proPrice;
	}

	public void set_proPrice(float proPrice) {
		this.proPrice = proPrice;
	}

	public String get_userServer() {
		return userServer;
	}

	public void set_userServer(String userServer) {
		this.userServer = userServer;
	}

	public String get_cpUserInfo() {
		return cpUserInfo;
	}

	public void set_cpUserInfo(String cpUserInfo) {
		this.cpUserInfo = cpUserInfo;
	}

	public Map<String, String> getGameInfo() {
		return gameInfo;
	}

	public void setGameInfo(Map<String, String> gameInfo) {
		this.gameInfo = gameInfo;
	}
}
