/*
 * Mutable holder for one campaign: its text settings are filled through setters, and two lists
 * hold its spots and images. Only the format, auto-shuffle flag and the two lists can be read
 * back.
 */
package in.co.cc.nsdk.modules.crosspromotion;

import java.util.ArrayList;

/**
 * One campaign of the cross-promotion server's answer, with its spots and showable images.
 */
public class CrossPromoMainModel {
    private String campaignName;
    private String campaignDesription;
    private String campaignStatus;
    private String campaignLayout;
    private String campaignFrequency;
    private String campaignFormat;
    private String autoShuffle;
    /**
     * Both lists start empty, so their getters return non-null lists until a setter is given null.
     */
    private ArrayList<CrossPromoSpotModel> spotItems = new ArrayList<>();
    private ArrayList<CrossPromoImagesModel> imagesItems = new ArrayList<>();

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public void setCampaignDesription(String campaignDesription) {
        this.campaignDesription = campaignDesription;
    }

    public void setCampaignStatus(String campaignStatus) {
        this.campaignStatus = campaignStatus;
    }

    public void setCampaignLayout(String campaignLayout) {
        this.campaignLayout = campaignLayout;
    }

    public void setCampaignFrequency(String campaignFrequency) {
        this.campaignFrequency = campaignFrequency;
    }

    public String getCampaignFormat() {
        return campaignFormat;
    }

    public void setCampaignFormat(String campaignFormat) {
        this.campaignFormat = campaignFormat;
    }

    public String getAutoShuffle() {
        return autoShuffle;
    }

    public void setAutoShuffle(String autoShuffle) {
        this.autoShuffle = autoShuffle;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this model.
     */
    public ArrayList<CrossPromoSpotModel> getSpotItems() {
        return spotItems;
    }

    /**
     * The caller's list is kept as given, not copied; later changes to it show here.
     */
    public void setSpotItems(ArrayList<CrossPromoSpotModel> spotItems) {
        this.spotItems = spotItems;
    }

    public ArrayList<CrossPromoImagesModel> getImagesItems() {
        return imagesItems;
    }

    public void setImagesItems(ArrayList<CrossPromoImagesModel> imagesItems) {
        this.imagesItems = imagesItems;
    }
}
