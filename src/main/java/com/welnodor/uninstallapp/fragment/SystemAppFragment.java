/*
 * Lists system apps and, on a rooted device, deletes the apk and odex files of the selected ones
 * from /system. onCreateView inflates the layout once, wires the buttons and starts an AsyncTask
 * that loads the list through AppManagerUtils; it also shows AppConnect pop-up and banner ads. The
 * task's onPostExecute creates the adapter, which every click handler then reads and changes.
 * Selection is kept in each AppInfo's flag inside adapter.mAppList, so row taps, select-all and
 * uninstall all share that list. Uninstalling starts one background thread per selected app; each
 * thread remounts /system read-write, removes the files through su and remounts it read-only.
 */
package com.welnodor.uninstallapp.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.waps.AppConnect;

import com.welnodor.uninstallapp.MainActivity;
import com.welnodor.uninstallapp.R;
import com.welnodor.uninstallapp.bean.AppInfo;
import com.welnodor.uninstallapp.util.AppManagerUtils;
import com.welnodor.uninstallapp.util.ShellUtils;
import com.welnodor.uninstallapp.util.adapter.InstalledAppListAdapter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统应用Fragment
 * 
 */
public class SystemAppFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {
	private View rootView;
	private Button uninstall_selected_apps_button;
	private ImageButton select_all_button, sort_button;
	private ListView installed_apps_listview ;
	private LinearLayout bottom_ll;
	String[] sortOptions = {"按名称升序","按名称降序","按大小升序","按大小降序","按时间升序","按时间降序"};
	/**
	 * Static and set in onAttach, so initView and the confirm dialog use the activity of the most
	 * recently attached instance.
	 */
	private static Activity activity;
	private InstalledAppListAdapter adapter;

	/**
	 * Toggle state of the select-all button; only that button flips it, so tapping single rows
	 * leaves it as it was.
	 */
	private boolean isSelectAll = false;
	
	@Override
	public void onAttach(Activity activity) {
		SystemAppFragment.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept when the view is recreated, so later calls reuse it and only
		// rebind the views and reload the list.
		if (rootView == null) {
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_appinfo, null);
		}
		initView();
		// 开启AsyncTask异步获取已经安装的应用
		listInstalledAppsInAsyncTask();
		AppConnect.getInstance("YOUR_WAPS_APP_ID", "default", getActivity());
		AppConnect.getInstance(getActivity()).initPopAd(getActivity());
		AppConnect.getInstance(getActivity()).showPopAd(getActivity());
		
