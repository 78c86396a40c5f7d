package in.co.cc.nsdk.modules.crosspromotion;

import java.util.ArrayList;

/**
 * Receives the campaigns fetched for an ad spot.
 */
public interface CrossPromoResponseObserver {
    void onResponseReceived(ArrayList<CrossPromoMainModel> mainItemsList, String strAdSpotId);
}
