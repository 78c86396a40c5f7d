/*
 * Stand-in for the MoPub SDK's PersonalInfoManager: the GDPR state. Nothing here learns where
 * the user is, so whether GDPR applies stays unknown (null) and personal information may not be
 * collected; not the real SDK.
 */
package com.mopub.common.privacy;

public class PersonalInfoManager {
    private Boolean gdprApplies = null;

    public Boolean gdprApplies() {
        return gdprApplies;
    }

    /**
     * Personal information may be collected only where GDPR is known not to apply.
     */
    public boolean canCollectPersonalInformation() {
        return Boolean.FALSE.equals(gdprApplies);
    }
}
