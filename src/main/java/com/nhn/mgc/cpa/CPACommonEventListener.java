package com.nhn.mgc.cpa;

import android.os.Bundle;

import com.nhn.mgc.cpa.common.result.CPAErrorResult;

/**
 * cpa event 발동에 따른 후속처리를 위한 리스너
 */
public interface CPACommonEventListener {

	/**
	 * 성공
	 * @param bundle 후속 데이터
	 */
	public void onSuccess(Bundle bundle);

	/**
	 * 취소된 경우
	 */
	public void onCancel();

	/**
	 * Receives the code and description of the failure when the event does not succeed.
	 */
	public void onError(CPAErrorResult cpaErrorResult);
}
