/*
 * Holds the spot-check overlay settings and decides whether the overlay is on for this device and
 * app build. setParam stores the on/off switch, a semicolon-separated list of app versions, a
 * semicolon-separated list of user ids and the layout values, turning color names into color ints.
 * init must follow setParam. It turns index logging off when the app version is in the version
 * list, and it sets the device flag when the current user id is in the id list. getEnable then
 * needs both the switch and that device flag, while the layout getters return only what setParam
 * stored.
 */
package in.co.cc.nsdk.modules.spot_check;

import android.graphics.Color;
import android.util.Log;

import in.co.cc.nsdk.NAZARASDK;

public class SpotCheckManager {

    private boolean enable = false;

    private String disable_spot_version = null;
    private String device_ids = null;
    /**
     * Starts true, and init only ever sets it to false, so nothing in this class turns it back on.
     */
    public boolean enableSpotIndexLog = true;
    /**
     * Set during init by setDeviceEnable and false until then, so getEnable returns false before
     * init runs.
     */
    private boolean enableDeviceId = false;

    private static SpotCheckManager sInstance;
    public static SpotCheckManager getInstance()
    {
        if (sInstance == null) {
            sInstance = new SpotCheckManager();
        }
        return sInstance;
    }

    public void setParam(boolean enable, String disable_spot_version,
                         String device_ids,
                         int pos_x,
                         int pos_y,
                         int width,
                         int height,
                         String bg_color,
                         String text_color,
                         int text_size,
                         int lines){
        this.enable = enable;
        this.disable_spot_version = disable_spot_version;
        this.device_ids = device_ids;
        this.pos_x = pos_x;
        this.pos_y = pos_y;
        this.width = width;
        this.height = height;
        // An unknown color name already maps to black inside getIntColor. A null name throws from
        // the string switch and lands in these catches, which give black for the background and
        // white for the text.
        try {
            this.bg_color = getIntColor(bg_color);
        } catch (Exception e) {
            this.bg_color = Color.BLACK;
            e.printStackTrace();
        }
        try {
            this.text_color = getIntColor(text_color);
        } catch (Exception e) {
            this.text_color = Color.WHITE;
            e.printStackTrace();
        }
        this.text_size = text_size;
        this.lines = lines;

    }

    /**
     * Names must match exactly in upper case, so "red" or "Red" falls to the default and yields
     * black.
     */
    private int getIntColor(String strColor) {
        int retValue;
        switch (strColor){
            case "BLACK" :
                retValue = Color.BLACK;
                break;
            case "DKGRAY" :
                retValue = Color.DKGRAY;
                break;
            case "GRAY" :
                retValue = Color.GRAY;
                break;
            case "LTGRAY" :
                retValue = Color.LTGRAY;
                break;
            case "WHITE" :
                retValue = Color.WHITE;
                break;
            case "RED" :
                retValue = Color.RED;
                break;
            case "GREEN" :
                retValue = Color.GREEN;
                break;
            case "BLUE" :
                retValue = Color.BLUE;
                break;
            case "YELLOW" :
                retValue = Color.YELLOW;
                break;
            case "CYAN" :
                retValue = Color.CYAN;
                break;
            case "MAGENTA" :
                retValue = Color.MAGENTA;
                break;
            case "TRANSPARENT" :
                retValue = Color.TRANSPARENT;
                break;
            default:
                retValue = Color.BLACK;
                break;
        }
        return retValue;
    }

    /**
     * Uses the lists from the latest setParam call. If setParam was never called, both lists are
     * null, so index logging stays on and the device flag stays false.
     */
    public void init(){
        // Check if spot check is disable for this version
        String listedVersion = checkVersion(sInstance.disable_spot_version);
        // checkVersion returns either null or a string equal to the app version, so this is true
        // exactly when the app version appears in the list.
        if(listedVersion!=null && listedVersion.equals(NAZARASDK.Util.getAppVersion())) {
            sInstance.enableSpotIndexLog = false;
        }

        sInstance.setDeviceEnable(device_ids);

    }

    public boolean isSpotIndexLog(){
        return sInstance.enableSpotIndexLog;
    }

    public void setEnable(boolean enable){
        this.enable = enable;
    }

    public boolean getEnable() {
        return enable && sInstance.enableDeviceId;
    }

    /**
     * Walks the semicolon-separated ids one at a time and stops at the first one equal to the
     * current user id. For example, "a;b;c" with user id "b" checks "a", cuts rest to "b;c", then
     * matches "b" and sets the flag true. With user id "d", the last entry "c" has no semicolon
     * after it, so the loop ends with false. In "a;;b" the middle segment is compared as an empty
     * string.
     */
    private void setDeviceEnable(String deviceIds){
        String rest = deviceIds;
        String deviceID;
        sInstance.enableDeviceId = false;
        do {
            if (rest == null || rest.isEmpty() || rest.equals("")) {
                sInstance.enableDeviceId = false;
                break;
            }

            if (rest.indexOf(';') == -1) {
                deviceID = rest;
                if (deviceID.equals(NAZARASDK.Util.getUserId())) {
                    sInstance.enableDeviceId = true;
                    break;
                }
            } else {
                deviceID = rest.substring(0, rest.indexOf(';'));
                if (deviceID.equals(NAZARASDK.Util.getUserId())) {
                    sInstance.enableDeviceId = true;
                    break;
                }
            }
            if (rest.indexOf(';') == -1) {
                sInstance.enableDeviceId = false;
                break;
            }
            rest = rest.substring(rest.indexOf(';') + 1);

        } while (true);

        // After a match, rest still holds the matching entry and everything after it.
        Log.e("SPOT_CHECK", "===== setDeviceEnable localVersions " + rest + " enableDeviceId " + sInstance.enableDeviceId+" deviceId "+NAZARASDK.Util.getUserId());

    }


    /**
     * Returns the app version if any semicolon-separated entry equals it, otherwise null. For
     * example, "1.0;1.2" with app version "1.2" first sets entry to "1.0" and finds no match, then
     * cuts rest to "1.2". That last entry is kept only because it equals the version. A trailing
     * semicolon leaves an empty rest, which returns null.
     */
    private String checkVersion(String versions) {
        String rest = versions,entry;
        do {
            if (rest == null || rest.isEmpty()) {
                entry = null;
                break;
            }
            Log.e("SPOT_CHECK", "getVersionKey semiColon index "+rest.indexOf(';')+" localKey "+rest);
            if (rest.indexOf(';') == -1) {
                entry = rest;
                if (!NAZARASDK.Util.getAppVersion().equals(entry)) {
                    entry = null;
                }
                break;
            } else {
                // A non-matching entry is kept only until the next pass, which either
                // matches or resets it to null.
                final String key_version = rest.substring(0, rest.indexOf(';'));
                entry = key_version;
                Log.e("SPOT_CHECK", "getVersionKey key_version " + key_version + " version " + entry+ " Version "+ NAZARASDK.Util.getAppVersion());
                if (NAZARASDK.Util.getAppVersion().equals(entry)) {
                    break;
                }
            }
            rest = rest.substring(rest.indexOf(';') + 1);

        } while (true);
        return entry;
    }

    // param config
    private int pos_x;
    private int pos_y;
    private int width;
    private int height;
    private int bg_color;
    private int text_color;
    private int text_size;
    private int lines;

    public int getPosX() {
        return pos_x;
    }

    public int getPosY() {
        return pos_y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBgColor() {
        return bg_color;
    }

    public int getTextColor() {
        return text_color;
    }

    public int getTextSize() {
        return text_size;
    }

    public int getLines() {
        return lines;
    }


}
