/*
 * Answers whether a package name is installed by listing every installed package from the
 * `PackageManager` and checking for an exact name match.
 */
package com.dordenix.arc.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 已安装的程序检测的辅助类
 */
public final class InstalledPackageChecker {

	private Context context;

	public InstalledPackageChecker(Context context) {
		this.context = context;
	}

	/**
	 * 判断是否已安装指定程序
	 * @param packageName 要判断的程序包名
	 * @return 是否安装的布尔值
	 */
	public final boolean isPackageInstalled(String packageName) {
		PackageManager pm = context.getPackageManager();
		// Flag 0 asks for no extra package details. The whole list is fetched again on every call
		// and holds only packages visible to this app.
		List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
		List<String> installedPackageNames = new ArrayList<String>();
		if(installedPackages != null){
			for (int i = 0; i < installedPackages.size(); i++) {
				PackageInfo packageInfo = installedPackages.get(i);
				installedPackageNames.add(packageInfo.packageName);
			}
		}
		// Matching uses `String.equals`, so it is exact and case-sensitive.
		return installedPackageNames.contains(packageName);
	}
}
