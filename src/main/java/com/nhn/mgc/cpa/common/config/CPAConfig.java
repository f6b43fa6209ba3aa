package com.nhn.mgc.cpa.common.config;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 해당 SDK에서 CPA Config Property를 관리한다.
 * 
 */
public class CPAConfig {

	private static final String MGC_WEB_HOST_CONFIG_KEY = "mgc-web-host";
	private static final String MGC_API_HOST_CONFIG_KEY = "mgc-api-host";

	private static final String CONFIG_FILENAME = "/cpa-config.properties";

	private static final String TAG = "SDKConfig";
	/**
	 * Static and shared by the single instance; when the file is missing it stays empty, so both
	 * host getters fall back to their defaults.
	 */
	private static final Properties properties = new Properties();

	/**
	 * Phase 정보 DEV, QA, RELEASE
	 */
	private CPAPhase phase;

	/**
	 * CPAConfig Instance
	 */
	private static CPAConfig instance = new CPAConfig();

	/**
	 * CPAConfig Instance 를 받아온다.
	 * @return CPAConfig Instance
	 */
	public static CPAConfig getInstance() {
		return instance;
	}

	/**
	 * 설정 정보를 초기화 한다.
	 */
	private CPAConfig() {
		// The leading slash makes the lookup start at the classpath root rather than in this
		// class's package.
		InputStream ins = CPAConfig.class.getResourceAsStream(CONFIG_FILENAME);
		if (ins == null) {
			Log.e(TAG, "can't find " + CONFIG_FILENAME + " file! set phase to default :" + CPAPhase.getDefaultPhase());
			phase = CPAPhase.getDefaultPhase();
		} else {
			try {
				properties.load(ins);

				String phaseProp = properties.getProperty("phase",	CPAPhase.getDefaultPhase().toString());
				// valueOf is case-sensitive and throws for anything but DEV, QA or RELEASE; since
				// this runs while the static instance is created, the class then fails to load.
				phase = CPAPhase.valueOf(phaseProp);
			} catch (IOException e) {
				throw new IllegalArgumentException(
						CONFIG_FILENAME + "의 설정정보를 loading 하는 도중 오류가 발생!");
			} finally {
				if (ins != null) {
					try {
						ins.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
	}

	/**
	 * 설정되어 있는 Phase 정보 를 반환한다.
	 */
	public CPAPhase getPhase() {
		if (phase == null) {
			throw new NullPointerException("Phase 정보가 초기화 되지 않았습니다.");
		}

		return phase;
	}

	/**
	 * 설정되어 있는 WebHost 정보를 반환한다.
	 */
	public String getWebHost() {
		// The default applies when the key is absent or the file was not found.
		return properties.getProperty(MGC_WEB_HOST_CONFIG_KEY, "http://mobile-web.example");
	}

	/**
	 * 설정되어 있는 ApiHost 정보를 반환한다.
	 */
	public String getApiHost() {
		return properties.getProperty(MGC_API_HOST_CONFIG_KEY, "http://api-host.example");
	}
}
