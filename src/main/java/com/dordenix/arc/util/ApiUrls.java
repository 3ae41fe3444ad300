/*
 * Holds every portal endpoint as a `String.format` template, built once when the class is first
 * used. The host comes from `host()`: the `arc.server.url` system property if it is set, else one
 * of two hosts picked by SDKCore debug mode. Most templates carry four `%s` slots in the order
 * adid, gameid, deviceid, olddeviceid, which `formatUrl` fills. Because the fields are static and
 * set at class load, SDKCore must already report the right debug mode by then; later changes to
 * the property or the mode do not reach them.
 */
package com.dordenix.arc.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.dordenix.arc.sdk.SDKCore;
import com.dordenix.arc.storage.device.DeviceIdStore;

public final class ApiUrls {
	/**
	 * Not final, and computed from the external storage path when the class loads.
	 */
	public static String rootDir = Environment.getExternalStorageDirectory().getPath()
			+ "/arc_moblie/";
	/**
	 * Runs once per field during class initialisation, so the property and `isDebugMode()` are
	 * read many times but only during that one pass.
	 */
	private static String host() {
		// The arc.server.url setting (e.g. http://127.0.0.1:8099) points every URL at another
		// portal host; unset, the host is chosen by debug mode.
		String serverUrl = System.getProperty("arc.server.url");
		// An empty property value is treated the same as an unset one.
		if (serverUrl != null && serverUrl.length() > 0) {
			return serverUrl;
		}
		boolean debugMode = SDKCore.getInstance().isDebugMode();
		return debugMode ? "https://mobile-edge.portal.example"
				: "https://mobile.portal.example";
	}
	/**
	 * Has no trailing slash; `baseUrlWithSlash` is the same host with one added.
	 */
	public static final String baseUrl = host()

	;
	public static final String baseUrlWithSlash = host() + "/";
	/**
	 * Example: with ADID "a", app id "7", device id "d1" and stored id "d0", `formatUrl` gives
	 * host + `/?adid=a&gameid=7&deviceid=d1&olddeviceid=d0&platform=android&sdkvcode=3.3.6`.
	 */
	public static final String homeUrl = host()
			+ "/?adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	/**
	 * There is no "/" before "?", so the query string is attached directly to the host.
	 */
	public static final String returnGameIdsUrl = host()
			+ "?flag=returngameids&adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	/**
	 * Has five `%s` slots with the check result first, so it must be formatted with five arguments
	 * in that order.
	 */
	public static final String gameCheckResultUrl = host()
			+ "/?gamecheckresult=%s&adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	public static final String gameUrl = host()
			+ "/game?adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	public static final String friendsUrl = host()
			+ "/friends?adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	public static final String forumUrl = host()
			+ "/forum/vanilla?adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	public static final String supportRedirectUrl = host()
			+ "/support/redirect?adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	public static final String forumRedirectUrl = host()
			+ "/forum/redirect?adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	/**
	 * Ends in "?" with no placeholders; callers append their own query.
	 */
	public static final String messageBaseUrl = host() + "/message?";
	public static final String messageUrl = host()
			+ "/message?adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	public static final String profileSettingUrl = host()
			+ "/profile/setting?adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	public static final String noticeUrl = host()
			+ "/index/getnotice?adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	public static final String supportEmailUrl = host()
			+ "/index/getsupportemail?adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	/**
	 * Bare path without placeholders or query; passed to `String.format`, it would come back
	 * unchanged.
	 */
	public static final String profileSettingPath = host() + "/profile/setting";
	//登录地址 /user/login
	public static final String loginPath = host() + "/user/login";
	/**
	 * The API level is fixed into the string at class load; on API level 30 the URL ends in
	 * `&androidos=30`.
	 */
	public static final String loginWithOsUrl = host()
			+ "/user/login?adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6&androidos=" + Build.VERSION.SDK_INT;
	public static final String onlineStatusUrl = host()
			+ "/user/updateonlinestatus?adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	public static final String logoutUrl = host()
			+ "/user/logout?adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	//访客登录地址
	public static final String guestPlayUrl = host()
			+ "/user/playasguest?adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	//公告
	public static final String noticeAltUrl = host()
			+ "/index/getnotice?adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	//邀请
	public static final String inviteTextUrl = host()
			+ "/index/getinvitemsg?type=text&adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	public static final String inviteEmailUrl = host()
			+ "/index/getinvitemsg?type=email&adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	public static final String inviteFacebookUrl = host()
			+ "/index/getinvitemsg?type=facebook&adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	//Facebook登录
	public static final String facebookConnectUrl = host()
			+ "/api-fb/connect?&adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	//忘记密码
	public static final String forgetPasswordUrl = host()
			+ "/user/forgetpassword?adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	//访客登录地址
	public static final String guestLoginUrl = host()
			+ "/api/guestlogin?&adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	//配置(会话)
	public static final String configUrl = host()
			+ "/api/config?adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	//游戏token校验
	public static final String gameLoginUrl = host()
			+ "/api/gamelogin?adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	//token刷新
	public static final String tokenLoginUrl = host()
			+ "/api/tokenlogin?adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	public static final String allGamesUrl = host()
			+ "/game/all?adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	public static final String gameViewUrl = host()
			+ "/game/view?adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	//统计
	public static final String trackUrl = host()
			+ "/api/track?adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s"
			+ "&platform=android&sdkvcode=3.3.6";
	/**
	 * captchaUrl and setLocalIpUrl need no formatting: callers append the session id.
	 */
	public static final String captchaUrl = host() + "/user/captcha?ARCMOBILE=";
	public static final String setLocalIpUrl = host() + "/debug/setfakeip?ARCMOBILE=";

	/**上传目录**/
	public static final String uploadDir = Environment.getExternalStorageDirectory().getPath()
			+ "/arc_moblie/upload";

	//格式化地址
	public static String formatUrl(String url,Context context) {
		// Fills the four slots in this order: ADID, app id as gameid, the SDKCore device id as
		// deviceid, and the `DeviceIdStore` id as olddeviceid. A template with more than four `%s`
		// throws `MissingFormatArgumentException`. Null values are written as "null".
		return String.format(url,
				SDKCore.getInstance().getADID(context),
				SDKCore.getInstance().getAppId(context),
				SDKCore.getInstance().getDeviceID(context),
				DeviceIdStore.getDeviceId(context)
		);
	}
}
