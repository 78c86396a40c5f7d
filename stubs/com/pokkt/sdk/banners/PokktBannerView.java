// Stand-in for the Pokkt ads SDK's banner view: an empty view the banner is loaded into; not the real SDK.
package com.pokkt.sdk.banners;

import android.content.Context;
import android.view.View;

public class PokktBannerView extends View {

    public PokktBannerView(Context context) {
        super(context);
    }
}
