package com.galtevel.pay;

/**
 * 결제시 컨텐츠 제공및 에러 처리 반환을 위한 콜백 인터페이스
 */
public interface IPayCallback {
	/**
	 * 결제 성공 시 호출된다.
	 * 
	 * @param payInfo
	 *            결제 정보 <br>
	 *            게임에서는 여기서 각마켓별로 전송되어진 receipt,
	 *            purchaseResponse 등을 서버로 보내어 영수증의 유혀성을 검증해야 한다.
	 */
	public void onSuccess(PayInfo payInfo);

	/**
	 * 
	 * @param errorCode
	 *            0이면 성공. 0이외의 값은 에러코드 (에러코드는 공통을 따름)
	 * @param errorName
	 *            에러에 대한 명칭
	 * @param stacktrace
	 *            errorCode가 0 보다 크면 stacktrace 값이 전달되어 진다. <br>
	 *            필요시 처리한다.
	 */
	public void onFailed(int errorCode, String errorName, String stacktrace);

}
