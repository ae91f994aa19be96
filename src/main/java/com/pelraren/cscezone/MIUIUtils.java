package com.pelraren.cscezone;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;

import java.lang.reflect.Method;

/**
 * MIUI checks: the MIUI version system property and the "display pop-up window" app-op.
 */
public class MIUIUtils {

	public static boolean isMIUI() {
		return getVersionName().length() > 0;
	}

	/**
	 * The value of ro.miui.ui.version.name (e.g. "V5"), or "" when the device is not MIUI.
	 */
	public static String getVersionName() {
		try {
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method get = clazz.getMethod("get", String.class, String.class);
			String name = (String) get.invoke(null, "ro.miui.ui.version.name", "");
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Whether the pop-up window op (AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24) is allowed for this app.
	 */
	public static boolean isFloatWindowOpAllowed(Context context) {
		try {
			AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
			int mode = (Integer) checkOp.invoke(manager, 24, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
			return AppOpsManager.MODE_ALLOWED == mode;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The MIUI permission editor for packageName.
	 */
	public static Intent toFloatWindowPermission(Context context, String packageName) {
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		intent.putExtra("extra_pkgname", packageName);
		return intent;
	}
}
