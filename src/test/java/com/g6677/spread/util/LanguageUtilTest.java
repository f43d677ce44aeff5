/*
 * Checks that LanguageUtil.getStringByKey picks English or Japanese text by the default locale and
 * returns an unknown key unchanged; tearDown restores the locale so later tests are unaffected.
 */
package com.g6677.spread.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageUtilTest {
	private final Locale locale = Locale.getDefault();

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	@Test
	public void textsAreEnglishOrJapaneseAndUnknownKeysComeBack() {
		Locale.setDefault(Locale.US);
		assertEquals("OK", LanguageUtil.getStringByKey("ok"));
		assertEquals("Loading", LanguageUtil.getStringByKey("loading"));
		assertEquals("no_such_key", LanguageUtil.getStringByKey("no_such_key"));

		// Switching the locale mid-test shows the lookup follows the locale on each call.
		Locale.setDefault(Locale.JAPAN);
		assertEquals("はい", LanguageUtil.getStringByKey("ok"));
		assertEquals("読み込み中", LanguageUtil.getStringByKey("loading"));
		assertEquals("no_such_key", LanguageUtil.getStringByKey("no_such_key"));
	}
}
