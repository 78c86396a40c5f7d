package in.co.cc.nsdk.model;

/**
 * A small table of mobile operators by MCC/MNC, one line each: "mcc,mnc,country,operator".
 */
public class TelcoModel {

    private static final String[] LINES = {
            "404,10,India,Airtel",
            "404,20,India,Vodafone",
            "404,45,India,Airtel",
            "405,857,India,Jio",
            "405,861,India,Jio",
            "404,22,India,Idea",
            "404,34,India,BSNL",
            "310,260,United States,T-Mobile",
    };

    /**
     * The table line for this MCC and MNC, or null when the table has none.
     */
    public static String getEntireLineFromMccMnc(int mcc, int mnc) {
        String prefix = mcc + "," + mnc + ",";
        for (String line : LINES) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        return null;
    }
}
