/*
 * Constants shared across the pay package: the success code, network timeouts in milliseconds, the
 * log API path and the SDK version string.
 */
package com.galtevel.pay;

interface PayContants {

    public static final int SUCCESS = 0;// 결제 성공시

    public static final int NETWORK_CONNECTION_TIMEOUT = 10 * 1000;

    public static final int NETWORK_READ_TIMEOUT = 10 * 1000;

    static interface Version {
        static final int Major = 2;
        static final int Minor = 5;
        static final int Build = 0;
        static final int Revision = 0;

        static final String Status = null;// null 인경우 패치시 null 이어야 함
    }

    /**
     * Joins Major.Minor.Build and adds an "_" plus Status suffix only when Status is non-null.
     * With the values here it yields "2.5.0".
     */
    final static String VersionName = Version.Major + "." + Version.Minor
            + "." + Version.Build
            + (Version.Status == null ? "" : "_" + Version.Status) + "";
    public static final String GALTEVEL_PAY_LOG_API = "/api/AiapTrace";

    public static final boolean IsTestApiPaymentReceiver = false;// 결제 테스트를
    // 위해 넣은
    // 값
}
