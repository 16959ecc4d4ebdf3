package com.garretix.gokitchen.view;

/**
 * 分享栏
 */
public class BarShare {
	/**
	 * This is the only member: a constant with no behaviour attached.
	 */
	public static final String IMG_TYPE_WEB = "web";
}
