// Stand-in for the maker's base library xh.basic: the settings object that the app's XHConf
// extends; the library's other classes read the registered instance through current().
package xh.basic;

public class BasicConf
{
	private static BasicConf current = null;

	public String file_sdCardDir = "";
	public String file_dataDir = "";
	public String file_encoding = "UTF-8";

	public boolean log_isDebug = false;
	public boolean log_save2file = false;
	public String log_tag_all = "xh_all";
	public String log_tag_default = "xh_default";
	public String log_tag_img = "xh_img";
	public String log_tag_net = "xh_network";

	public int net_timeout = 20000;
	public String net_imgRefererUrl = "";
	public boolean net_imgUploadJpg = true;
	public String net_encode = "UTF-8";
	public int net_imgUploadWidth = 900;
	public int net_imgUploadHeight = 900;
	public int net_imgUploadKb = 300;

	public int img_showWidth = 0;
	public int img_showHeight = 0;
	public int img_showKb = 150;

	public BasicConf()
	{
		// 最后创建的配置生效（子类在构造里改字段，改的是同一个对象）
		current = this;
	}

	/**
	 * 当前配置；应用还没有创建时用默认值
	 */
	public static synchronized BasicConf current()
	{
		if (current == null)
		{
			new BasicConf();
		}
		return current;
	}
}
