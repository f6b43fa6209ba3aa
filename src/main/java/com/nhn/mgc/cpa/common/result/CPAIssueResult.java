/*
 * Holds the outcome of an issue as seven string fields, filled either from the query parameters of
 * a Uri or directly through the full constructor. Every value stays a string, the amount included,
 * and each field has a plain getter and setter, so the object can change after construction.
 */
package com.nhn.mgc.cpa.common.result;

import android.net.Uri;

/**
 * Issue 시 결과
 */
public class CPAIssueResult {

    private String cpaId;
    private String appId;
    /**
     * Kept as the raw query text, not parsed as a number, so no format check happens here.
     */
    private String givenAmount;
    private String cpaType;
    private String cpaUsageType;
    private String cpaTitle;
    private String cpaSummary;

    /**
     * Reads each field from the query parameter of the same name; a missing parameter leaves that
     * field null. For example, a Uri ending in ?cpaId=7&givenAmount=100 gives cpaId "7",
     * givenAmount "100" and null for the other five.
     */
    public CPAIssueResult(Uri parseUri) {
        this.cpaId = parseUri.getQueryParameter("cpaId");
        this.appId = parseUri.getQueryParameter("appId");
        this.givenAmount = parseUri.getQueryParameter("givenAmount");
        this.cpaType = parseUri.getQueryParameter("cpaType");
        this.cpaUsageType = parseUri.getQueryParameter("cpaUsageType");
        this.cpaTitle = parseUri.getQueryParameter("cpaTitle");
        this.cpaSummary = parseUri.getQueryParameter("cpaSummary");
    }
    
    /**
     * Arguments follow the field order; since all are strings, swapping two of them still
     * compiles.
     */
    public CPAIssueResult(String cpaId, String appId, String givenAmount, String cpaType, String cpaUsageType, String cpaTitle, String cpaSummary) {
        this.cpaId = cpaId;
        this.appId = appId;
        this.givenAmount = givenAmount;
        this.cpaType = cpaType;
        this.cpaUsageType = cpaUsageType;
        this.cpaTitle = cpaTitle;
        this.cpaSummary = cpaSummary;
    }

	public String getCpaId() {
		return cpaId;
	}

	public void setCpaId(String cpaId) {
		this.cpaId = cpaId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getGivenAmount() {
		return givenAmount;
	}

	public void setGivenAmount(String givenAmount) {
		this.givenAmount = givenAmount;
	}

	public String getCpaType() {
		return cpaType;
	}

	public void setCpaType(String cpaType) {
		this.cpaType = cpaType;
	}

	public String getCpaUsageType() {
		return cpaUsageType;
	}

	public void setCpaUsageType(String cpaUsageType) {
		this.cpaUsageType = cpaUsageType;
	}

	public String getCpaTitle() {
		return cpaTitle;
	}

	public void setCpaTitle(String cpaTitle) {
		this.cpaTitle = cpaTitle;
	}

	public String getCpaSummary() {
		return cpaSummary;
	}

	public void setCpaSummary(String cpaSummary) {
		this.cpaSummary = cpaSummary;
	}
}
