/*
 * Holds the app-wide configuration singleton. The constructor fills inherited BasicConf fields
 * with storage paths, log switches and tags, network settings and image upload limits. setImgConf
 * sizes displayed images from the screen width and total memory. setUrlConf loads addresses chosen
 * by testers into ReqInternet and, when one is set, redirects StringManager.apiUrl.
 */
package obtarel.basic;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.garretix.gokitchen.net.StringManager;
import com.garretix.gokitchen.util.FileManager;
import com.garretix.gokitchen.util.ToolsDevice;

import xh.basic.BasicConf;

/**
 * 项目参数配置
 * 
 * 
 */
public class XHConf extends BasicConf
{
	/**
	 * 单例模式
	 */
	public static XHConf instance = null;

	private XHConf()
	{
		
		super();
		
		file_sdCardDir = "/sampleapp";//sd卡存储路径
		file_dataDir = "/com.sampleapp/file";//项目路径		
		file_encoding = "UTF-8";
		
		log_isDebug = false;//用于开启打印的关键变量；true是开启所有打印，false是关闭部分打印
		log_save2file = false;
		log_tag_stat = "xh_stat";
		//用于区分打印的关键字；
		log_tag_all = "xh_all";
		log_tag_default = "xh_default";
		log_tag_img = "xh_img";
		log_tag_net = "xh_network";
		
		net_timeout = 20000;		
		net_imgRefererUrl = "www.sampleapp.example";//用于加载下载图片时候的防盗正链的参数，必须是对应图片的关键字，否则得不到图片；
		net_imgUploadJpg = true;
		net_encode = "UTF-8";
		
		net_imgUploadWidth = 900;
		net_imgUploadHeight = 900;
		net_imgUploadKb = 300;
	}

	public static synchronized XHConf in()
	{
		if (instance == null)
		{
			instance = new XHConf();
		}
		return instance;
	}

	/**
	 * 利用Activity的desplayMetrics根据默认尺寸布局，设置图片显示大小；主要是显示大图的时候，展示大小的设置
	 */
	public void setImgConf(Activity act)
	{
		//屏幕的宽和高通过坐标的矩形区域来设置
		DisplayMetrics dm = ToolsDevice.getWindowPx(act);
		// Images display in a square three quarters of the screen width; for example, 1080 px
		// gives 810 by 810.
		img_showWidth = img_showHeight = dm.widthPixels*3/4;
		
		// Uses an eighth of getTotalMemory, clamped to the range 150 to 500, so a value of 2000000
		// becomes 500. The value must be an integer string, or parseInt throws.
		img_showKb = Integer.parseInt(ToolsDevice.getTotalMemory()) / 8;
		if (img_showKb < 150)
		{
			img_showKb = 150;
		}
		if (img_showKb > 500)
		{
			img_showKb = 500;
		}
	}

	public String log_tag_stat;
	/**
	 * 用于判断是正式表还是测试表
	 */
	public void setUrlConf(Activity act){
		//测试人员配置的地址
		ReqInternet.newUrl = FileManager.loadShared(act, "changeUrl", "newChooseUrl")
				.toString();
		ReqInternet.newWebUrl = FileManager.loadShared(act, "changeUrl", "newChooseWebUrl") 
				.toString();
		// An empty stored choice leaves apiUrl unchanged.
		if (!"".equals(ReqInternet.newUrl)) {
			StringManager.apiUrl = ReqInternet.newUrl;
		}
	
	}
}
