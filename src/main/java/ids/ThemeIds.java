/*
 * Copies the theme_id style value into a public static int constant.
 */
package ids;

public final class ThemeIds {
    public static final int THEME_ID = R.style.theme_id;
}
