// Stand-in for the push SDK: a local notification to show later.
package com.tencent.android.tpush;

import java.util.HashMap;

public class XGLocalMessage
{
	private int type;
	private String title;
	private String content;
	private String date;
	private String hour;
	private String min;
	private HashMap<String, String> customContent;

	/** 1：立刻显示；2：稍后显示 */
	public void setType(int type)
	{
		this.type = type;
	}

	public int getType()
	{
		return type;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	/** yyyyMMdd */
	public void setDate(String date)
	{
		this.date = date;
	}

	public String getDate()
	{
		return date;
	}

	public void setHour(String hour)
	{
		this.hour = hour;
	}

	public String getHour()
	{
		return hour;
	}

	public void setMin(String min)
	{
		this.min = min;
	}

	public String getMin()
	{
		return min;
	}

	public void setCustomContent(HashMap<String, String> customContent)
	{
		this.customContent = customContent;
	}

	public HashMap<String, String> getCustomContent()
	{
		return customContent;
	}
}
