/*
 * Static helpers used by the app list: they turn icons between Drawable, Bitmap and PNG bytes,
 * copy a file while keeping its modification time, convert dp to pixels, format dates, decimals
 * and byte sizes, and log elapsed time. The only shared state is startTime, which endTracing reads
 * and then resets to 0.
 */
package com.welnodor.uninstallapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppInfoUtils {
	private static long startTime = 0;

	public static byte[] bitmapToByteArray(Bitmap bmp) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		return os.toByteArray();
	}

	public static Bitmap byteArrayToBitmap(byte[] array) {
		// decodeByteArray returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(array, 0, array.length);
	}

	/**
	 * 
	 * @param fromFileDir
	 *            the full path
	 * @param toFileDir
	 *            the full path
	 * @param toFileName
	 *            the name of the file
	 */
	public static boolean copyFileToDir(String fromFileDir, String toFileDir,
			String toFileName) {
		try {
			File toFileDirExist = new File(toFileDir);
			if (!toFileDirExist.exists()) {
				// mkdir creates only the last path element; if a parent is missing, the
				// FileOutputStream below throws and the method returns false.
				toFileDirExist.mkdir();
			}

			File fromFile = new File(fromFileDir);
			long originalLastModifiedTime = fromFile.lastModified();

			File newFile = new File(toFileDir + "/" + toFileName);

			// An existing file with this name is overwritten. Both streams are closed when the copy
			// ends or fails.
			try (FileInputStream from = new FileInputStream(fromFile);
					FileOutputStream to = new FileOutputStream(newFile)) {
				byte buffer[] = new byte[1024];
				while (true) {
					// read fills up to 1024 bytes and returns how many, or -1 at the end; only
					// those c bytes are written, so a short final chunk is not padded.
					int c = from.read(buffer);
					if (c == -1) {
						break;
					}
					to.write(buffer, 0, c);
				}
			}

			// keep the last modified time of the original file
			newFile.setLastModified(originalLastModifiedTime);

			return true;

		} catch (Exception e) {
			// Any failure, such as a missing source or an unwritable target, is printed and
			// reported as false; a partly written target may remain.
			e.printStackTrace();
		}

		return false;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Opaque drawables need no alpha and use the 2-byte RGB_565; all others keep alpha in
		// ARGB_8888.
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;

		// Drawables without an intrinsic size report -1; clamping to 1 keeps createBitmap from
		// rejecting a non-positive size.
		Bitmap bitmap = Bitmap.createBitmap(
				Math.max(drawable.getIntrinsicWidth(), 1),
				Math.max(drawable.getIntrinsicHeight(), 1), config);

		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight()));
		drawable.draw(canvas);

		return bitmap;
	}

	public static void endTracing(String methodName) {
		Log.d("AppBackup", methodName + ": "
				+ (System.currentTimeMillis() - startTime));
		startTime = 0;
	}

	/**
	 * Transfer a time interval to a date format
	 * 
	 * @param time
	 *            millisecond
	 * @return a date string
	 */
	public static String formatDate(long time) {
		Date date = new Date(time);
		// Uses the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	public static String formatDecimal(double value, int scale) {
		BigDecimal bigDecimal = new BigDecimal(value);
		// new BigDecimal(double) keeps the exact binary value, and HALF_DOWN sends exact ties
		// toward zero: 0.125 at scale 2 gives "0.12".
		bigDecimal = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_DOWN);

		return bigDecimal.toString();
	}

	public static String formatSize(long size) {
		String suffix = null;
		// Integer division truncates, and MiB is the largest unit: 1536 gives "1KiB", 3,000,000
		// gives "2MiB", and values under 1024 get no suffix.
		if (size >= 1024) {
			suffix = "KiB";
			size /= 1024;
			if (size >= 1024) {
				suffix = "MiB";
				size /= 1024;
			}
		}

		// group the digits by thousands
		StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

		// Commas are inserted from the right every three digits: 1234567 becomes "1,234,567".
		int commaOffset = resultBuffer.length() - 3;
		while (commaOffset > 0) {
			resultBuffer.insert(commaOffset, ',');
			commaOffset -= 3;
		}

		if (suffix != null)
			resultBuffer.append(suffix);

		return resultBuffer.toString();
	}

}
