/*
 * Abstract checked exception for the SDK whose subclasses must each turn themselves into a
 * CPAErrorResult through toErrorResult, so callers can report any failure one way.
 */
package com.nhn.mgc.cpa.common.exception;

import com.nhn.mgc.cpa.common.result.CPAErrorResult;

public abstract class CPAException extends Exception {

	private static final long serialVersionUID = 8424339883945232723L;

	public CPAException(String message) {
		super(message);
	}
	
	public CPAException() {
		super();
	}
	
	public CPAException(String message, Throwable e) {
		super(message, e);
	}
	
	public abstract CPAErrorResult toErrorResult(); 
	
}
