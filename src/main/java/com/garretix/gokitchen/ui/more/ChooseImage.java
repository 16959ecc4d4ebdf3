package com.garretix.gokitchen.ui.more;

import java.util.ArrayList;

/**
 * 已选图片
 */
public class ChooseImage {
	public static ArrayList<String> listAllChoosedUrl = new ArrayList<String>();
}
