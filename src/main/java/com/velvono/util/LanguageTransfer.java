package com.velvono.util;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * Converts Chinese text between the simplified script (TRANSFER_TOCN) and the traditional script
 * (TRANSFER_TOTW) with the platform's ICU transliterators (Android 10 and later; earlier systems
 * keep the text as it is). Other characters pass unchanged; null stays null.
 */
public abstract class LanguageTransfer {

    /**
     * Traditional to simplified.
     */
    public static final LanguageTransfer TRANSFER_TOCN = new IcuTransfer("Hant-Hans");
    public static final LanguageTransfer TRANSFER_TOTW = new IcuTransfer("Hans-Hant");

    public abstract String formatValue(String value);

    private static class IcuTransfer extends LanguageTransfer {
        private final String id;
        /**
         * Created on first use and only on Android 10 and later, where
         * android.icu.text.Transliterator exists.
         */
        private Object transliterator;

        IcuTransfer(String id) {
            this.id = id;
        }

        @Override
        public synchronized String formatValue(String value) {
            if (value == null || value.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return value;
            }
            if (transliterator == null) {
                transliterator = Transliterator.getInstance(id);
            }
            return ((Transliterator) transliterator).transliterate(value);
        }
    }
}
