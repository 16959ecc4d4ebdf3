package com.garretix.gokitchen.bean;

/**
 * 分类项
 */
public class ClassifyDetail {
	/**
	 * Only getters are declared here, so a new instance returns null from both.
	 */
	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
