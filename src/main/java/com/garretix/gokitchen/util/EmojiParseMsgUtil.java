package com.garretix.gokitchen.util;

/**
 * This is a pass-through, so callers get back the same string, null included.
 */
public class EmojiParseMsgUtil {

	/** 本应用不写表情编码，原样返回 */
	public static String convertToMsg(String text) {
		return text;
	}
}
