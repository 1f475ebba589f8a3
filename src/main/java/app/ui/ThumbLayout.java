/*
 * Computes grid thumbnail sizes from the screen width reported by UiUtil.getScreenSizePx. One path
 * divides the width by a given column count. The other derives a column count from a preferred
 * minimum thumb length and then sizes thumbs to fill the row, with 1 px gaps.
 */
package app.ui;

import android.content.Context;

import app.log.AppLog;

/**
 * thumb length
 */
public abstract class ThumbLayout {
	private static final String TAG = "e";

	public static class LayoutConfig {
		public int thumbLength;
		public int rowAndColumnSpace;
		public int columnNum;
		public int columnWidth;

		@Override
		public String toString() {
			final StringBuffer sb = new StringBuffer();
			sb.append("thumbLength:").append(thumbLength)
				.append(", rowAndColumnSpace:").append(rowAndColumnSpace)
				.append(", columnNum:").append(columnNum)
				.append(", columnWidth:").append(columnWidth);
			return sb.toString();
		}
	}

	/**
	 * 
	 * @param preferLength
	 * 			  preferred length of thumb
	 * @param defaultColumn
	 * 			  minimal column number
	 * @param context
	 * 
	 * @return thumb length
	 */
	public static int thumbLengthForScreen(int preferLength, float defaultColumn, Context context) {
		float[] screenSize = UiUtil.getScreenSizePx(context);
		return thumbLengthFromScreen(preferLength, defaultColumn, screenSize);
	}

	public static int thumbLengthFromScreen(int preferLength, float defaultColumn, float[] screenSize) {
		// preferLength is returned only when the division throws, such as for a null or empty
		// screenSize array; otherwise width over defaultColumn is rounded, e.g. 1080 / 4 = 270.
		int len = preferLength;
		try {
			// note the length = holder (only holder) length(first view) in the grid.
			len = (int) Math.round((double) (screenSize[0] / defaultColumn));
		} catch  (Throwable e) {
		}
		return len;
	}

	/**
	 * Get perfect thumb length for screen.
	 * 
	 * @param context
	 * @param preferThumbMinLength
	 * @return
	 */
	public static LayoutConfig createLayoutConfig(Context context,
			float preferThumbMinLength, float parentPaddingPx) {
		AppLog.info(TAG, "preferredThumbMinLength:" + preferThumbMinLength
				+ ", parentPadding:" + parentPaddingPx);
		float[] screenSize = UiUtil.getScreenSizePx(context);
		AppLog.info(TAG, "screen:" + screenSize[0] + "x" + screenSize[1]);
		float space = 1;

		// Padding on both sides is removed and one gap added back, so that n columns with n-1 gaps
		// count as n units of thumb plus gap.
		float screenWidth = screenSize[0] + space - 2.0f * parentPaddingPx;

		// For example, width 1080 with no padding and a preferred length of 200 gives 1081/201,
		// which rounds to 5 columns, and 1081/5 - 1.5 = 214.7, which rounds to a thumb length of
		// 215.
		int columnNum = Math.round(screenWidth / (preferThumbMinLength + space));
		// 2 + 2column-space
		int thumbLength = Math.round(screenWidth / columnNum - space - 0.5f);
		LayoutConfig mLayoutConfig = new LayoutConfig();
		// columnWidth and thumbLength are always equal here.
		mLayoutConfig.columnWidth = thumbLength;
		mLayoutConfig.rowAndColumnSpace = (int) space;
		mLayoutConfig.columnNum = columnNum;
		mLayoutConfig.thumbLength = thumbLength;
		AppLog.info(TAG, "configure:" + mLayoutConfig);
		return mLayoutConfig;
	}
}
