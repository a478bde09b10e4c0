package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The top users by score, with avatars of the given size; the result is a {@link DataList} of
 * {@link BarInfo}, best first.
 */
public class LeaderboardRequest extends PageRequest {

    public LeaderboardRequest(int count, ImageSize imageSize) {
        super(count, 0);
        setImageSize(imageSize);
    }

    @Override
    public String getPath() {
        return "leaderboard";
    }

    @Override
    protected Object parse(Object data) throws JSONException {
        // Each object of the data becomes a BarInfo. LeaderboardResponseCallback casts the result
        // to DataList<BarInfo>.
        return Json.list(data, new Json.Reader<BarInfo>() {
            @Override
            public BarInfo read(JSONObject o) {
                return BarInfo.fromJson(o);
            }
        });
    }
}
