/*
 * Moves locale lists between Android Configuration objects, the process default and AppLocaleList,
 * each time by converting to and from language-tag strings.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.LocaleList;

public abstract class LocaleConfigs {

	public static void applyLocaleChange(Configuration oldConfig, Configuration partialNewConfig, Configuration defaultConfig) {
		LocaleList oldLocales = oldConfig.getLocales();
		LocaleList newLocales = partialNewConfig.getLocales();

		// Copying only on a difference leaves defaultConfig untouched when locales did not change;
		// old [en-US] against new [en-US, fr] copies the new list.
		if (!oldLocales.equals(newLocales)) {
			defaultConfig.setLocales(newLocales);
			// The legacy locale field is copied too, so it matches the primary locale of the new
			// list.
			defaultConfig.locale = partialNewConfig.locale;
		}
	}

	public static AppLocaleList getConfigLocales(Configuration config) {
		LocaleList systemLocales = config.getLocales();
		return AppLocaleList.fromLanguageTags(systemLocales.toLanguageTags());
	}

	public static void setDefaultLocales(AppLocaleList result) {
		LocaleList combined = LocaleList.forLanguageTags(result.wrapper.list.toLanguageTags());
		LocaleList.setDefault(combined);
	}

	public static void setConfigLocales(Configuration target, AppLocaleList localeList) {
		LocaleList systemLocales = LocaleList.forLanguageTags(localeList.wrapper.list.toLanguageTags());
		target.setLocales(systemLocales);
	}

}
