/*
 * Reads tab-separated app lines from a text file, installs each through Phone and starts
 * MainActivity on them. It then prints every row of both tabs as title, size, date and checkbox
 * state.
 */
package com.welnodor.uninstallapp;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;

/**
 * Starts the app under Robolectric on the phone's apps listed in stubs/phone_apps.txt and prints
 * both tabs as shown. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The apks go under target/phone, not a temporary folder, so they stay between runs;
		// setLength resizes any that are already there.
		File dir = new File("target/phone");
		dir.mkdirs();
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
		BufferedReader reader = new BufferedReader(new FileReader("stubs/phone_apps.txt"));
		for (String line; (line = reader.readLine()) != null;) {
			// Lines starting with # and blank lines are skipped.
			if (line.startsWith("#") || line.trim().isEmpty())
				continue;
			// package, label, version, system or user, install date, apk size in bytes
			String[] f = line.split("\t");
			Phone.install(dir, f[0], f[1], f[2], f[3].equals("system"),
					date.parse(f[4]).getTime(), Long.parseLong(f[5]));
		}
		reader.close();
		MainActivity activity = Phone.start();
		System.out.println("rootPermission: " + activity.rootPermission);
		// Same titles as the pager, in the same order as the tab indexes.
		String[] tabs = {"用户应用", "系统应用"};
		for (int tab = 0; tab < tabs.length; tab++) {
			System.out.println("== " + tabs[tab]);
			ListView list = Phone.list(activity, tab);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				CheckBox select = (CheckBox) row.findViewById(R.id.app_select);
				System.out.println(text(row, R.id.app_title) + "\t" + text(row, R.id.app_size) + "\t"
						+ text(row, R.id.app_last_modified) + "\t"
						+ (select.getVisibility() != View.VISIBLE ? "" : select.isChecked() ? "[x]" : "[ ]"));
			}
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
