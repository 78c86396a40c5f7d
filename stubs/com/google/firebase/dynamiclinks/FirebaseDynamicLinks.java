// Stand-in for Firebase Dynamic Links: builds short links from long ones and reads the deep link
// out of a link the app was opened with, all from its input; not the real SDK (no server).
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks sInstance;
    /** Short link -> long link, for the links built here. */
    private final Map<String, String> shortLinks = new HashMap<>();

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDynamicLinks();
        }
        return sInstance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    /**
     * The deep link of the link in the intent's data: a short link built here is first turned
     * back into its long link, whose "link" parameter is the deep link. No link gives null data.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return Tasks.forResult(null);
        }
        String longLink;
        synchronized (shortLinks) {
            longLink = shortLinks.containsKey(data.toString()) ? shortLinks.get(data.toString()) : data.toString();
        }
        String deepLink = Uri.parse(longLink).getQueryParameter("link");
        return Tasks.forResult(deepLink == null ? null : new PendingDynamicLinkData(Uri.parse(deepLink)));
    }

    Task<ShortDynamicLink> shorten(Uri longLink) {
        if (longLink == null || longLink.getHost() == null || longLink.getQueryParameter("link") == null) {
            return Tasks.forException(new IllegalArgumentException("Long link needs a domain and a link parameter: " + longLink));
        }
        String shortLink = "https://" + longLink.getHost() + "/" + Integer.toString(longLink.toString().hashCode() & 0x7fffffff, 36);
        synchronized (shortLinks) {
            shortLinks.put(shortLink, longLink.toString());
        }
        return Tasks.forResult(new ShortDynamicLink(Uri.parse(shortLink)));
    }
}
