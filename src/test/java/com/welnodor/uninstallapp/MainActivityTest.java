/*
 * Robolectric tests drive MainActivity on a package set installed before each test: two user apps
 * and four system apps. Their apk files are real files in a temporary folder, so displayed sizes
 * come from file lengths and deletions can be checked on disk. Tests start the activity through
 * Phone, which waits for both lists to load. They then read each adapter's mAppList for order and
 * selection, and build rows for what is shown. After every button click the main looper is idled
 * so posted work and dialogs take effect before asserting.
 */
package com.welnodor.uninstallapp;

import static com.welnodor.uninstallapp.Phone.SYSTEM_TAB;
import static com.welnodor.uninstallapp.Phone.USER_TAB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnodor.uninstallapp.bean.AppInfo;
import com.welnodor.uninstallapp.util.AppInfoUtils;
import com.welnodor.uninstallapp.util.adapter.InstalledAppListAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Milliseconds in a day. System install times are whole days apart, so oldest to newest is
	 * Browser, Clock, Camera, Music.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File browserApk, browserOdex, cameraApk, clockApk;

	@Before
	public void installApps() throws Exception {
		File user = folder.newFolder("data");
		// Alpha's 5000 bytes are not a whole KiB; the list shows "4KiB", so sizes round down.
		Phone.install(user, "com.example.alpha", "Alpha", "1.0", false, 1400000000000L, 5000);
		Phone.install(user, "com.example.beta", "Beta", "2.0", false, 1300000000000L, 9000);
		File system = folder.newFolder("system");
		// sizes 5, 1, 9 and 3 KiB, each app installed on its own day
		cameraApk = Phone.install(system, "com.android.camera", "Camera", "4.4", true, 3 * DAY, 5 * 1024);
		browserApk = Phone.install(system, "com.android.browser", "Browser", "4.4", true, 1 * DAY, 1024);
		Phone.install(system, "com.android.music", "Music", "4.4", true, 4 * DAY, 9 * 1024);
		clockApk = Phone.install(system, "com.android.deskclock", "Clock", "4.4", true, 2 * DAY, 3 * 1024);
		// An odex file beside the Browser apk; confirmed system uninstalls must delete it as well.
		browserOdex = new File(system, "com.android.browser.odex");
		browserOdex.createNewFile();
	}

	/**
	 * Titles in the adapter's current order, which is the order the list shows.
	 */
	private static List<String> titles(MainActivity activity, int tab) {
		List<String> titles = new ArrayList<String>();
		for (AppInfo app : Phone.adapter(activity, tab).mAppList)
			titles.add(app.getTitle());
		return titles;
	}

	/**
	 * Builds a fresh row with no recycled view, so it reflects adapter state at the time of the
	 * call.
	 */
	private static View row(MainActivity activity, int tab, int position) {
		ListView list = Phone.list(activity, tab);
		return list.getAdapter().getView(position, null, list);
	}

	private static void tap(MainActivity activity, int tab, int position) {
		ListView list = Phone.list(activity, tab);
		// The position is also passed as the row id.
		list.performItemClick(row(activity, tab, position), position, position);
	}

	private static void click(MainActivity activity, int tab, int id) {
		Phone.tab(activity, tab).getView().findViewById(id).performClick();
		// Idling runs what the click posted, such as showing a dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startListsUserAndSystemAppsEachInItsTab() {
		MainActivity activity = Phone.start();

		assertTrue(activity.rootPermission);
		List<String> user = titles(activity, USER_TAB);
		assertTrue(user.contains("Alpha") && user.contains("Beta"));
		assertFalse(user.contains("Camera"));
		// Exactly the four system apps installed above.
		assertEquals(4, titles(activity, SYSTEM_TAB).size());
		View alpha = row(activity, USER_TAB, user.indexOf("Alpha"));
		assertEquals("Alpha", ((TextView) alpha.findViewById(R.id.app_title)).getText().toString());
		// 5000 / 1024 = 4.88, shown as 4KiB; Camera's 5 * 1024 bytes show as exactly 5KiB.
		assertEquals("4KiB", ((TextView) alpha.findViewById(R.id.app_size)).getText().toString());
		assertEquals(AppInfoUtils.formatDate(1400000000000L),
				((TextView) alpha.findViewById(R.id.app_last_modified)).getText().toString());
		View camera = row(activity, SYSTEM_TAB, titles(activity, SYSTEM_TAB).indexOf("Camera"));
		assertEquals("5KiB", ((TextView) camera.findViewById(R.id.app_size)).getText().toString());
		// With root, system rows show their checkbox.
		assertEquals(View.VISIBLE, camera.findViewById(R.id.app_select).getVisibility());
	}

	@Test
	public void sortDialogGivesEachOfTheSixOrdersInBothTabs() {
		MainActivity activity = Phone.start();
		for (int tab : new int[] {USER_TAB, SYSTEM_TAB}) {
			// Items 0 to 5 are title, size and install time in pairs: even items ascending, odd
			// items descending. All titles, sizes and times here differ, so each neighbouring pair
			// must compare strictly.
			for (int which = 0; which < 6; which++) {
				click(activity, tab, R.id.sort_button);
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
				List<AppInfo> apps = Phone.adapter(activity, tab).mAppList;
				for (int i = 0; i + 1 < apps.size(); i++) {
					AppInfo a = apps.get(i), b = apps.get(i + 1);
					// For example, item 3 on the system tab must give Music, Camera, Clock,
					// Browser (9, 5, 3, 1 KiB).
					int order = which < 2 ? a.getTitle().compareTo(b.getTitle())
							: which < 4 ? Long.compare(a.getAppSize(), b.getAppSize())
							: Long.compare(a.getFirstInstalledTime(), b.getFirstInstalledTime());
					assertTrue("order " + which + " at " + i, which % 2 == 0 ? order < 0 : order > 0);
				}
			}
		}
	}

	@Test
	public void tapTicksAndUnticksARowAndSelectAllTicksAllThenNone() {
		MainActivity activity = Phone.start();
		InstalledAppListAdapter adapter = Phone.adapter(activity, USER_TAB);

		// A tap toggles the row's selection, so a second tap on the same row clears it.
		tap(activity, USER_TAB, 1);
		assertTrue(adapter.mAppList.get(1).isSelected());
		assertTrue(((CheckBox) row(activity, USER_TAB, 1).findViewById(R.id.app_select)).isChecked());
		tap(activity, USER_TAB, 1);
		assertFalse(adapter.mAppList.get(1).isSelected());

		// Select all toggles: the first press ticks every system row and the second unticks them
		// all.
		for (boolean all : new boolean[] {true, false}) {
			click(activity, SYSTEM_TAB, R.id.select_all_button);
			for (int i = 0; i < Phone.adapter(activity, SYSTEM_TAB).getCount(); i++) {
				assertEquals(all, Phone.adapter(activity, SYSTEM_TAB).mAppList.get(i).isSelected());
				assertEquals(all, ((CheckBox) row(activity, SYSTEM_TAB, i).findViewById(R.id.app_select)).isChecked());
			}
		}
	}

	@Test
	public void buttonsDoNothingUntilTheListsHaveLoaded() {
		// Holds the list-loading tasks so the buttons can be pressed while no list exists yet.
		PausedExecutorService loading = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(loading);
		// Phone.start is not used because it would wait for the loading that is held back here.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int tab : new int[] {USER_TAB, SYSTEM_TAB})
			for (int id : new int[] {R.id.sort_button, R.id.select_all_button, R.id.uninstall_selected_apps_button})
				click(activity, tab, id);

		// Once loading runs, the system list must still fill, so the early clicks left nothing
		// broken.
		loading.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, titles(activity, SYSTEM_TAB).size());
	}

	@Test
	public void userUninstallOpensTheUninstallScreenAndRemovedAppsLeaveTheList() {
		MainActivity activity = Phone.start();
		List<String> user = titles(activity, USER_TAB);
		tap(activity, USER_TAB, user.indexOf("Alpha"));
		tap(activity, USER_TAB, user.indexOf("Beta"));

		// Each selected user app gets its own ACTION_DELETE intent. The intent order is not fixed,
		// so they are sorted before comparing.
		click(activity, USER_TAB, R.id.uninstall_selected_apps_button);
		List<String> asked = new ArrayList<String>();
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null;) {
			assertEquals(Intent.ACTION_DELETE, intent.getAction());
			asked.add(intent.getDataString());
		}
		Collections.sort(asked);
		assertEquals("[package:com.example.alpha, package:com.example.beta]", asked.toString());

		// Beta's uninstall is cancelled: only Alpha's removal is broadcast
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
				Uri.parse("package:com.example.alpha")));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(titles(activity, USER_TAB).contains("Alpha"));
		// Beta stays, so exactly one row is gone.
		assertEquals(user.size() - 1, titles(activity, USER_TAB).size());
	}

	@Test
	public void systemUninstallDeletesApkAndOdexOnlyWhenConfirmed() throws Exception {
		MainActivity activity = Phone.start();
		tap(activity, SYSTEM_TAB, titles(activity, SYSTEM_TAB).indexOf("Browser"));

		click(activity, SYSTEM_TAB, R.id.uninstall_selected_apps_button);
		// Cancelling leaves both files and all four rows in place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(browserApk.exists() && browserOdex.exists());
		assertEquals(4, titles(activity, SYSTEM_TAB).size());

		// several apps at once are each deleted in their own su shell
		tap(activity, SYSTEM_TAB, titles(activity, SYSTEM_TAB).indexOf("Camera"));
		tap(activity, SYSTEM_TAB, titles(activity, SYSTEM_TAB).indexOf("Clock"));
		click(activity, SYSTEM_TAB, R.id.uninstall_selected_apps_button);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The rows leave the list straight away, while the files are deleted later by background
		// shells.
		assertEquals("[Music]", titles(activity, SYSTEM_TAB).toString());
		// The shells run off the main thread, so this polls the files for up to 20 seconds.
		for (long end = System.currentTimeMillis() + 20000; browserApk.exists() || browserOdex.exists()
				|| cameraApk.exists() || clockApk.exists();) {
			assertTrue("the apks and odex were not deleted", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
		// Music was never selected, so its apk must survive.
		assertTrue(new File(browserApk.getParentFile(), "com.android.music.apk").exists());
	}

	@Test
	public void withoutRootTheSystemTabCannotSelectAllOrUninstall() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		// Set after create and before start, so the pages are built as if su had failed.
		controller.get().rootPermission = false;
		MainActivity activity = Phone.show(controller);

		assertEquals("没有ROOT,无法卸载系统程序!", ShadowToast.getTextOfLatestToast());
		View view = Phone.tab(activity, SYSTEM_TAB).getView();
		assertEquals(View.INVISIBLE, view.findViewById(R.id.select_all_button).getVisibility());
		assertFalse(view.findViewById(R.id.uninstall_selected_apps_button).isEnabled());
		assertEquals(View.GONE, row(activity, SYSTEM_TAB, 0).findViewById(R.id.app_select).getVisibility());
	}

	@Test
	public void bothTabsShowABannerAndTheSystemTabAPopUpClosedOnDestroy() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity activity = Phone.show(controller);

		for (int tab : new int[] {USER_TAB, SYSTEM_TAB}) {
			// Each tab fills its banner layout with exactly one view.
			LinearLayout ad = (LinearLayout) Phone.tab(activity, tab).getView().findViewById(R.id.AdLinearLayout);
			assertEquals(1, ad.getChildCount());
		}
		Dialog popAd = ShadowDialog.getLatestDialog();
		assertTrue(popAd instanceof AlertDialog && popAd.isShowing());
		// Destroying the activity must dismiss the pop-up.
		controller.pause().stop().destroy();
		assertFalse(popAd.isShowing());
	}
}
