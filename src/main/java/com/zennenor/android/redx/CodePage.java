/*
 * Maps a fixed set of language groups to a 1-based index and a Windows code page number,
 * converting either number back to a constant and building charset name strings from the code
 * page.
 */
package com.zennenor.android.redx;

public enum CodePage {

	Korean(1, 949),
	Japanese(2, 932),
	Western(3, 1252),
	CentralEuropean(4, 1250),
	Arabic(5, 1256),
	Baltic(6, 1257),
	Cyrillic(7, 1251),
	Greek(8, 1253),
	Hebrew(9, 1255),
	Thai(10, 874),
	Turkish(11, 1254),
	Vietnamese(12, 1258),
	ChineseSimplified(13, 936),
	ChineseTraditional(14, 950);

	private final int _index;
	private final int _codePage;

	private CodePage(int index, int codePage) {
		_index = index;
		_codePage = codePage;
	}

	public int toCodePage() {
		return _codePage;
	}

	@Deprecated
	public String toWindowsDefaultCharSetString() {
		return "Windows-" + toCodePage();
	}

	@Deprecated
	public String toICONVDefaultCharSetString() {
		return "CP" + toCodePage();
	}

	public int toIndex() {
		return _index;
	}

	/**
	 * Linear scan of values(); any index without a match, such as 0 or 15, falls back to Western
	 * rather than returning null.
	 */
	public static CodePage fromIndex(int index) {
		for (CodePage cp : values()) {
			if (cp.toIndex() == index) {
				return cp;
			}
		}
		return Western;
	}

	public static CodePage fromCodePage(int codePage) {
		for (CodePage cp : values()) {
			if (cp.toCodePage() == codePage) {
				return cp;
			}
		}
		return Western;
	}

	public static final String UTF8_CHARSET = "UTF-8";
}
