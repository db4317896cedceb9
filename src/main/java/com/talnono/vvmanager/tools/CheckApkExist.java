/*
 * Checks whether an app with a given package name is installed, by asking the PackageManager for
 * its application info.
 */
package com.talnono.vvmanager.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class CheckApkExist {

	/**
	 * 检查包名应用是否已安装
	 * 
	 * @param packageName
	 * @return
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		// A null or empty name returns false without a lookup. Otherwise only
		// NameNotFoundException counts as not installed.
		if (!TextUtils.isEmpty(packageName)) {
			try {
				context.getPackageManager()
						.getApplicationInfo(packageName,
								PackageManager.GET_SHARED_LIBRARY_FILES);

			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * 检查包名应用是否已安装
	 * 
	 * @param packageName
	 * @return
	 */
	public static boolean checkAppExist(Context context, String packageName) {
		// Same check under a second name; it adds no behaviour.
		return checkApkExist(context, packageName);
	}

}
