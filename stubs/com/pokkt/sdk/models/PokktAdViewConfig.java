// Stand-in for the Pokkt ads SDK's ad player settings, which only the real SDK acts on; not the real SDK.
package com.pokkt.sdk.models;

public class PokktAdViewConfig {

    public PokktAdViewConfig() {
    }

    public void setDefaultSkipTime(int seconds) {
    }
}
