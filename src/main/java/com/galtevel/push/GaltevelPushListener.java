package com.galtevel.push;

/**
 * GaltevelPush 결과 리스너
 * */
public interface GaltevelPushListener {
	// GCM 등록 또는 Galtevel 푸시 서버 등록 성공 (푸시 토큰)
	void onRegistered(String pushToken);

	// 실패 (GCM 에러 ID 또는 서버 응답)
	void onFailed(String reason);
}
