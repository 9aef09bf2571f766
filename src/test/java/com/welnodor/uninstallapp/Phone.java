/*
 * Test helpers shared by the Robolectric tests and StartApp. They register fake packages backed by
 * real apk files, bring MainActivity up to a visible state and spin until both pager tabs have
 * list adapters. They also find each tab's fragment, list and adapter by pager position.
 */
package com.welnodor.uninstallapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.welnodor.uninstallapp.util.adapter.InstalledAppListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Test helper: the phone's apps in Robolectric's package manager, and MainActivity started on
 * them.
 */
public class Phone {
	/**
	 * These match the pager positions in MainActivity.
	 */
	public static final int USER_TAB = 0, SYSTEM_TAB = 1;

	/** Installs an app whose apk is a file of the given size in dir. */
	public static File install(File dir, String packageName, String label, String version,
			boolean system, long installTime, long size) throws IOException {
		File apk = new File(dir, packageName + ".apk");
		// setLength writes no content and only makes the file the given size, so File.length later
		// returns exactly size.
		RandomAccessFile file = new RandomAccessFile(apk, "rw");
		file.setLength(size);
		file.close();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = version;
		info.firstInstallTime = installTime;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// The label is set as the non-localized label, so the package manager returns it as the
		// app's label without string resources.
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = apk.getPath();
		// FLAG_SYSTEM is the bit AppManagerUtils filters on when choosing the tab.
		if (system)
			info.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		// The package goes into Robolectric's shadow package manager, where getInstalledPackages
		// will return it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		return apk;
	}

	/** Starts MainActivity and waits until both tabs have their lists. */
	public static MainActivity start() {
		return show(Robolectric.buildActivity(MainActivity.class).create());
	}

	/** Shows an activity that is created, and waits until both tabs have their lists. */
	public static MainActivity show(ActivityController<MainActivity> created) {
		// Runs the rest of the lifecycle up to visible; the caller must already have called
		// create.
		MainActivity activity = created.start().postCreate(null).resume().visible().get();
		long end = System.currentTimeMillis() + 20000;
		// Idling delivers results that background loading posted to the main thread, and yield
		// lets the loader threads run. The loop gives up after 20 seconds.
		while (list(activity, USER_TAB) == null || list(activity, USER_TAB).getAdapter() == null
				|| list(activity, SYSTEM_TAB).getAdapter() == null) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the lists were not loaded");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		// One more idle flushes work posted after the adapters were set.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	public static Fragment tab(MainActivity activity, int position) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// this finds the page the pager created.
		return activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	public static ListView list(MainActivity activity, int position) {
		Fragment fragment = tab(activity, position);
		// Gives null before the page exists or before its view is inflated; show polls on this.
		if (fragment == null || fragment.getView() == null)
			return null;
		return (ListView) fragment.getView().findViewById(R.id.installed_apps_listview);
	}

	public static InstalledAppListAdapter adapter(MainActivity activity, int position) {
		// Throws NullPointerException if the list is not ready yet, so call it only after start or
		// show.
		return (InstalledAppListAdapter) list(activity, position).getAdapter();
	}
}
