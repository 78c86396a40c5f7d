package com.mopub.mobileads.inmobi;

import com.mopub.common.AdapterTools;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;

/**
 * The GDPR state handed to InMobi at init: "gdpr_consent_available" is MoPub's consent to collect
 * personal information, and "gdpr" is "1" when MoPub says GDPR applies to this user, else "0".
 */
public class InMobiGDPR {

    public static boolean getConsent() {
        return AdapterTools.canCollectPersonalInformation();
    }

    public static String isGDPR() {
        PersonalInfoManager manager = MoPub.getPersonalInformationManager();
        // gdprApplies() is null while MoPub does not know yet; that is not reported as applying.
        return manager != null && Boolean.TRUE.equals(manager.gdprApplies()) ? "1" : "0";
    }
}
