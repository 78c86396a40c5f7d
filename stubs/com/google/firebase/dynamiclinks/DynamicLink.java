// Stand-in for Firebase Dynamic Links' DynamicLink builder; not the real SDK.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class Builder {
        private final FirebaseDynamicLinks links;
        private Uri longLink;

        Builder(FirebaseDynamicLinks links) {
            this.links = links;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        /**
         * No server is asked here: the short link is made from a hash of the long link.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            return links.shorten(longLink);
        }
    }
}
