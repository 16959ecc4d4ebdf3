package com.garretix.gokitchen.ui.more;

/**
 * 选图设置
 */
public class BarChooseImg {
	public static int maxImg = 9;				// 最多可选图片数
	public static String cameraTakedImgUrl = "";	// 拍照保存的图片地址
}
