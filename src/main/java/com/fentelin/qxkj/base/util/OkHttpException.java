/*
 * Exception that can carry an ApiError for display. The Response constructor maps HTTP status 501
 * to 504 to fixed codes and messages. Any other status becomes code 500 with the given message, or
 * a default when that is null. The other constructors leave the error data null.
 */
package com.fentelin.qxkj.base.util;

import com.fentelin.qxkj.base.server.ApiError;

import okhttp3.Response;

public class OkHttpException extends Exception {

	private ApiError errorData = null;

	public OkHttpException() {
	}

	public OkHttpException(String m, Throwable c) {
		super(m, c);
	}

	public OkHttpException(Throwable c) {
		super(c);
	}

	public OkHttpException(Response response, String ex) {
		super(ex);
		// The response must be non-null; for example, status 404 with message "x" yields
		// ApiError(500, "x").
		switch (response.code()) {
			case 501:
				errorData = new ApiError(501, "连接超时，请重试");
				break;
			case 502:
				errorData = new ApiError(502, "网络错误，请重试");
				break;
			case 503:
				errorData = new ApiError(503, "暂无网络，请稍候再试");
				break;
			case 504:
				errorData = new ApiError(504, "服务器错误，请重试");
				break;
			default:
				errorData = new ApiError(500, (ex == null)?"系统错误":ex);
				break;
		}
	}

	public ApiError getErrorData() {
		return errorData;
	}
	
}