		 LinearLayout adlayout=(LinearLayout) rootView.findViewById(R.id.AdLinearLayout);
		 AppConnect.getInstance(getActivity()).showBannerAd(getActivity(), adlayout);
		return rootView;
	}

	/**
	 * 初始化按钮组件
	 */
	private void initView() {
		installed_apps_listview = (ListView) rootView.findViewById(R.id.installed_apps_listview);
		sort_button = (ImageButton) rootView.findViewById(R.id.sort_button);
		select_all_button = (ImageButton) rootView.findViewById(R.id.select_all_button);
		uninstall_selected_apps_button = (Button) rootView.findViewById(R.id.uninstall_selected_apps_button);
		bottom_ll=(LinearLayout) rootView.findViewById(R.id.bottom_ll);
		// Assumes the host is MainActivity. Without root the select-all button is hidden and
		// uninstall is disabled, but sorting and row selection still work.
		if(!((MainActivity)activity).rootPermission){
			select_all_button.setVisibility(View.INVISIBLE);
			uninstall_selected_apps_button.setEnabled(false);
			Toast.makeText(activity, "没有ROOT,无法卸载系统程序!", Toast.LENGTH_SHORT).show();
		}
		sort_button.setOnClickListener(this);
		select_all_button.setOnClickListener(this);
		installed_apps_listview.setOnItemClickListener(this);
		uninstall_selected_apps_button.setOnClickListener(this);
	}
	
	/**
	 * 返回应用实例
	 * @return SystemAppFragment
	 */
	public static SystemAppFragment getInstance() {
		return new SystemAppFragment();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CheckBox app_select = (CheckBox) view.findViewById(R.id.app_select);
		// position indexes adapter.mAppList directly. The checkbox and the AppInfo flag are
		// flipped together so the row shows the stored selection.
		if (adapter.mAppList.get(position).isSelected()) {
			app_select.setChecked(false);
			adapter.mAppList.get(position).setSelected(false);
		} else {
			app_select.setChecked(true);
			adapter.mAppList.get(position).setSelected(true);
		}
	}

	@Override
	public void onClick(View v) {
		// The buttons act on the list, which exists only once the loading task has finished.
		if (adapter == null)
			return;
		switch (v.getId()) {
		case R.id.sort_button:	//排序
			// The dialog always opens with item 0 checked, whatever the current order. which runs
			// from 0 to 5 in the order of sortOptions and goes straight to adapter.sort.
			new AlertDialog.Builder(getActivity()).setSingleChoiceItems(sortOptions, 0,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					adapter.sort(which);	//根据选择排序!
					dialog.dismiss();
				}
			}).show();
			break;
		case R.id.uninstall_selected_apps_button:
			Dialog confirmDialog = new AlertDialog.Builder(activity).setTitle("确定删除？")
			.setMessage("您确定删除该软件？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
				public void onClick(DialogInterface dialog, int which) {	
					// Selected rows are collected here and removed after the loop, because
					// removing inside the index loop would skip the row after each removal. The
					// rows leave the list at once, before the background deletions finish.
					ArrayList<AppInfo> removeLists = new ArrayList<AppInfo>();
					for (int i = 0; i < adapter.mAppList.size(); i++) {
						if (adapter.mAppList.get(i).isSelected()) {
							 uninstallPackage(getActivity(),adapter.mAppList.get(i).getPackageName(),adapter.mAppList.get(i));
							 //从应用列表中移除卸载选项
							 removeLists.add(adapter.mAppList.get(i));
						}
					}
					//在listview中移除选中的app
					adapter.mAppList.removeAll(removeLists);
					adapter.notifyDataSetChanged();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			}).create();
			confirmDialog.show();
			break;
		case R.id.select_all_button:	//全选
			// Marks every row, then relies on notifyDataSetChanged to redraw the checkboxes from
			// the flags.
			if (!isSelectAll) {
				for (int i = 0; i < adapter.mAppList.size(); i++) {
					adapter.mAppList.get(i).setSelected(true);
				}
				adapter.notifyDataSetChanged();
				isSelectAll = true;
			} else {
				for (int i = 0; i < adapter.mAppList.size(); i++) {
					adapter.mAppList.get(i).setSelected(false);
				}
				adapter.notifyDataSetChanged();
				isSelectAll = false;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 在后台线程中删除系统应用的安装文件
	 */
	public static void uninstallPackage(final Context context, final String packagename,final AppInfo appInfo) {
		// The thread works only from appInfo's apk path. The call returns before deletion
		// finishes, and each selected app gets its own thread, so several deletions run at the
		// same time.
		new Thread() {
			@Override
			public void run() {
				deleteSystemAppFiles(appInfo);
			};
		}.start();
		
	}

	/**
	 * The order is: remount /system read-write, delete the apk and odex through su, then remount
	 * read-only. getApkPath must hold the apk file path, e.g. /system/app/Foo.apk gives
	 * /system/app/Foo.odex. replace changes every "apk" in the path.
	 */
	private static void deleteSystemAppFiles(AppInfo appInfo) {
		String command = "mount -o remount,rw -t yaffs2 /dev/block/mtdblock3 /system";
		ShellUtils.execCommand(new String[] {command}, true);
		File apkFile = new File(appInfo.getApkPath());
		// 获取odex
		File odexFile = new File(appInfo.getApkPath().replace("apk", "odex"));
		// If neither file exists nothing is deleted, but /system is still remounted read-only
		// afterwards.
		if (odexFile.exists() || apkFile.exists()) {
			// Each deleting thread has its own su process and streams.
			DataOutputStream os = null;
			Process process = null;
			DataInputStream is = null;
			try {
				process = Runtime.getRuntime().exec("su");
				os = new DataOutputStream(process.getOutputStream());
				is = new DataInputStream(process.getInputStream());
				// Paths are written unquoted into the su shell, one rm per line, followed by exit
				// so that waitFor can return.
				os.writeBytes("rm " + apkFile.toString() + " \n");
				os.writeBytes("rm " + odexFile.toString()+ " \n");
				os.writeBytes(" exit \n");
				os.flush();
				// Blocks this background thread until su exits. Failures are only printed, and the
				// finally block still closes the streams and ends the process.
				process.waitFor();

			} catch (IOException e) {
				e.printStackTrace();

			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				try {
					if (os != null) {
						os.close();
					}
					if (is != null) {
						is.close();
					}
					process.destroy();
				} catch (Exception e) {
				}
			}
		}
		// Runs whether or not deletion succeeded, so /system goes back to read-only.
		String command1 = "mount -o remount,ro -t yaffs2 /dev/block/mtdblock3 /system";
		ShellUtils.execCommand(new String[] {command1, " exit"}, true);
		
	}
	
	/**
	 * 通过异步任务查询已经安装的系统应用的信息
	 */
	public void listInstalledAppsInAsyncTask() {
		new ListInstalledAppsAsyncTask().execute();
	}

	/**
	 * 异步任务获取应用列表信息
	 */
	class ListInstalledAppsAsyncTask extends AsyncTask<Void, Void, List<AppInfo>> {
		@Override
		protected List<AppInfo> doInBackground(Void... params) {
			// The flag is true here and false in the user-app fragment. getActivity is called on
			// the worker thread.
			return AppManagerUtils.getInstalledAppList(getActivity(), true);
		}

		@Override
		protected void onPostExecute(List<AppInfo> result) {
			// The adapter exists only after this runs; until then the buttons do nothing.
			adapter = new InstalledAppListAdapter(getActivity(), result, R.layout.uninstall_list_item,true);
			installed_apps_listview.setAdapter(adapter);
			super.onPostExecute(result);
		}
	}
	@Override
	public void onDestroy() {
		// Closes the AppConnect instance opened in onCreateView.
		AppConnect.getInstance(getActivity()).close();
		super.onDestroy();		
	}

}
