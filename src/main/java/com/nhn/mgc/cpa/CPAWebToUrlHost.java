/*
 * Names the CPA web pages and app redirects the SDK recognises, each with a URL, a host key and a
 * description. A constant can be looked up by its host or by its URL.
 */
package com.nhn.mgc.cpa;

public enum CPAWebToUrlHost {


	CPA_LOGIN("/cpa/CPARequestForLogin.nhn", "CPARequestForLogin", "CPA 최초로그인 보상"),
	CPA_GOAL(CPACommonManager.CPA_REQUEST_FOR_GOAL_URL, "CPARequestForGoal", "CPA 목표달성 webView"),

	CPA_GIVE_GOAL("/cpa/giveCPARequestForGoal.nhn", "giveCPARequestForGoal","CPA 목표달성 보상"),
	
	PROFILE_SAVE_FINISH("mgcweb2app://getProfile?action=setProfile","setProfileForm","프로필 설정 저장하기"),
	LOGOUT("https://nid.naver.com/nidlogin.logout", "nidlogin","마일리지에서 사용하는 nid 로그아웃"),;

	String url;

	String host;

	String desc;

	private CPAWebToUrlHost(String url, String host, String desc) {
		this.url = url;
		this.host = host;
		this.desc = desc;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getDesc() {
		return desc;
	}	
	
	public String getHost() {
		return host;
	}

	public static CPAWebToUrlHost getByCpaWebToHost(String host) {

		for (CPAWebToUrlHost value : values()) {
			if (value.getHost().equals(host)) {
				return value;
			}
		}

		return null;

	}

	/**
	 * Logout URLs are excluded first, and the profile URL needs an exact match. Others match by
	 * suffix in declaration order, so "/cpa/giveCPARequestForGoal.nhn" does not match CPA_GOAL,
	 * because "give" sits between "/cpa/" and the goal path.
	 */
	public static CPAWebToUrlHost getByCpaWebToUrl(String url) {

		if(url.startsWith(LOGOUT.getUrl())) {
			return null;
		}
		
		if (url.equals(PROFILE_SAVE_FINISH.getUrl())) {
			return PROFILE_SAVE_FINISH;
		}
		
		for (CPAWebToUrlHost value : values()) {
			if (url.endsWith(value.getUrl())) {
				return value;
			}	
		}

		return null;

	}
}
