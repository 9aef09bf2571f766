/*
 * Robolectric unit tests for AppInfoUtils. They pin size, date and decimal formatting and a file
 * copy into a folder that does not exist yet. They also cover dip to pixel rounding and
 * conversions between drawables, bitmaps and PNG bytes.
 */
package com.welnodor.uninstallapp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class AppInfoUtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void formatsSizesDatesAndDecimals() {
		// Below 1024 the size is a bare number. 1536 shows as 1KiB, so the fraction is dropped.
		assertEquals("999", AppInfoUtils.formatSize(999));
		assertEquals("1KiB", AppInfoUtils.formatSize(1536));
		// MiB is the largest unit: 1234567 MiB stays in MiB, with digit grouping.
		assertEquals("1,234,567MiB", AppInfoUtils.formatSize(1234567L * 1024 * 1024));
		// Calendar months start at 0, so 2 is March. 23:59 must still give that day.
		assertEquals("2014-03-02", AppInfoUtils.formatDate(new GregorianCalendar(2014, 2, 2, 23, 59).getTimeInMillis()));
		// 0.125 becomes 0.12, so halves are not always rounded up.
		assertEquals("0.12", AppInfoUtils.formatDecimal(0.125, 2));
	}

	@Test
	public void copiesAFileIntoANewFolderKeepingItsTime() throws Exception {
		File from = folder.newFile("a.apk");
		Files.write(from.toPath(), new byte[] {1, 2, 3});
		from.setLastModified(1300000000000L);
		// The backup folder does not exist yet, so copyFileToDir must create it.
		String to = folder.getRoot() + "/backup";

		assertTrue(AppInfoUtils.copyFileToDir(from.getPath(), to, "b.apk"));
		File copy = new File(to, "b.apk");
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(copy.toPath()));
		// The copy keeps the source's last-modified time.
		assertEquals(1300000000000L, copy.lastModified());
		// A missing source gives false rather than an exception.
		assertFalse(AppInfoUtils.copyFileToDir(folder.getRoot() + "/missing.apk", to, "c.apk"));
	}

	@Test
	public void convertsDipAndIconsToBitmapsAndPngBytes() {
		RuntimeEnvironment.setQualifiers("hdpi");
		// hdpi has density 1.5, so 3 dip is 4.5 px, which rounds to 5.
		assertEquals(5, AppInfoUtils.dip2px(RuntimeEnvironment.getApplication(), 3));

		// A ColorDrawable has no intrinsic size, yet the bitmap is 1 pixel wide, so a size with no
		// pixels becomes 1.
		Bitmap empty = AppInfoUtils.drawableToBitmap(new ColorDrawable(Color.RED));
		assertEquals(1, empty.getWidth());
		Bitmap icon = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.BLUE);
		Bitmap drawn = AppInfoUtils.drawableToBitmap(
				new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), icon));
		// Round trip through PNG bytes must keep the size and the pixel colour.
		Bitmap back = AppInfoUtils.byteArrayToBitmap(AppInfoUtils.bitmapToByteArray(drawn));
		assertEquals(drawn.getWidth(), back.getWidth());
		assertEquals(drawn.getHeight(), back.getHeight());
		assertEquals(Color.BLUE, back.getPixel(1, 1));
	}
}
