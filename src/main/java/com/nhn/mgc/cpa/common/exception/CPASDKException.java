/*
 * Checked exception holding a CPASDKErrorType; toErrorResult builds the error result from that
 * type's code and description, not from the exception message.
 */
package com.nhn.mgc.cpa.common.exception;

import com.nhn.mgc.cpa.CPASDKErrorType;
import com.nhn.mgc.cpa.common.result.CPAErrorResult;

public class CPASDKException extends CPAException {

	private static final long serialVersionUID = 754221671371532120L;
	
	private CPASDKErrorType cpaSDKErrorType;

	public CPASDKException(CPASDKErrorType cpaSDKErrorType, String message) {
		super(message);
		this.cpaSDKErrorType = cpaSDKErrorType;
	}
	
	public CPASDKException(CPASDKErrorType cpaSDKErrorType) {
		this.cpaSDKErrorType = cpaSDKErrorType;
	}
	
	public CPASDKException(CPASDKErrorType cpaSDKErrorType, String message, Throwable e) {
		super(message, e);
		this.cpaSDKErrorType = cpaSDKErrorType;
	}

	@Override
	public CPAErrorResult toErrorResult() {
		// The message passed to a constructor never reaches the result, and a null error type
		// makes this call throw NullPointerException.
		return CPAErrorResult.newInstance(cpaSDKErrorType.getCode(), cpaSDKErrorType.getDesc());
	}
}
