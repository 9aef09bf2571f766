/*
 * Holds the AppInfo rows for a list, keeping only system apps or only user apps, and reorders them
 * by title, size or first install time. sort stores the chosen type in mCurrentSortType, which the
 * inner comparator reads during Collections.sort, and then notifies observers. Row views come from
 * subclasses.
 */
package com.welnodor.uninstallapp.util.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.welnodor.uninstallapp.bean.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Each list item represents an app's info including its icon and name when
 * expressed in a row.
 * 
 */
public abstract class AppListBaseAdapter extends BaseAdapter {

	/*
	 * Sorting type.
	 */
	public static final int SORT_BY_NAME_ASC = 0;
	public static final int SORT_BY_NAME_DESC = 1;
	public static final int SORT_BY_SIZE_ASC = 2;
	public static final int SORT_BY_SIZE_DESC = 3;
	public static final int SORT_BY_DATE_ASC = 4;
	public static final int SORT_BY_DATE_DESC = 5;

	public List<AppInfo> mAppList = null;

	public Context mContext;

	/*
	 * Whether this adapter lists the system apps.
	 */
	public boolean isSystemApp;

	/**
	 * -1 matches no sort type, so the comparator returns 0 for every pair and a sort keeps the
	 * current order.
	 */
	private int mCurrentSortType = -1;

	public AppListBaseAdapter(Context context, List<AppInfo> appList,
			boolean isSystemApp) {
		List<AppInfo> appList_systemApp = new ArrayList<AppInfo>();
		List<AppInfo> appList_userApp = new ArrayList<AppInfo>();
		mContext = context;
		this.isSystemApp = isSystemApp;

		mAppList = new ArrayList<AppInfo>();
		// Each app goes to one of two lists by its own flag; only the list matching this adapter's
		// flag is kept, in input order.
		for (int i = 0; i < appList.size(); i++) {
			if (appList.get(i).isSystemApp())
				appList_systemApp.add(appList.get(i));
			else
				appList_userApp.add(appList.get(i));
		}

		if (isSystemApp)
			mAppList.addAll(appList_systemApp);
		else
			mAppList.addAll(appList_userApp);
	}

	public void clear() {
		mAppList.clear();
		notifyDataSetChanged(); // must call notifyDataSetChanged()
	}

	@Override
	public int getCount() {
		return mAppList == null ? 0 : mAppList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mAppList == null) ? null : mAppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes after a sort.
		return position;
	}

	/**
	 * For reusing the list
	 * 
	 * @param arrayList
	 *            a ArrayList type
	 */
	public void setArrayList(List<AppInfo> arrayList) {
		// The list is copied, so later changes to the caller's list do not show here; observers
		// are not notified by this call.
		this.mAppList = new ArrayList<AppInfo>(arrayList);
	}

	public void sort(int sortType) {
		mCurrentSortType = sortType;
		// Collections.sort is stable, so items with equal keys keep their previous relative order.
		Collections.sort(mAppList, new SortAppInfo());
		notifyDataSetChanged();
	}

	/*
	 * Sort 'AppInfo'
	 */
	class SortAppInfo implements Comparator<AppInfo> {
		public int compare(AppInfo o1, AppInfo o2) {
			int flag = 0;
			if (mCurrentSortType == SORT_BY_NAME_ASC
					|| mCurrentSortType == SORT_BY_NAME_DESC) {
				String s1 = o1.getTitle();
				String s2 = o2.getTitle();
				// String.compareTo orders by UTF-16 value and is case-sensitive: "Zoo" sorts
				// before "apple".
				flag = (mCurrentSortType == SORT_BY_NAME_ASC) ? s1.compareTo(s2) : s2.compareTo(s1);
			} else if (mCurrentSortType == SORT_BY_SIZE_ASC
					|| mCurrentSortType == SORT_BY_SIZE_DESC) {
				long size1 = o1.getAppSize();
				long size2 = o2.getAppSize();
				if (mCurrentSortType == SORT_BY_SIZE_ASC)
					flag = Long.compare(size1, size2);
				else if (mCurrentSortType == SORT_BY_SIZE_DESC)
					flag = Long.compare(size2, size1);
			} else if (mCurrentSortType == SORT_BY_DATE_ASC
					|| mCurrentSortType == SORT_BY_DATE_DESC) {
				long installedTime1 = o1.getFirstInstalledTime();
				long installedTime2 = o2.getFirstInstalledTime();
				if (mCurrentSortType == SORT_BY_DATE_ASC)
					flag = Long.compare(installedTime1, installedTime2);
				else if (mCurrentSortType == SORT_BY_DATE_DESC)
					flag = Long.compare(installedTime2, installedTime1);
			}

			// Any sort type outside 0 to 5 leaves flag at 0.
			return flag;
		}
	}
}
