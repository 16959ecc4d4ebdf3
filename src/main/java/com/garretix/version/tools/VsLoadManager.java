package com.garretix.version.tools;

import android.app.ProgressDialog;

/**
 * 升级时的进度框，存在VsOption.processDialog
 */
public class VsLoadManager {

	public VsLoadManager(VsOption option) {
	}

	public void startProgress(String title) {
		// VsOption.mAct must be set first. Each call replaces the stored dialog.
		VsOption.processDialog = new ProgressDialog(VsOption.mAct);
		VsOption.processDialog.setTitle(title);
		VsOption.processDialog.setIndeterminate(true);
		VsOption.processDialog.show();
	}

	public void dismissProgress() {
		if (VsOption.processDialog != null) {
			VsOption.processDialog.dismiss();
			// Setting the field to null makes a second dismiss do nothing.
			VsOption.processDialog = null;
		}
	}
}
