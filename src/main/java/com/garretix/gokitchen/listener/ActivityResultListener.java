/*
 * Callback contract that passes an activity result's request code, result code and data intent to
 * an implementer.
 */
package com.garretix.gokitchen.listener;

import android.content.Intent;

/**
 * 用于激活android.Fragmentactivity节点中的内容
 */
public interface ActivityResultListener {

    public void onTabActivityResult(final int requestCode, final int resultCode, final Intent data);
}
