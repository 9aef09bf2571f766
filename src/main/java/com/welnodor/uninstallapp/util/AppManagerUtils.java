/*
 * Lists installed packages, keeping those whose FLAG_SYSTEM bit equals isSystemApp. Each kept
 * package becomes an AppInfo built from its label, icon, install time and the length of its apk
 * file. The list is in the package manager's order and is not sorted here.
 */
package com.welnodor.uninstallapp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welnodor.uninstallapp.bean.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从PackageManager读取已安装应用
 */
public class AppManagerUtils {

	/**
	 * The installed apps whose system flag matches isSystemApp. getApkPath holds the apk's path
	 * and the size is that file's length.
	 */
	public static List<AppInfo> getInstalledAppList(Context context, boolean isSystemApp) {
		PackageManager pm = context.getPackageManager();
		List<AppInfo> appList = new ArrayList<AppInfo>();
		// Flags 0 asks for no extra package data; only applicationInfo and firstInstallTime are
		// read.
		for (PackageInfo packageInfo : pm.getInstalledPackages(0)) {
			ApplicationInfo applicationInfo = packageInfo.applicationInfo;
			// Only the FLAG_SYSTEM bit decides the tab. An app with the bit set never appears in
			// the user list.
			boolean system = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			if (system != isSystemApp)
				continue;
			// File.length gives 0 for a missing file, so an unreadable apk shows size 0 rather
			// than failing.
			File apk = new File(applicationInfo.sourceDir);
			AppInfo appInfo = new AppInfo(packageInfo,
					pm.getApplicationLabel(applicationInfo).toString(),
					pm.getApplicationIcon(applicationInfo), apk.length(),
					packageInfo.firstInstallTime, system);
			appInfo.setApkPath(apk.getPath());
			appList.add(appInfo);
		}
		return appList;
	}
}
