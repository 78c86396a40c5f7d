/*
 * Mutable bean for one promoted game, filled field by field through setters. Only the package
 * name, image path, ad URL and priority are read back. Every field starts as null.
 */
package in.co.cc.nsdk.modules.crosspromotion;

/**
 * One promoted game of a campaign ("images" entries of the server's answer).
 */
public class CrossPromoImagesModel {
    private String adId;
    private String adName;
    private String packageName;
    private String adImagePath;
    private String adUrl;
    private String adVideoUrl;
    /**
     * Priority is held as text, so any numeric ordering must parse it first.
     */
    private String priority;
    private String adStatus;

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAdImagePath() {
        return adImagePath;
    }

    public void setAdImagePath(String adImagePath) {
        this.adImagePath = adImagePath;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public void setAdVideoUrl(String adVideoUrl) {
        this.adVideoUrl = adVideoUrl;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setAdStatus(String adStatus) {
        this.adStatus = adStatus;
    }
}
