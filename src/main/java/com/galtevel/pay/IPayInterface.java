package com.galtevel.pay;

/**
 * iap Interface
 * 
 */
public interface IPayInterface {
	/**
	 * <b><span color="red">Initializing the Store</span></b><br>
	 * 마켓사용시 초기화 막업이 요청되는 인터페이스<br>
	 * 마켓(google, tstore, amazon)에 따른 초기화 작업이 요청된다<br>
	 * 아마존의 경우는 매니페스트에 enable 의 값설정으로 끝나므로 특별한 initialize 작업이 필요 없다
	 * 
	 * @param payMarketId
	 *            ePayMarketId 참조 0이면 자동선택되어진다.
	 * @param appCode
	 *            발급된 appCode
	 * @param apiPublicKey
	 *            발급된 apiPublicKey
	 * @param isTestPay
	 *            테스트 여부에 따라 운영,테스트를 선택한다.
	 */
	public void initialize(int payMarketId, String appCode,
			String apiPublicKey, boolean isTestPay);

	/**
	 * <b><span color="red">Requesting a Purchase</span></b><br>
	 * 콘솔에 등록된 아이템의 결제를 요청하는 인터페이스
	 * 
	 * @param productId
	 *            콘솔에 기재되어진 아이템 정보
	 * @param productType
	 *            결제 상품 타입 정보 (구글, 아마존은 이값이 무시된다)
	 * @param productInfo
	 *            결제 시점에서 추가적으로 필요한 내용(예) 사용자가 입력하는 닉네임)이 있을경우 이필드에
	 *            기재한다. 사용할 수 있는 형태는 JSON 스트링 형태이다.
	 * @param option
	 *            결제시 필요한 옵션을 넣는다. 없을 경우 "" 를 넣는다. <br>
	 *            JSON 포맷으로 기재 한다.
	 * @param callback
	 *            아이템 제공에 필요한 여러 결과 처리를 위한 콜백
	 */
	public void pay(String productId, int productType, String productInfo,
			String option, PayCallback callback);

	/**
	 * 결제 성공/실패시 결과를 반환하기 위한 인터페이스
	 * 
	 */
	public interface PayCallback {
		/**
		 * <b>결제 성공시 호출 되어진다<b><br>
		 * (이 함수가 호출되어 졌다면 정상적으로 결제가 된 것이다)
		 * 
		 * @param receipt
		 *            영수증 ID
		 * @param purchaseResponse
		 *            구매 영수증에 대한 response 값 <br>
		 * 
		 *            <b>구글인 경우</b> INAPP_PURCHASE_DATA 의 값(INAPP_DATA_SIGNATURE
		 *            의 값은 필요시 별도로 처리 <br>
		 *            <b>아마존인경우</b> PurchaseResponse 를 JSON 문자열로 변환한 값 <br>
		 * @param data
		 *            기타 필요한 데이터
		 */
		public void onSuccess(String receipt, String purchaseResponse,
				String data);

		/**
		 * 결제 실패시 호출되어진다.<br>
		 * 에러원인과 관련된 값을 반환 한다.<br>
		 * 
		 * @param errorCode
		 *            0이면 성공. 0이외의 값은 에러코드 (에러코드는 공통을 따름)
		 * @param errorName
		 *            에러에 대한 명칭
		 * @param stacktrace
		 *            errorCode가 0 보다 큼 stacktrace 값이 전달되어 진다. <br>
		 *            필요시 처리한다.
		 */
		public void onFailed(int errorCode, String errorName, String stacktrace);

	}

}
