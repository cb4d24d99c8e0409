package cc.lansatro.echbuy.utils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Network Utils
 */
public class NetworkUtils {


    /**
     * URL check
     *
     * @param url url will link to
     * @return URL String
     */

    public static String urlCheck(String url, String baseHost) {
        // An absolute URL is returned unchanged; a relative one gets baseHost in front, and if it
        // is still malformed the result is empty.
        try {
            new URL(url);
        } catch (MalformedURLException e) {
            if (url.startsWith("/")) {
                url = url.substring(1, url.length());
            }

            url = baseHost + url;

            try {
                new URL(url);
            } catch (MalformedURLException e1) {
                url = "";
            }
        }

        return url;
    }

}
