/*
 * Checked exception holding a CPAResultTypeCode; toErrorResult turns that code and its description
 * into a CPAErrorResult, so the exception message only serves logging and stack traces.
 */
package com.nhn.mgc.cpa.common.exception;

import com.nhn.mgc.cpa.CPAResultTypeCode;
import com.nhn.mgc.cpa.common.result.CPAErrorResult;

public class CPAWebViewException extends CPAException {

    private static final long serialVersionUID = 754221671371532120L;

    private CPAResultTypeCode cpaResultTypeCode;

    public CPAWebViewException(CPAResultTypeCode cpaResultTypeCode, String message) {
        super(message);
        this.cpaResultTypeCode = cpaResultTypeCode;
    }

    /**
     * Leaves the message null; the error result still carries full information because it is built
     * from the code alone.
     */
    public CPAWebViewException(CPAResultTypeCode cpaResultTypeCode) {
        this.cpaResultTypeCode = cpaResultTypeCode;
    }

    public CPAWebViewException(CPAResultTypeCode cpaResultTypeCode, String message, Throwable e) {
        super(message, e);
        this.cpaResultTypeCode = cpaResultTypeCode;
    }

    @Override
    public CPAErrorResult toErrorResult() {
        // A null result code given to any constructor makes this call throw NullPointerException.
        return CPAErrorResult.newInstance(cpaResultTypeCode.getCode(), cpaResultTypeCode.getDescription());
    }
}
