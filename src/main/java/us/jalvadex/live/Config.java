/*
 * Holds one shared constant: a SimpleDateFormat-style date-time pattern with a numeric zone
 * offset.
 */
package us.jalvadex.live;

public class Config {
    public final static String SERVER_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
}
