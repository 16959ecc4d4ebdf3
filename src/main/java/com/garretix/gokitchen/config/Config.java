/*
 * Holds constants shared across the app: package and app identifiers, the SD card folder,
 * preference keys and counts for three recipe levels, category and menu labels, and database
 * names.
 */
package com.garretix.gokitchen.config;

public class Config {
	public static final String packageName = "com.garretix.gokitchen";		//包名
	public static final String appID = "12";								//app标志
	public static final String sdCardDir = "/xianghagokitchen/";
	//dish					
	public static final String xmlKey_imgCountPrimary = "imgCountPrimary";			// 初级菜谱key
	public static final String xmlKey_imgCountMedium = "imgCountMedium";			// 中级菜谱
	public static final String xmlKey_imgCountHigher = "imgCountHigher";			// 高级菜谱
	/**
	 * IMG_COUNT, dishNum and currentCountKey are parallel arrays: index 0 is primary, 1 medium, 2
	 * higher.
	 */
	public static final int[] IMG_COUNT = {530,622,601};					// 初级中级高级菜谱数量
	public static final int[] dishNum = {50,50,49};							//每个菜谱，请求菜谱的数目
	public static final String[] currentCountKey = {xmlKey_imgCountPrimary,xmlKey_imgCountMedium,xmlKey_imgCountHigher};
	public static final String[] CLASSIFY_DATA = {"家常","特色","养生","创意","儿童","烘焙","瘦身","火锅"};
	public static final String[] MORE_DATA = {"我的下载","清理缓存","意见反馈","给个鼓励吧","猜你喜欢"};

	// database
	public static final String SONAPP_TABLE = "DISH_DATA";
	/**
	 * DishSqlite declares these names again as its own literals, so changing them here alone does
	 * not rename the table or database.
	 */
	public static final String SONAPP_DB_NAME = "homecoke_new";
	
	public static final int OFFLINE_SIZE = 3;
}
