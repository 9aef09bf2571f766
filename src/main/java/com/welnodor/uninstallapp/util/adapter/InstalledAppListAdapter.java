package com.welnodor.uninstallapp.util.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnodor.uninstallapp.MainActivity;
import com.welnodor.uninstallapp.R;
import com.welnodor.uninstallapp.bean.AppInfo;
import com.welnodor.uninstallapp.util.AppInfoUtils;

import java.util.List;

/**
 * An adapter to the app manager list.
 * 
 */

public class InstalledAppListAdapter extends AppListBaseAdapter {
	private LayoutInflater mInflater = null;
	/**
	 * Layout resource inflated for each row.
	 */
	private int mLayoutId;

	public InstalledAppListAdapter(Context context, List<AppInfo> appList,
			int layoutId, boolean isSystemApp) {
		super(context, appList, isSystemApp);
		mContext = context;
		this.mLayoutId = layoutId;

		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Holds a row's child views so findViewById runs once per inflated row, not on every getView
	 * call.
	 */
	static class ViewHolder {
		public TextView app_title; // App's title
		public TextView app_size; // App's size
		public TextView app_last_modified; // First installed time of the app
		public ImageView app_icon; // App's icon
		public CheckBox app_select; // Whether select of not for this item
	}

	/**
	 * Optimize the performance of load a long list
	 */

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppInfo appInfo = (AppInfo) getItem(position); // The app shown at this position
		ViewHolder viewHolder = null;

		/*
		 * When convertView is not null, we can reuse it directly and there is
		 * no need to reinflate it. We only inflate a new View when the
		 * convertView supplied by ListView is null.
		 */

		if (convertView == null) {

			// Inflate the xml of list item
			convertView = mInflater.inflate(mLayoutId, null);

			viewHolder = new ViewHolder();

			// Find the views of the list item
			viewHolder.app_title = (TextView) convertView
					.findViewById(R.id.app_title);
			viewHolder.app_size = (TextView) convertView
					.findViewById(R.id.app_size);
			viewHolder.app_last_modified = (TextView) convertView
					.findViewById(R.id.app_last_modified);
			viewHolder.app_icon = (ImageView) convertView
					.findViewById(R.id.app_icon);
			viewHolder.app_select = (CheckBox) convertView
					.findViewById(R.id.app_select);
			// Keep the holder with the list item
			convertView.setTag(viewHolder);
		} else {
			// Recycled rows were built by the branch above, so their tag is a ViewHolder.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// fill in the views
		viewHolder.app_title.setText(appInfo.getTitle());
		viewHolder.app_size.setText(appInfo.getFormattedAppSize());
		viewHolder.app_last_modified.setText(AppInfoUtils.formatDate(appInfo
				.getFirstInstalledTime()));
		viewHolder.app_icon.setImageDrawable(appInfo.getIcon());

		// set the value of check box
		if (isSystemApp) {
			// A system app can only be selected with root permission
			if (((MainActivity) mContext).rootPermission) {
				viewHolder.app_select.setVisibility(View.VISIBLE);
				// The checked state is set on every bind because a recycled row still shows the
				// previous app's state.
				viewHolder.app_select.setChecked(appInfo.isSelected());
			} else {
				// isSystemApp is fixed per adapter, so every row takes the same branch and a
				// hidden box is never reused by the other one.
				viewHolder.app_select.setVisibility(View.GONE);
			}
		} else {
			viewHolder.app_select.setChecked(appInfo.isSelected());
		}

		return convertView;
	}
}
