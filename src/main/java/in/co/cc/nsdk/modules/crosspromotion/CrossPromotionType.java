package in.co.cc.nsdk.modules.crosspromotion;

/**
 * Element type of AppConfigUtil.crossPromotionTypes, the list kept for the enabled
 * cross-promotion entries of the app config.
 */
public class CrossPromotionType {
}
