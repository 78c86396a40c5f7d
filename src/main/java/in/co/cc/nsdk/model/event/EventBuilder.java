/*
 * Collects a name and parameters through chained calls, then build wraps both in a new object.
 */
package in.co.cc.nsdk.model.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON of one server event (NAZARASDK.Event.event): its name and its parameters.
 */
public class EventBuilder {

    private String mName;
    /**
     * build puts this same object into its result, so params added after build also appear in JSON
     * built earlier.
     */
    private final JSONObject mParams = new JSONObject();

    public static EventBuilder getNewInstance() {
        return new EventBuilder();
    }

    private EventBuilder() {
    }

    public EventBuilder setEventName(String name) {
        mName = name;
        return this;
    }

    public EventBuilder addParam(String key, Object value) {
        // A value JSONObject rejects, such as a non-finite number, is printed and skipped, and the
        // chain continues.
        try {
            mParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * {"event_name": name, "event_params": {...}}.
     */
    public JSONObject build() {
        JSONObject event = new JSONObject();
        try {
            // If setEventName was never called, mName is null and event_name is left out.
            event.put("event_name", mName);
            event.put("event_params", mParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return event;
    }
}
