package com.garretix.version.tools;

import android.content.Context;
import android.widget.Toast;

public class VsTools {

	public static void showToast(Context context, String msg) {
		// Shows a short toast with the given text.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
