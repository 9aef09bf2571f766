/*
 * Hosts two pager pages, user apps at position 0 and system apps at position 1. Before inflating
 * the layout, it records in rootPermission whether su could run "id". The pages are built by the
 * pager adapter, not in onCreate, so code that sets rootPermission after create but before start
 * still changes what the pages see.
 */
package com.welnodor.uninstallapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.welnodor.uninstallapp.fragment.SystemAppFragment;
import com.welnodor.uninstallapp.fragment.UserAppFragment;
import com.welnodor.uninstallapp.util.ShellUtils;

/**
 * 主界面: 用户应用与系统应用两页
 */
public class MainActivity extends FragmentActivity {
	String[] titles = {"用户应用", "系统应用"};
	/**
	 * 手机是否有ROOT权限, 由su的回答决定
	 */
	public boolean rootPermission;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only exit status 0 counts as root, so a refused su and a shell that could not start (-1)
		// both give false. The call waits on the main thread until the shell exits.
		rootPermission = ShellUtils.execCommand(new String[] {"id"}, true) == 0;
		setContentView(R.layout.activity_main);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Any position other than 0 gets the system page; getCount keeps positions to 0
				// and 1.
				if (position == 0)
					return UserAppFragment.getInstance();
				return SystemAppFragment.getInstance();
			}

			@Override
			public int getCount() {
				// The page count follows titles.length, so adding a title without a new getItem
				// branch would add a second system page.
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
	}
}
