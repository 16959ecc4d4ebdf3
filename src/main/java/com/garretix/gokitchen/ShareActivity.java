package com.garretix.gokitchen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 分享：把标题、内容和链接交给系统的分享列表
 */
public class ShareActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = getIntent();
		// The text is the content and the link joined by one space.
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, data.getStringExtra("title"));
		send.putExtra(Intent.EXTRA_TEXT, data.getStringExtra("content") + " " + data.getStringExtra("clickUrl"));
		startActivity(Intent.createChooser(send, "分享到"));
		// This activity finishes right after opening the chooser, so it never stays on screen.
		finish();
	}
}
