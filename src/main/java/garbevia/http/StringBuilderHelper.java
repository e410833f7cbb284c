/*
 * Starts a StringBuilder seeded with the given string for chained appends; a null argument appends
 * the text null.
 */
package garbevia.http;

public class StringBuilderHelper {
    public static StringBuilder newBuilder(String s) {
        return new StringBuilder().append(s);
    }

}
