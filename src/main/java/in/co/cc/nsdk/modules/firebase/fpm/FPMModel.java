package in.co.cc.nsdk.modules.firebase.fpm;

/** The Firebase performance section of the app config. */
public class FPMModel {
    public boolean enable;
}
