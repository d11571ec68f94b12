package utils;

import java.util.regex.Pattern;

/**
 * Text helpers.
 */
public class StringUtils {
    private static final Pattern HTML = Pattern.compile("<[a-zA-Z/][^>]*>|&#?[a-zA-Z0-9]+;");

    /** True when the text holds an HTML tag or entity. */
    public static boolean containsHtml(String text) {
        return text != null && HTML.matcher(text).find();
    }
}
