/*
 * Code-and-description pair for an error, created only through newInstance because the constructor
 * is private, and with no setters.
 */
package com.nhn.mgc.cpa.common.result;

/**
 * 오류 시 결과
 */
public class CPAErrorResult {

	private String code;
	private String description;

	private CPAErrorResult(String code, String description) {
		this.code = code;
		this.description = description;
	}

	public static CPAErrorResult newInstance(String code, String description) {
		return new CPAErrorResult(code, description);
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
