package in.co.cc.nsdk.fcm.payload;

/** A button of one image of an animation push: the same fields as a push's Action. */
public class NotificationAction extends Action {
}
