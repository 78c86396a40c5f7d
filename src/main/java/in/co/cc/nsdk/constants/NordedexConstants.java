package in.co.cc.nsdk.constants;

import java.util.HashMap;

/**
 * Constants shared across the SDK.
 */
public class NordedexConstants {

    /**
     * Returned where a params map is asked for but none is available.
     */
    public static final HashMap<String, String> EMPTY_HASHMAP = new HashMap<String, String>();

    /**
     * Priorities of persisted server requests.
     */
    public static class Priority {
        public static final int DEFAULT = 0;
    }
}
