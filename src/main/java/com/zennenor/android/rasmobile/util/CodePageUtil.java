package com.zennenor.android.rasmobile.util;

import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.redx.CodePage;
import com.tbeye.android.tbmobile.R;

import java.util.Locale;

public class CodePageUtil {
	@SuppressWarnings("unused")
	private static final String logTag = CodePageUtil.class.getSimpleName();

	/**
	 * @param language
	 *            (2 chars) is formated in accordance to ISO 639 alpha-2 or alpha-3 language code, or registered
	 *            language sub tag up to 8 alpha letters.
	 * @param country
	 *            (2 chars) is formated in accordance to ISO 3166 alpha-2 country code or UN M.49 numeric-3 area code
	 * @return associated codepage
	 */
	public static CodePage codePageFor(String language, String country) {
		// Matching is case-insensitive and keyed on language. The language must not be null. Any
		// language not listed below, including "el" (Greek), falls back to Western.
		CodePage codePage = CodePage.Western;

		// TODO: do we need to differentiate en/US and others when codepage is
		// WESTERN?

		if (language.equalsIgnoreCase("en")) { // English
			codePage = CodePage.Western;
		} else if (language.equalsIgnoreCase("fr")) { // French
			codePage = CodePage.Western;
		} else if (language.equalsIgnoreCase("de")) { // German
			codePage = CodePage.Western;
		} else if (language.equalsIgnoreCase("it")) { // Italian
			codePage = CodePage.Western;
		} else if (language.equalsIgnoreCase("zh")) { // Chinese
			// Country matters only for Chinese: only "CN" gives Simplified. "TW", "HK", "SG" or an
			// empty country all give Traditional, and a null country throws here.
			codePage = country.equalsIgnoreCase("CN") ? CodePage.ChineseSimplified : CodePage.ChineseTraditional;
		} else if (language.equalsIgnoreCase("ja")) { // Japanese
			codePage = CodePage.Japanese;
		} else if (language.equalsIgnoreCase("ko")) { // Korean
			codePage = CodePage.Korean;
		} else if (language.equalsIgnoreCase("cs") || // Czech
				language.equalsIgnoreCase("hu") || // Hungarian
				language.equalsIgnoreCase("pl") || // Polish
				language.equalsIgnoreCase("ro") || // Romanian
				language.equalsIgnoreCase("hr") || // Croatian
				language.equalsIgnoreCase("sk") || // Slovak
				language.equalsIgnoreCase("sq") || // Albanian
				language.equalsIgnoreCase("sl") || // Slovenian
				language.equalsIgnoreCase("az") || // Azerbaijani
				language.equalsIgnoreCase("uz") || // Uzbek
				language.equalsIgnoreCase("sr")) { // Serbian
			codePage = CodePage.CentralEuropean;
		} else if (language.equalsIgnoreCase("et") || // Estonian
				language.equalsIgnoreCase("lv") || // Latvian
				language.equalsIgnoreCase("lt")) { // Lithuanian
			codePage = CodePage.Baltic;
		} else if (language.equalsIgnoreCase("bg") || // Bulgarian
				language.equalsIgnoreCase("ru") || // Russian
				language.equalsIgnoreCase("uk") || // Ukrainian
				language.equalsIgnoreCase("be") || // Belarusian
				language.equalsIgnoreCase("mk") || // Macedonian
				language.equalsIgnoreCase("tt")) { // Tatar
			codePage = CodePage.Cyrillic;
		} else if (language.equalsIgnoreCase("ar")) { // Arabic
			codePage = CodePage.Arabic;
		} else if (language.equalsIgnoreCase("vi")) { // Vietnamese
			codePage = CodePage.Vietnamese;
		} else if (language.equalsIgnoreCase("tr")) { // Turkish
			codePage = CodePage.Turkish;
		} else if (language.equalsIgnoreCase("th")) { // Thai
			codePage = CodePage.Thai;
		}

		return codePage;
	}

	/**
	 * @return ISO language name
	 * @see #codePageFor(String, String)
	 */
	public static String currentLanguage() {
		// Returns the code exactly as Locale reports it. codePageFor compares it literally, so a
		// code that matches no branch falls back to Western.
		return Locale.getDefault().getLanguage();
	}

	/**
	 * 
	 * @param codePage
	 * @return the string representation of a codepage
	 */
	public static String codePageName(CodePage codePage) {
		// Greek and Hebrew get names here although codePageFor never selects them. Any value
		// without a case shows the Western name, and a null codePage throws.
		switch (codePage) {
			case Korean:
				return StringUtil.getString(R.string.KOREAN);
			case Western:
				return StringUtil.getString(R.string.WESTERN);
			case CentralEuropean:
				return StringUtil.getString(R.string.CENTRAL_EUROPEAN);
			case Japanese:
				return StringUtil.getString(R.string.JAPANESE);
			case Arabic:
				return StringUtil.getString(R.string.ARABIC);
			case Baltic:
				return StringUtil.getString(R.string.BALTIC);
			case Cyrillic:
				return StringUtil.getString(R.string.CYRILLIC);
			case Greek:
				return StringUtil.getString(R.string.GREEK);
			case Hebrew:
				return StringUtil.getString(R.string.HEBREW);
			case Thai:
				return StringUtil.getString(R.string.THAI);
			case Turkish:
				return StringUtil.getString(R.string.TURKISH);
			case Vietnamese:
				return StringUtil.getString(R.string.VIETNAMESE);
			case ChineseSimplified:
				return StringUtil.getString(R.string.SIMPLIFIED_CHINESE);
			case ChineseTraditional:
				return StringUtil.getString(R.string.TRADITIONAL_CHINESE);
			default:
				return StringUtil.getString(R.string.WESTERN);
		}
	}

	/**
	 * @return ISO country name
	 * @see #codePageFor(String, String)
	 */
	public static String currentCountry() {
		return Locale.getDefault().getCountry();
	}

	public static CodePage currentCodePage() {
		// The stored setting is converted back to the enum by CodePage.fromCodePage.
		return CodePage.fromCodePage(AppSettings.getInstance().getCodePage());
	}

	/**
	 * Names come in CodePage.values() declaration order, so index i of the result matches ordinal
	 * i. Reordering the enum reorders this list.
	 */
	public static String[] codePageNames() {
		CodePage[] codePages = CodePage.values();
		String[] values = new String[codePages.length];

		int i = 0;
		for (CodePage codePage : codePages) {
			values[i++] = CodePageUtil.codePageName(codePage);
		}

		return values;
	}
}
