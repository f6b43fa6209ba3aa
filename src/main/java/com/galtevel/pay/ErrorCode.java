package com.galtevel.pay;

/**
 * Failure codes sent to onFailed. None of them equals GaltevelPay.SUCCESS, which is 0.
 */
public interface ErrorCode {
    /**
     * 결제취소
     */
    int PAY_CANCELED = 1;
    /**
     * 서버 에러 응답
     */
    int PAY_ERROR_RESPONSE_DATA = 200;
    /**
     * 결제 요청 실패
     */
    int PAY_REQUEST_FAILED = 201;
    /**
     * 서버 응답 실패
     */
    int PAY_INVALID_RESPONSE_DATA = 202;
    /**
     * 긴급공지
     */
    int PAY_EMERGENCY_NOTICE = 203;
    /**
     * 스토어 점검
     */
    int PAY_CHECK_STORE = 204;
    /**
     * 상품 점검
     */
    int PAY_CHECK_PRODUCT = 205;
    /**
     * 네트워크 에러
     */
    int ERROR_NETWORK = 1000;
}
