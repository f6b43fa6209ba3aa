package com.galtevel.pay;

public interface ErrorCode {
    /**
     * 결제취소
     */
    int PAY_CANCELED = 0x01;
    /**
     * 서버 에러 응답
     */
    int PAY_ERROR_RESPONSE_DATA = 0xC8;
    /**
     * 결제 요청 실패
     */
    int PAY_REQUEST_FAILED = 0xC9;
    /**
     * 서버 응답 실패
     */
    int PAY_INVALID_RESPONSE_DATA = 0xCA;
    /**
     * 긴급공지
     */
    int PAY_EMERGENCY_NOTICE = 0xCB;
    /**
     * 스토어 점검
     */
    int PAY_CHECK_STORE = 0xCC;
    /**
     * 상품 점검
     */
    int PAY_CHECK_PRODUCT = 0xCD;
    /**
     * 네트워크 에러
     */
    int ERROR_NETWORK = 0x3E8;
}
