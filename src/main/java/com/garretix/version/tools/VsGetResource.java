package com.garretix.version.tools;

import android.content.Context;

/**
 * 按名字取资源id
 */
public class VsGetResource {

	public static int getIdByName(Context context, String type, String name) {
		// Returns 0 when no resource of that type and name exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
