/*
 * Each public call starts from params() (game_id and device_id), adds its own fields and goes
 * through get, which puts them in the query string, or post, which sends them as a form body. Both
 * end in send, which queues a Volley StringRequest on this instance's queue and turns whatever
 * comes back into (status, text) for one observer. The campaigns result lives in static fields
 * shared by all instances, so the most recently built instance decides what isCampaignsAvailable
 * reports. The base URL is read from RMUtils on every call, so switching to live affects only
 * requests made after the switch.
 */
package com.nordedex.rewardsmodule;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.co.cc.nsdk.NAZARASDK;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Client of the rewards server for one game: campaigns, the player's profile, scores and
 * winners. The player is this device (NAZARASDK's user id). Building it fetches the game's
 * running campaigns; every reply comes back on the main thread as (success, server reply).
 */
public class RewardsInitFetch {

    /** One listener shape for every call: success and the server's reply (or the error). */
    private interface Reply {
        /**
         * Every public method wraps its own observer type in one of these, so send needs only this
         * single shape.
         */
        void onReply(boolean success, String response);
    }

    /**
     * Static, so these outlive the instance; the constructor clears them and its campaigns reply
     * sets them.
     */
    private static boolean campaignsAvailable = false;
    private static String campaignsResponse = null;

    /**
     * Fixed per instance and sent with every request by params(); isUserWinner is the only call
     * that can replace it.
     */
    private final String gameId;
    private final String deviceId;
    /**
     * Each instance creates and owns its own Volley queue, and every request of that instance goes
     * through it.
     */
    private final RequestQueue queue;

    public RewardsInitFetch(Activity activity, String gameId) {
        this(activity, gameId, null);
    }

    /**
     * The campaigns request starts here, so building an instance always costs one network call.
     */
    public RewardsInitFetch(Activity activity, String gameId, final CampaignAvailabilityObserver observer) {
        this.gameId = gameId;
        // The device's NAZARASDK user id identifies the player to the server; params() sends ""
        // when it is null.
        this.deviceId = NAZARASDK.Util.getUserId();
        // The application context is used so the queue does not keep the Activity alive.
        this.queue = Volley.newRequestQueue(activity.getApplicationContext());
        // Cleared before the request is queued, so until the new reply arrives
        // isCampaignsAvailable is false and no earlier instance's reply is reported.
        campaignsAvailable = false;
        campaignsResponse = null;
        get("campaigns", params(), new Reply() {
            @Override
            public void onReply(boolean success, String response) {
                // Set from the status of the reply: a campaigns reply without "status": true
                // leaves this false even when the HTTP call succeeded.
                campaignsAvailable = success;
                campaignsResponse = response;
                RMUtils.log("campaigns available " + success + " " + response);
                // The observer is optional here; the two-argument constructor passes null and
                // relies on the static getters.
                if (observer != null) {
                    observer.onCampaignAvailable(success, response);
                }
            }
        });
    }

    /**
     * False both before the first reply and after a failed one; the two cases cannot be told
     * apart.
     */
    public static boolean isCampaignsAvailable() {
        return campaignsAvailable;
    }

    /**
     * Null until a reply arrives; on failure it holds the error body or message, not campaign
     * data.
     */
    public static String getCampaignsResponse() {
        return campaignsResponse;
    }

    /** Is this player a winner of any of the game's campaigns. */
    public void checkIfUserIsWinner(final CheckIfWinnerObserver observer) {
        get("winners", params(), new Reply() {
            @Override
            public void onReply(boolean success, String response) {
                // Same "winners" route as isUserWinner, but always for this instance's game.
                observer.onCheckIfWinner(success, response);
            }
        });
    }

    /** Is this player a winner of any campaign of the given game. */
    public void isUserWinner(String gameId, final IsWinnerObserver observer) {
        Map<String, String> p = params();
        // HashMap.put replaces the game_id that params() already set, so for a call with "g2" the
        // request asks about g2, not this instance's game; null becomes "".
        p.put("game_id", gameId == null ? "" : gameId);
        get("winners", p, new Reply() {
            @Override
            public void onReply(boolean success, String response) {
                observer.onIsWinner(success, response);
            }
        });
    }

    /** Claims the gift of a level-based campaign for reaching the level. */
    public void checkIfUserIsLevelBaseWinner(String campaignId, String giftId, String levelId, final LevelBaseWinnerObserver observer) {
        Map<String, String> p = params();
        // Unlike game_id and device_id, these are put as given, with no null replacement.
        p.put("campaign_id", campaignId);
        p.put("gift_id", giftId);
        p.put("level", levelId);
        // A POST, so the three fields go in the form body through getParams.
        post("winners/level", p, new Reply() {
            @Override
            public void onReply(boolean success, String response) {
                observer.onLevelBaseWinner(success, response);
            }
        });
    }

    /**
     * The campaign id is passed in the query string of a GET.
     */
    public void getLeaderboardRewards(String campaignId, final LeaderboardRewardsObserver observer) {
        Map<String, String> p = params();
        p.put("campaign_id", campaignId);
        get("campaigns/leaderboard_rewards", p, new Reply() {
            @Override
            public void onReply(boolean success, String response) {
                observer.onLeaderboardRewards(success, response);
            }
        });
    }

    public void getLevelBaseRewards(String campaignId, final LevelBaseRewardsObserver observer) {
        Map<String, String> p = params();
        p.put("campaign_id", campaignId);
        get("campaigns/level_rewards", p, new Reply() {
            @Override
            public void onReply(boolean success, String response) {
                observer.onLevelBaseRewards(success, response);
            }
        });
    }

    /** Sends the winner's contact details from the player's stored profile. */
    public void submitWinnerDetails(final CheckWinnerDetailsSubmitted observer) {
        // Only game_id and device_id are posted; submitWinnerRewardsDetails posts to the same
        // route with the details included.
        post("winners/details", params(), new Reply() {
            @Override
            public void onReply(boolean success, String response) {
                observer.onWinnerDetailsSubmitted(success, response);
            }
        });
    }

    /**
     * Posts to the same route as submitWinnerDetails, but sends the campaign, game type and
     * contact fields in the form body.
     */
    public void submitWinnerRewardsDetails(String campaignId, String typeGame, String username, String email, String mobile,
                                           final CheckWinnerDetailsSubmitted observer) {
        Map<String, String> p = params();
        p.put("campaign_id", campaignId);
        p.put("type_game", typeGame);
        p.put("name", username);
        p.put("email", email);
        p.put("phone", mobile);
        post("winners/details", p, new Reply() {
            @Override
            public void onReply(boolean success, String response) {
                observer.onWinnerDetailsSubmitted(success, response);
            }
        });
    }

    /**
     * Score and names are strings; the server's reply, not this code, decides the rank.
     */
    public void submitScore(String gameName, String score, String userName, String tag, final ScorePostObserver observer) {
        Map<String, String> p = params();
        p.put("game_name", gameName);
        p.put("score", score);
        p.put("user_name", userName);
        p.put("tag", tag);
        // Replies to the score post arrive through the same status check as every other call.
        post("scores", p, new Reply() {
            @Override
            public void onReply(boolean success, String response) {
                observer.onScorePosted(success, response);
            }
        });
    }

    /**
     * Asks for the profile stored for this device and game; only game_id and device_id are sent.
     */
    public void getPlayerProfile(final GetPlayerProfileObserver observer) {
        get("players", params(), new Reply() {
            @Override
            public void onReply(boolean success, String response) {
                observer.onPlayerProfile(success, response);
            }
        });
    }

    /**
     * The name, email and phone in the form body are stored for this device and game.
     */
    public void addPlayerProfileDetails(String name, String email, String phone, final AddPlayerProfileDetailsObserver observer) {
        Map<String, String> p = params();
        p.put("name", name);
        p.put("email", email);
        p.put("phone", phone);
        post("players", p, new Reply() {
            @Override
            public void onReply(boolean success, String response) {
                observer.onPlayerProfileAdded(success, response);
            }
        });
    }

    /**
     * Asks for the game's campaigns that have not started yet; only game_id and device_id are
     * sent.
     */
    public void getUpcomingCampaigns(final UpcomingCampaignsObserver observer) {
        get("campaigns/upcoming", params(), new Reply() {
            @Override
            public void onReply(boolean success, String response) {
                observer.onUpcomingCampaigns(success, response);
            }
        });
    }

    /**
     * A fresh map on each call, so a method's extra fields never leak into another request.
     */
    private Map<String, String> params() {
        Map<String, String> p = new HashMap<>();
        // Null ids are sent as empty strings rather than left out.
        p.put("game_id", gameId == null ? "" : gameId);
        p.put("device_id", deviceId == null ? "" : deviceId);
        return p;
    }

    private void get(String path, Map<String, String> params, Reply reply) {
        // The path is appended as text, so the base URL must end with "/"; with ".../sandbox/" and
        // "winners" the result is ".../sandbox/winners".
        Uri.Builder url = Uri.parse(RMUtils.getBaseUrl() + path).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // appendQueryParameter encodes each value; null values are sent as "".
            url.appendQueryParameter(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        // Null params tells send to give the request no form body.
        send(Request.Method.GET, url.build().toString(), null, reply);
    }

    private void post(String path, Map<String, String> params, Reply reply) {
        // The map is handed on unchanged and becomes the form body through getParams.
        send(Request.Method.POST, RMUtils.getBaseUrl() + path, params, reply);
    }

    /**
     * A reply counts as success when the server answers {"status": true}; any other reply, an
     * HTTP error or no network gives false with the reply or the error's text.
     */
    private void send(int method, final String url, final Map<String, String> params, final Reply reply) {
        // Printed only when RMUtils.showLog(true) was called.
        RMUtils.log((method == Request.Method.GET ? "GET " : "POST ") + url + (params == null ? "" : " " + params));
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                RMUtils.log("reply " + url + " " + response);
                // Stays false unless the reply parses as JSON with a boolean "status" of true.
                boolean status = false;
                try {
                    // A reply that is not JSON, such as an HTML error page, throws here and is
                    // reported as failure with its text.
                    status = new JSONObject(response).optBoolean("status", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The raw reply is passed on in both cases, so observers can read the server's
                // message even on failure.
                reply.onReply(status, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse nr = error.networkResponse;
                // Only HTTP errors carry a networkResponse; timeouts and no network leave body
                // null.
                String body = nr != null && nr.data != null ? new String(nr.data, StandardCharsets.UTF_8) : null;
                RMUtils.log("error " + url + " " + error + " " + body);
                // A non-empty error body is preferred; otherwise the error's message, and if that
                // is null the error's toString.
                reply.onReply(false, !TextUtils.isEmpty(body) ? body : String.valueOf(error.getMessage() != null ? error.getMessage() : error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads this for POST requests to build the form body; GET requests pass
                // null here.
                return params;
            }
        };
        // Volley's cache is skipped, so every call reaches the server and no stale winner or
        // profile reply is returned.
        request.setShouldCache(false);
        // A 15-second timeout and 0 retries, so a POST such as a score or a claim is sent at most
        // once per call.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued requests run on Volley's threads; the listener and error listener above run once
        // the reply is back.
        queue.add(request);
    }
}
