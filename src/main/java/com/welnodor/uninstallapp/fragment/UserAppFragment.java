/*
 * Lists user-installed apps and hands each selected one to the system uninstall screen.
 * onCreateView inflates the layout once, wires the buttons and starts the AsyncTask whose
 * onPostExecute creates the adapter. It also shows a banner ad and registers a package-removed
 * receiver. Rows leave the list only when that receiver hears that a package was removed, so an
 * uninstall the user cancels keeps its row. Selection flags are kept in each AppInfo in
 * adapter.mAppList, and onDestroy unregisters the receiver.
 */
package com.welnodor.uninstallapp.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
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

import cn.waps.AppConnect;

import com.welnodor.uninstallapp.R;
import com.welnodor.uninstallapp.bean.AppInfo;
import com.welnodor.uninstallapp.util.AppManagerUtils;
import com.welnodor.uninstallapp.util.adapter.InstalledAppListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户应用Fragment
 * 
 */
public class UserAppFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {
	private View rootView;
	private Button uninstall_selected_apps_button;
	/**
	 * Created and registered on the first onCreateView, and unregistered in onDestroy.
	 */
	private PackageRemovedReceiver receiver;
	private ImageButton select_all_button, sort_button;
	private ListView installed_apps_listview ;
	String[] sortOptions = {"按名称升序","按名称降序","按大小升序","按大小降序","按时间升序","按时间降序"};
	private InstalledAppListAdapter adapter;
	/**
	 * Rebuilt on every broadcast, so it holds only the rows matched by the latest one.
	 */
	private ArrayList<AppInfo> removedApps;
	/**
	 * Only the select-all button flips this; tapping single rows leaves it unchanged.
	 */
	private boolean isSelectAll = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			// Inflated once and reused when the view is recreated; initView and the list task run
			// again each time.
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_appinfo, null);
		}
		initView();
		// 开启AsyncTask异步获取已经安装的应用
		listInstalledAppsInAsyncTask();
		AppConnect.getInstance("YOUR_WAPS_APP_ID", "default", getActivity());
		 LinearLayout adlayout=(LinearLayout) rootView.findViewById(R.id.AdLinearLayout);
		  AppConnect.getInstance(getActivity()).showBannerAd(getActivity(), adlayout);
		  // Registered once per fragment, though the view may be created again.
		  if (receiver == null) {
		  receiver = new PackageRemovedReceiver();
		  IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		  filter.addDataScheme("package");
		  getActivity().registerReceiver(receiver, filter);
		  }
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
		sort_button.setOnClickListener(this);
		select_all_button.setOnClickListener(this);
		uninstall_selected_apps_button.setOnClickListener(this);
		installed_apps_listview.setOnItemClickListener(this);
	}
	
	/**
	 * 返回应用实例
	 * @return UserAppFragment
	 */
	public static UserAppFragment getInstance() {
		return new UserAppFragment();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CheckBox app_select = (CheckBox) view.findViewById(R.id.app_select);
		// position indexes adapter.mAppList directly. The checkbox and the AppInfo flag are set
		// together so the row matches the stored selection.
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
			// which runs from 0 to 5 in the order of sortOptions and goes straight to
			// adapter.sort. The dialog always opens with item 0 checked.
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
			// Starts one system uninstall screen per selected app, in list order, and removes
			// nothing here. Rows are dropped only when PackageRemovedReceiver gets the broadcast,
			// and the selection flags stay set.
			for (int i = 0; i < adapter.mAppList.size(); i++) {
				if (adapter.mAppList.get(i).isSelected()) {
					 uninstallPackage(getActivity(),adapter.mAppList.get(i).getPackageName(),adapter.mAppList.get(i));
				}
			}
			break;
		case R.id.select_all_button:	//全选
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
	 * 通过系统卸载界面卸载指定包名的应用
	 */
	public static void uninstallPackage(final Context context, final String packagename,final AppInfo appInfo) {
		 // The package: URI names the app for the system delete screen; only packagename is read.
		 Intent intent = new Intent(Intent.ACTION_DELETE,Uri.parse("package:" + packagename));
		 context.startActivity(intent);
	}

	/**
	 * 通过异步任务查询已经安装的用户应用的信息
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
			// The flag is false here and true in the system-app fragment.
			return AppManagerUtils.getInstalledAppList(getActivity(), false);
		}

		@Override
		protected void onPostExecute(List<AppInfo> result) {
				// Replacing the adapter on each load also drops any earlier selections.
				adapter = new InstalledAppListAdapter(getActivity(), result, R.layout.uninstall_list_item,false);
				installed_apps_listview.setAdapter(adapter);
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 监听应用卸载的广播，从列表中移除已卸载的应用
	 */
	class PackageRemovedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

	// Rows are matched on the full data string, e.g. "package:com.example.foo". They are collected
	// first and removed after the loop so the index loop skips none. A package not in the list,
	// or one removed before the list has loaded, removes nothing.
	removedApps = new ArrayList<AppInfo>();
	// adapter is null until the first load finishes, so removals that arrive before then are
	// ignored.
	if (adapter != null && intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
		String packageData = intent.getDataString();
		for (int i = 0; i < adapter.mAppList.size(); i++) {
            if (("package:" + adapter.mAppList.get(i).getPackageName()).equals(packageData)) {
                removedApps.add(adapter.mAppList.get(i));
            }
        }
		adapter.mAppList.removeAll(removedApps);
		adapter.notifyDataSetChanged();     // 更新程序列表
        }
	}
	}
	
	@Override
	public void onDestroy() {
		AppConnect.getInstance(getActivity()).close();
		// Pairs with the single registration in onCreateView.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();		
	}
}
