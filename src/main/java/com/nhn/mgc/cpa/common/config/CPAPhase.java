package com.nhn.mgc.cpa.common.config;

/**
 * 실행 Phase
 * 
 */
public enum CPAPhase {
	DEV, QA, RELEASE;

	/**
	 * 지정되어 있는 Default PHASE 를 받아온다. (RELEASE)
	 * 
	 * @return DEFAULT PHASE
	 */
	public static CPAPhase getDefaultPhase() {
		// Used when the config file is missing or has no phase key.
		return RELEASE;
	}
}
