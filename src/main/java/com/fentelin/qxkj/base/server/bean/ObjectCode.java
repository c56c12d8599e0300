package com.fentelin.qxkj.base.server.bean;

/**
 * 表示从服务器获得的数据类型。
 * 
 */

public class ObjectCode {
	/** 注册 */
	public static final String URL_REGISTER = "user.php?mod=register&cmdcode=1";

	/** 发送手机验证码 */
	public static final String URL_GET_SMS_CODE = "user.php?mod=smsyzcode&cmdcode=6";

	/** 修改密码要通过手机验证 */
	public static final String URL_MODIFY_PASSWORD_NEED_SMS = "user.php?mod=changepass_yzcode&cmdcode=7";

	/** 修改个人信息 */
	public static final String URL_MODIFY_PERSONAL = "user.php?mod=modinfo&cmdcode=5";

	/** 修改手机 */
	public static final String URL_MODIFY_BIND = "user.php?mod=modbind&cmdcode=16";

	/** 返回码 */
	public int res;

	/** 服务器返回信息 */
	public String msg;
	
	/** 协议类型*/
	public String cmdcode;
}
