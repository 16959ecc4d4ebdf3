package com.garretix.gokitchen.bean;

/**
 * 下载(收藏)的菜谱
 */
public class DishData {
	/**
	 * This is a plain holder. Every field starts as null and changes only through its setter.
	 */
	private String code;
	private String json;
	private String text;
	private String imageUrl;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
