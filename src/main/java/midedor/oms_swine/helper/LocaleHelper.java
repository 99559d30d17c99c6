package midedor.oms_swine.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * keeps the language chosen at sign-in across screens and configuration changes
 */
public class LocaleHelper {

    /**
     * Puts the language saved at sign-in ("selectedLanguage" preferences, key "language": en, th,
     * zh or vi) on the default locale and on the resources of the context and of the application.
     */
    public static void updateBaseContextLocale(Context context) {
        String language = context.getSharedPreferences("selectedLanguage", Activity.MODE_PRIVATE)
                .getString("language", "en");
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        updateResources(context.getResources(), locale);
        updateResources(context.getApplicationContext().getResources(), locale);
    }

    private static void updateResources(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
