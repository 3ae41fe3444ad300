/*
 * Holds only string constants, grouped by region in nested classes. Each region pairs an update
 * server URL with a server-list URL for each environment: OB and TEST in all three regions,
 * kakaoOB and kakaoTEST added for KR, and dev added for US. Every value ends with a slash.
 */
package com.dordenix.angelica;

/**
 * Update and server-list URLs per region, read by PlatformString. The hosts are placeholders.
 */
public class UpdateInfo {
	/**
	 * TW has only the OB and TEST pairs.
	 */
	public static class UpdateUrl_TW {
		public static final String updateServerUrl_OB		= "http://update.tw.example/ob/";
		public static final String updateServerUrl_TEST		= "http://update.tw.example/test/";
		public static final String serverListUrl_OB			= "http://serverlist.tw.example/ob/";
		public static final String serverListUrl_TEST		= "http://serverlist.tw.example/test/";
	}

	/**
	 * KR carries a second set of environments under the kakao prefix, each again with an update
	 * URL and a list URL.
	 */
	public static class UpdateUrl_KR {
		public static final String updateServerUrl_OB		= "http://update.kr.example/ob/";
		public static final String updateServerUrl_TEST		= "http://update.kr.example/test/";
		public static final String updateServerUrl_kakaoOB	= "http://update.kr.example/kakao_ob/";
		public static final String updateServerUrl_kakaoTEST	= "http://update.kr.example/kakao_test/";
		public static final String serverListUrl_OB			= "http://serverlist.kr.example/ob/";
		public static final String serverListUrl_TEST		= "http://serverlist.kr.example/test/";
		public static final String serverListUrl_kakaoOB		= "http://serverlist.kr.example/kakao_ob/";
		public static final String serverListUrl_kakaoTEST	= "http://serverlist.kr.example/kakao_test/";
	}

	/**
	 * US adds a dev environment beside OB and TEST.
	 */
	public static class UpdateUrl_US {
		public static final String updateServerUrl_OB		= "http://update.us.example/ob/";
		public static final String updateServerUrl_dev		= "http://update.us.example/dev/";
		public static final String updateServerUrl_TEST		= "http://update.us.example/test/";
		public static final String serverListUrl_OB			= "http://serverlist.us.example/ob/";
		public static final String serverListUrl_dev			= "http://serverlist.us.example/dev/";
		public static final String serverListUrl_TEST		= "http://serverlist.us.example/test/";
	}
}
