package in.co.cc.nsdk.modules.crosspromotion;

/**
 * One ad spot of a campaign ("spot" entries of the server's answer).
 */
public class CrossPromoSpotModel {
    private String spotId;
    private String spotName;
    private String gameSpotName;

    public void setSpotId(String spotId) {
        this.spotId = spotId;
    }

    public void setSpotName(String spotName) {
        this.spotName = spotName;
    }

    public String getGameSpotName() {
        return gameSpotName;
    }

    public void setGameSpotName(String gameSpotName) {
        this.gameSpotName = gameSpotName;
    }
}
