/*
 * Language codes used to select localized text. The order of the codes in arrays is significant:
 * PermissionActivity matches a code at index i and takes Text.NEXT[i], so both sequences must stay
 * aligned.
 */
package com.galtevel.core.option;

public interface Language {
	public static final String KOREAN				= "ko";
	public static final String ENGLISH				= "en";
	public static final String JAPANESE				= "ja";
	public static final String SIMPLIFIED_CHINESE	= "zh-CN";
	public static final String TRADITIONAL_CHINESE	= "zh";
	public static final String SPANISH				= "es";
	public static final String ITALIAN				= "it";
	public static final String FRENCH				= "fr";
	public static final String GERMAN				= "de";
	public static final String THAI					= "th";
	public static final String PORTUGUESE			= "pt";
	public static final String TURKISH				= "tr";
	public static final String RUSSIAN				= "ru";
	
	/**
	 * Index positions must match Text.NEXT entry for entry, so adding or reordering languages
	 * means changing both.
	 */
	public static final String[] arrays		= new String[]{KOREAN, ENGLISH, JAPANESE, SIMPLIFIED_CHINESE, 
		TRADITIONAL_CHINESE, SPANISH, ITALIAN, FRENCH, GERMAN, THAI, PORTUGUESE, TURKISH, RUSSIAN};
}
