/*
 * Supplies the URL, response class and extra query parameters for list loading.
 */
package us.jalvadex.live.fragment.base;

import android.os.Bundle;

public interface NetworkInterface<T> {

    String getUrl();
    Class<T> getResponseClass();
    Bundle getParams();

}
