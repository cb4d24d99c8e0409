package cc.lansatro.echbuy.custom_ui;

/**
 * Replaces values the server left out: null, blank, or the text "null" that optString gives for
 * a JSON null.
 */
public class CustomStringHandler {

    public static String resplace(String value, String replacement) {
        if (value == null || value.trim().length() == 0 || "null".equals(value))
            return replacement;
        return value;
    }
}
