/*
 * Holds one installed package's display data: name, version, icon, size, install time and a
 * selection flag, with size and install time also kept as ready-formatted strings from
 * AppInfoUtils. The first constructor derives most fields from a PackageInfo. The second takes
 * already formatted values and leaves the PackageInfo, title, apk path and size unset. The
 * fragments' list adapter reads these fields and flips the selection flag.
 */
package com.welnodor.uninstallapp.bean;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import com.welnodor.uninstallapp.util.AppInfoUtils;

import java.io.Serializable;

/**
 * 应用信息实体类
 */
public class AppInfo implements Serializable{
	private static final long serialVersionUID = 7897115075166505296L;
	private PackageInfo mPackageInfo;
	private boolean isSystemApp;//是否是系统应用
    private String mPackageName;//安装包名
    private String mTitle;//名称
    private String mTitleWithVersion;//名称带版本
    private String mApkPath;//安装包路径
    private Drawable mIcon;//图标
    private long mAppSize = 0;//应用大小
    private String mFormattedAppSize;//格式化的应用大小
    private long mFirstInstalledTime = 0;//安装时间
    private String mFormattedFirstInstalledTime;//安装格式化时间   
    private boolean mSelected = false;//是否选择

    /**
     * The title is cast, so the CharSequence passed must be a String at runtime. The versioned
     * title joins title and versionName with one space, so "Notes" and "1.2" give "Notes 1.2".
     */
    public AppInfo(PackageInfo packageInfo, CharSequence title, Drawable icon,
                   long appSize, long firstInstalledTime,boolean isSystemApp) {
        this.mPackageInfo = packageInfo;
        this.isSystemApp=isSystemApp;
        this.mPackageName = packageInfo.packageName;
        this.mTitle = (String) title;
        this.mTitleWithVersion = mTitle + " " + packageInfo.versionName;
        this.mIcon = icon;
        this.mFirstInstalledTime = firstInstalledTime;
        // Goes through setAppSize so the formatted size string is set together with the raw size.
        setAppSize(appSize);
        mFormattedFirstInstalledTime = AppInfoUtils.formatDate(mFirstInstalledTime);
    }
    
    public AppInfo(String mPackageName, Drawable mIcon, String mTitleWithVersion,
			String mFormattedFirstInstalledTime, long mFirstInstalledTime) {
		this.mPackageName = mPackageName;
		this.mIcon = mIcon;
		this.mTitleWithVersion = mTitleWithVersion;
		this.mFormattedFirstInstalledTime = mFormattedFirstInstalledTime;
		this.mFirstInstalledTime = mFirstInstalledTime;
	}

	public String getApkPath() {
		return mApkPath;
	}

	public void setApkPath(String apkPath) {
		this.mApkPath = apkPath;
	}

   
    public boolean isSystemApp() {
		return isSystemApp;
	}

	public void setSystemApp(boolean isSystemApp) {
		this.isSystemApp = isSystemApp;
	}

	public long getAppSize() {
        return mAppSize;
    }

    public long getFirstInstalledTime() {
        return mFirstInstalledTime;
    }

    public String getFormattedAppSize() {
        return mFormattedAppSize;
    }

    public String getFormattedFirstInstalledTime() {
        return mFormattedFirstInstalledTime;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTitleWithVersion() {
        return mTitleWithVersion;
    }
    /**
     * Reads through the stored PackageInfo, so it needs an instance built by the first
     * constructor.
     */
    public String getVersionName(){
    	return mPackageInfo.versionName;
    }

    public boolean isSelected() {
        return mSelected;
    }

    /**
     * Size is changed only here, and the formatted string is recomputed each time, so the raw and
     * formatted sizes always match.
     */
    public void setAppSize(long appSize) {
        this.mAppSize = appSize;
        this.mFormattedAppSize = AppInfoUtils.formatSize(mAppSize);
    }

    public void setIcon(Drawable icon) {
        this.mIcon = icon;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }
}
