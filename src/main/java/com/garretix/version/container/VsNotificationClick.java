/*
 * Runs when the update notification is tapped. If the download has finished, it installs, using
 * VsOption's stream path or VsDownLoad depending on isOldDownLoad; otherwise it shows progress as
 * a toast or the downloads list. It then finishes at once.
 */
package com.garretix.version.container;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.garretix.version.tools.VsOption;

public class VsNotificationClick extends Activity {
	public static boolean isDownOk=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(isDownOk){//如果已经下载完，则安装文件
			if(VsOption.isOldDownLoad){
				VsOption.downLoadOk();
			}else{
				new VsDownLoad(this).downloadOk(VsOption.NOTIFICATION_ID,"update",false);	
			}
		}else{
			if(VsOption.isOldDownLoad){
				Toast.makeText(this, "正在下载...", Toast.LENGTH_SHORT).show();
			}else{
				new VsDownLoad(this).downloadCheck("update");
			}
		}
		finish();
	}
}
