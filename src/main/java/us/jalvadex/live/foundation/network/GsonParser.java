/*
 * The holder-class idiom means the JVM builds the Gson only when getInstance is first called.
 * Class initialisation makes that build thread-safe without any locking.
 */
package us.jalvadex.live.foundation.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import us.jalvadex.live.Config;

/**
 * The one Gson that reads every server answer. Dates come in Config.SERVER_DATETIME_FORMAT.
 */
public class GsonParser {

    private static class LazyHolder {
        private final static Gson INSTANCE = new GsonBuilder()
                .setDateFormat(Config.SERVER_DATETIME_FORMAT)
                .create();
    }

    public static Gson getInstance() {
        return LazyHolder.INSTANCE;
    }
}
