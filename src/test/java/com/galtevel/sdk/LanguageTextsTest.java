/*
 * For each code in Language.arrays, setLanguage must load that language's text table, checked by
 * the close-button text at index 59 and the newline at index 46 every table shares. CLOSE must
 * stay in the same order as Language.arrays. A second test checks that initCore with "zh_CN"
 * becomes "zh-CN" and loads simplified Chinese.
 */
package com.galtevel.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.galtevel.core.common.Common;
import com.galtevel.core.option.Language;
import com.galtevel.core.text.Text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageTextsTest {
	// line 59 (push popup "Close") of sdk_<code>, in Language.arrays order
	private static final String[] CLOSE = { "닫기", "Close", "閉じる", "关闭", "關閉", "Cerrar", "Chiudi", "Fermer",
		"Schließen", "ปิด", "Fechar", "Kapat", "Закрыть" };

	@Test
	public void setLanguageLoadsEachLanguagesFile() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		GameUnderTest.start(game, 1, 0, "en", 1, 5, 0);
		// CLOSE and Language.arrays are paired by index, so reordering either fails the test.
		for (int i = 0; i < Language.arrays.length; i++) {
			GaltevelSDK.Core.setLanguage(Language.arrays[i]);
			assertEquals(Language.arrays[i], CLOSE[i], Text.values[59]);
			assertEquals("\n", Text.values[46]);
		}
	}

	@Test
	public void initCoreWithZhUnderscoreCnLoadsSimplifiedChinese() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		GameUnderTest.start(game, 1, 0, "zh", 1, 5, 0);
		// Started first with "zh" so the switch to "zh_CN" is what gets checked; the underscore
		// form is reported as "zh-CN".
		GameUnderTest.start(game, 1, 0, "zh_CN", 1, 5, 0);
		assertEquals("zh-CN", Common.getLanguageName(game));
		assertEquals("关闭", Text.values[59]);
	}
}
