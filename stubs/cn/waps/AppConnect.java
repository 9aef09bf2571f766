package cn.waps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the waps ad SDK, which is not served: it fetches no ads and only shows a plain
 * "广告" banner and pop-up where the SDK would show its ads.
 */
public class AppConnect {
	private static AppConnect instance;
	private Dialog popAd;

	public static AppConnect getInstance(String appId, String channel, Context context) {
		return getInstance(context);
	}

	public static AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public void initPopAd(Context context) {
		popAd = new AlertDialog.Builder(context).setMessage("广告").create();
	}

	public void showPopAd(Context context) {
		if (popAd != null) {
			popAd.show();
		}
	}

	public void showBannerAd(Context context, LinearLayout layout) {
		TextView banner = new TextView(context);
		banner.setText("广告");
		layout.addView(banner);
	}

	public void close() {
		if (popAd != null) {
			popAd.dismiss();
		}
		instance = null;
	}
}
