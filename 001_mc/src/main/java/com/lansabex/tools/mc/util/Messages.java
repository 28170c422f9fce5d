package com.lansabex.tools.mc.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the program, read from util/messages.properties. A key that the
 * bundle does not hold is taken as the message text itself.
 */
public final class Messages {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.lansabex.tools.mc.util.messages");

    private Messages() {
    }

    public static String getMessage(String key, Object... args) {
        String text;
        try {
            text = BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            text = key;
        }
        return args.length == 0 ? text : String.format(text, args);
    }
}
