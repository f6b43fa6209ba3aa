/*
 * Enum of internal error kinds, each carrying a string code and a description, with
 * NOT_INITIALIZED as its one constant.
 */
package com.nhn.mgc.cpa;

/**
 * CPA SDK 내부 오류 유형
 */
public enum CPASDKErrorType {

	NOT_INITIALIZED("2001", "CPA SDK가 초기화되지 않았습니다");

	private String code;

	private String desc;

	private CPASDKErrorType(String code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public String getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}
}
