/*
 * Loads a per-language table of UI strings from an app asset into the shared static array values,
 * one line per slot. performFiltering turns a requested language code into a supported one.
 * readFileFromAssets uses that code to choose the asset and skips the reload when it matches the
 * stored code.
 */
package com.galtevel.core.text;

import android.content.Context;

import com.galtevel.core.option.Language;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Text {
	public static final String galtevelGamesNoticeReceiveKR = "이벤트/출시게임 정보 받아보세요!";
	public static final int MAX = TextIndex.MAX_TEXT;
	public static final String[] values = new String[MAX];
	public static final String id = "ID";
	public static final String password = "PASSWORD";
	private static String language = null;

	public static final String[] NEXT = { "다음", "Next", "「次へ」",
		"下一步", "下一步", "Siguiente", "Avanti", "Suivant",
		"Weiter", "ต่อไป", "Avançar", "İleri", "Далее" };

	/**
	 * Returns the spelling from Language.arrays when the code matches an entry ignoring case.
	 * Otherwise a code starting with "zh" gives "zh" and any other gives "en", so "zh-TW" becomes
	 * "zh" unless listed. constraint must not be null.
	 */
	public static String performFiltering(String constraint) {
		String result = constraint.toLowerCase();
		for(int i=0; i<Language.arrays.length ; i++) {
			if(Language.arrays[i].toLowerCase().equals(result)) {
				result = Language.arrays[i];
				return result;
			}
		}

		if(result.startsWith("zh".toLowerCase())) {
			result = "zh";
		}else {
			result = "en";
		}

		return result;
	}

	public static String getLanguage() {
		return language;
	}

	public static void readFileFromAssets(Context context, String language) {
		BufferedReader reader = null;

		// The parameter hides the static field, hence the explicit Text.language below.
		language = performFiltering(language);
		if((Text.language == null) || (Text.language != language)) {
			Text.language = language;
		} else {
			return;
		}

		try {
			// Opens the asset "galtevel/common/sdk_" plus the code, for example
			// "galtevel/common/sdk_en".
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open( "galtevel/common/" + "sdk_" + language )));

			String line;
			int step = 0;
			while ((line = reader.readLine()) != null) {
				// Line n of the asset goes to values[n], so the asset may hold no more than MAX
				// lines.
				values[step++] = line;
			}
			// Slot 46 turns literal backslash-n pairs into real newlines, so the asset must have
			// at least 47 lines.
			values[46] = values[46].replaceAll("\\\\n", "\n");

		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {

				}
			}
		}
	}
}
