// Stand-in for the Pokkt ads SDK's ad player settings: holds the skip time it is given; not the real SDK.
package com.pokkt.sdk.models;

public class PokktAdViewConfig {

    private int defaultSkipTime;

    public PokktAdViewConfig() {
    }

    public void setDefaultSkipTime(int seconds) {
        defaultSkipTime = seconds;
    }
}
