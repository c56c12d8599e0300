package com.fentelin.qxkj.util;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentelin.qxkj.base.util.AppLogger;

public class QiNiuUtil {

	/**
	 * For width 200 and height 100 this appends "?imageMogr2/auto-orient/thumbnail/200x100". The
	 * "?" means url must not already carry a query.
	 */
	public static String getThumbailUrl(String url, int width, int height) {
		// qiniu thumbail image url

		StringBuilder urlBuilder = new StringBuilder(url);
		// 拼接缩略图的属性
		urlBuilder.append("?");
		urlBuilder.append("imageMogr2");
		urlBuilder.append("/auto-orient");
		urlBuilder.append("/thumbnail");
		urlBuilder.append("/");
		urlBuilder.append(width);
		urlBuilder.append("x");
		urlBuilder.append(height);
		AppLogger.d("thumbaiUrl==>"+urlBuilder.toString());

		return urlBuilder.toString();
	}

	public static String getThumbailUrl(String url, ImageView imageView) {
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// MATCH_PARENT or WRAP_CONTENT are negative constants and give no usable size, so the
		// original url is returned without thumbnail parameters.
		if (params == null || params.width <= 0 || params.height <= 0) {
			return url;
		}
		return getThumbailUrl(url, params.width, params.height);
	}
}
