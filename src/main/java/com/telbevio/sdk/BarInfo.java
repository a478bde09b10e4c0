package com.telbevio.sdk;

import org.json.JSONObject;

/**
 * A user as a bar, a leaderboard row or a push reward shows them: name, score, avatar, and the
 * coupon id of a push reward.
 */
public class BarInfo {

    private String name;
    private int score;
    private String imageUrl;
    /**
     * -1 means no reward coupon. fromJson keeps -1 when "rewardId" is absent.
     */
    private int rewardId = -1;

    public BarInfo(String name, int score) {
        this.name = name;
        this.score = score;
    }

    static BarInfo of(ProfileData profile) {
        // The nick is shown when set, else the real name, as in the action bar.
        BarInfo info = new BarInfo(profile.getNick() != null ? profile.getNick() : profile.getName(),
                profile.getPoints());
        info.imageUrl = profile.getImageUrl();
        return info;
    }

    static BarInfo fromJson(JSONObject o) {
        // A missing name reads as "" and a missing score as 0.
        BarInfo info = new BarInfo(o.optString("name"), o.optInt("score"));
        info.imageUrl = Json.string(o, "imageUrl");
        info.rewardId = o.optInt("rewardId", -1);
        return info;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getRewardId() {
        return rewardId;
    }
}
