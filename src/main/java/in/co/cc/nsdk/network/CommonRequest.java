/*
 * Mutable holder for one network request: the URL, a request type code, headers, form parameters
 * and an optional JSON body. It also carries bookkeeping for priority, retry count, persistence
 * and whether the request failed this session. The constructor fills in a random id, the creation
 * time, the default priority, zero retries and both flags false. Every other field stays null or
 * zero until a setter fills it. Two observer slots, internal and external, sit side by side with
 * no link between them in this class.
 */
package in.co.cc.nsdk.network;

import in.co.cc.nsdk.constants.NordedexConstants;
import in.co.cc.nsdk.network.observers.BaseObserver;
import in.co.cc.nsdk.utils.NLog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonRequest {

    /**
     * Unique id of the request
     */
    private String mId;

    /**
     * Url to which request will be made
     */
    private String mUrl = null;

    /**
     * Headers/Data etc for the request
     */
    private Map<String, String> mHeaders = null;
    private Map<String, String> mParam = null;
    private JSONObject mJsonData;

    /**
     * Request type
     */
    private int mRequestType;

    /**
     * Time stamp when the request was generated
     */
    private long mTimeStamp;

    /**
     * Priority of the request
     */
    private int mPriority;

    /**
     * Api index of the request
     */
    private String mApiIndex;

    /**
     * Number of retries of the request
     */
    private int mRetries;

    /**
     * Whether the request should be persisted
     */
    private boolean mIsPersist;

    /**
     * If the request failed in the current session
     */
    private boolean isFailedThisSession;

    private BaseObserver mInternalObserver;
    private BaseObserver mExternalObserver;

    /**
     * Each new instance gets its own id and timestamp, so two requests built at the same moment
     * still differ by id.
     */
    public CommonRequest() {
        mIsPersist = false;
        // Milliseconds since the epoch, taken from the current Calendar; setTimeStamp can replace
        // it later.
        mTimeStamp = Calendar.getInstance().getTimeInMillis();
        // A random UUID string. setId may overwrite it, and uniqueness then depends on the value
        // the caller supplies.
        mId = UUID.randomUUID().toString();
        mPriority = NordedexConstants.Priority.DEFAULT;
        mRetries = 0;
        isFailedThisSession = false;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public int getRequestType() {
        return mRequestType;
    }

    public void setRequestType(int requestType) {
        this.mRequestType = requestType;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public void setHeaders(Map<String, String> headers) {
        this.mHeaders = headers;
    }

    public Map<String, String> getParam() {
        return mParam;
    }

    /**
     * Accepts only a HashMap, while the getter hands back the same object as a plain Map; headers
     * take any Map.
     */
    public void setParam(HashMap<String, String> param) {
        this.mParam = param;
    }

    public JSONObject getJsonData() {
        return mJsonData;
    }

    public void setJsonData(JSONObject jsonData) {
        this.mJsonData = jsonData;
    }

    /**
     * On malformed text the parse error is printed and logged, and the previous JSON body stays as
     * it was, which is null if none was set.
     */
    public void setJsonData(String jsonString) {
        try {
            this.mJsonData = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            NLog.e("Unable to parse json " + jsonString);
        }
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    public String getApiIndex() {
        return mApiIndex;
    }

    public void setApiIndex(String apiIndex) {
        this.mApiIndex = apiIndex;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    @Override
    public String toString() {
        // Null headers, params or body are printed as the word null instead of being dereferenced.
        return "CommonRequest{" + " mId='" + mId + '\'' + ", mUrl='" + mUrl + '\'' + ", mRequestType=" + mRequestType + '\'' + ", mHeaders=" + (mHeaders == null ? "null" : mHeaders.toString()) + '\'' + ", mParam=" + (mParam == null ? "null" : mParam.toString()) + '\'' + ", mJsonData=" + (mJsonData == null ? "null" : mJsonData.toString()) + '\'' + ", mTimeStamp=" + mTimeStamp + '\'' + ", mPriority=" + mPriority + '\'' + ", mApiIndex='" + mApiIndex + '\'' + ", mRetries='" + mRetries + '\'' + ", isFailedThisSession='" + isFailedThisSession + '\'' + '}';
    }

    public BaseObserver getInternalObserver() {
        return mInternalObserver;
    }

    public void setInternalObserver(BaseObserver baseObserver) {
        this.mInternalObserver = baseObserver;
    }

    public BaseObserver getExternalObserver() {
        return mExternalObserver;
    }

    public void setExternalObserver(BaseObserver baseObserver) {
        this.mExternalObserver = baseObserver;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        this.mPriority = priority;
    }

    public int getRetries() {
        return mRetries;
    }

    /**
     * No bound is enforced here; counting and limiting retries is left to the caller.
     */
    public void setRetries(int retries) {
        this.mRetries = retries;
    }

    public boolean isFailedThisSession() {
        return isFailedThisSession;
    }

    /**
     * Only stores the flag, which the constructor starts as false.
     */
    public void setIsFailedThisSession(boolean failedThisSession) {
        this.isFailedThisSession = failedThisSession;
    }

    public boolean isPersist() {
        return mIsPersist;
    }

    public void setIsPersist(boolean persist) {
        this.mIsPersist = persist;
    }
}
