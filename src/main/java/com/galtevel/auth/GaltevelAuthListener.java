package com.galtevel.auth;

/**
 * Callbacks into the game for auth events. onReboot receives the same three values as
 * onLoginSuccess.
 */
public interface GaltevelAuthListener {
    /**
     * 로그아웃 이후(완료)에 불리는 callback 함수
     */
    public void onLogoutSuccess();
    
    /**
     * 로그인 성공했을 경우,이후 게임 세션생성에 필요한 값들을 입력받음.
     * 
     * @param userType  사용자 유형
     */
    public void onLoginSuccess(String sessionToken, String extendToken, String userType);
    
    public void onReboot(String sessionToken, String extendToken, String userType);
    
    /**
     * 값을 받아오지 못함
     */
    public void onFailure(int result, String msg);
    
    /**
     * UI 설정
     */
    public void onInitAuthSuccess(boolean isGuest, boolean isLogin);
    
    /**
     * 초기화에 실패함
     */
    public void onInitAuthFailed();
}
