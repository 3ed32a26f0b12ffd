package com.lorvilio.dguard_android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import me.alexrs.prefs.lib.Prefs;

/**
 * Faz o reload da lingua caso ela tenha sido alterada em tempo de execução pelo usuário:
 * lê o objeto "Prefs" e aplica a lingua salva na configuração dos recursos da aplicação.
 */
public class LanguageReloader {

    public static void reloadLanguage(Context context) {
        if (context != null) {
            // The saved "language" value becomes the Locale tag. When none is saved, the
            // configuration stays as it is.
            String activityLocal = Prefs.with(context.getApplicationContext()).getString("language", null);
            if (activityLocal != null) {
                Locale locale = new Locale(Prefs.with(context.getApplicationContext()).getString("language", null));
                Resources res = context.getApplicationContext().getResources();
                Configuration conf = res.getConfiguration();
                // This changes the application-wide resources, not just this context, so later
                // lookups through the app context use the saved language.
                conf.locale = locale;
                context.getApplicationContext().getResources().updateConfiguration(conf, null);
            }
        }
    }

}
