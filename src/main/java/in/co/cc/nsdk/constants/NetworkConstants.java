package in.co.cc.nsdk.constants;

import com.android.volley.Request;

/**
 * The SDK's API server: its base URL and one entry per call.
 */
public class NetworkConstants {

    /**
     * Base URL of the API server; set by NAZARASDK.URL.changeBaseURL before any call.
     */
    public static String BASE_URL = "";

    public static final String HEADER_APP_SECRET = "x-nordedex-app-secret-key";
    public static final String HEADER_PACKAGE = "x-nordedex-package";
    public static final String HEADER_DEVICE_ID = "x-nordedex-device-id";
    public static final String HEADER_AUTHORIZATION = "Authorization";

    /**
     * The path of each call (appended to BASE_URL), its api index, and its HTTP method.
     */
    public enum URL {
        INIT("/init", "init", Request.Method.POST),
        CREATE("/users", "create", Request.Method.POST),
        GET_USER_PROFILE("/users/me", "get_user_profile", Request.Method.GET),
        UPDATE_USER_PROFILE("/users/me", "update_user_profile", Request.Method.PUT),
        GET_APP_ATTRIBUTES("/app-attributes", "get_app_attributes", Request.Method.GET),
        UPDATE_APP_ATTRIBUTES("/app-attributes", "update_app_attributes", Request.Method.PUT),
        DELETE_APP_ATTRIBUTES("/app-attributes", "delete_app_attributes", Request.Method.DELETE),
        INSTALL_REFERRER("/install-referrer", "install_referrer", Request.Method.POST),
        EVENT("/events", "event", Request.Method.POST),
        ENABLE_PUSH("/push/enable", "enable_push", Request.Method.POST),
        DISABLE_PUSH("/push/disable", "disable_push", Request.Method.POST),
        REFRESH_ACCESS_TOKEN("/token/refresh", "refresh_access_token", Request.Method.POST);

        private final String url;
        private final String id;
        private final int method;

        URL(String url, String id, int method) {
            this.url = url;
            this.id = id;
            this.method = method;
        }

        public String getUrl() {
            return url;
        }

        public String getId() {
            return id;
        }

        public int getMethod() {
            return method;
        }

        /**
         * The entry with this api index, or null.
         */
        public static URL fromId(String id) {
            for (URL u : values()) {
                if (u.id.equals(id)) {
                    return u;
                }
            }
            return null;
        }
    }
}
