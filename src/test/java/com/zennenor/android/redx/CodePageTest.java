/*
 * Checks that CodePage maps both ways between constants, list indexes and code page numbers, falls
 * back to Western on values it does not know, and gives charset names built from the code page.
 */
package com.zennenor.android.redx;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CodePageTest {

	@Test
	public void indexAndCodePageLeadBackToTheSameEntry() {
		for (CodePage cp : CodePage.values()) {
			// Both lookups must lead back to the same constant, so no two constants share an index
			// or a code page.
			assertEquals(cp, CodePage.fromIndex(cp.toIndex()));
			assertEquals(cp, CodePage.fromCodePage(cp.toCodePage()));
		}
		// 949 is found as Korean's code page.
		assertEquals(CodePage.Korean, CodePage.fromCodePage(949));
	}

	@Test
	public void unknownValuesFallBackToWestern() {
		assertEquals(CodePage.Western, CodePage.fromIndex(0));
		assertEquals(CodePage.Western, CodePage.fromIndex(99));
		// Index 0, index 99 and code page 1 are all not matched, so each gives Western.
		assertEquals(CodePage.Western, CodePage.fromCodePage(1));
	}

	@SuppressWarnings("deprecation")
	@Test
	public void charsetNamesCarryTheCodePage() {
		assertEquals("Windows-1252", CodePage.Western.toWindowsDefaultCharSetString());
		// The ICONV name is built from the code page, as with Korean's CP949.
		assertEquals("CP949", CodePage.Korean.toICONVDefaultCharSetString());
	}
}
