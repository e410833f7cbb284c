/*
 * Carries four integer ratios named for the left, right, top and bottom edges, plus a background
 * image string, a placard id and an MD5 string. All seven are parsed from one JSON string and
 * exposed read-only.
 */
package com.sdk.platform.model.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class Placard {

    private final Integer leftRatio;

    private final Integer rightRatio;

    private final Integer topRatio;

    private final Integer bottomRatio;

    private final String backgroundImage;

    private final Integer placardId;

    private final String placardMd5;

    public Placard(Integer leftRatio, Integer rightRatio, Integer topRatio, Integer bottomRatio, String backgroundImage, Integer placardId, String placardMd5) {
        this.leftRatio = leftRatio;
        this.rightRatio = rightRatio;
        this.topRatio = topRatio;
        this.bottomRatio = bottomRatio;
        this.backgroundImage = backgroundImage;
        this.placardId = placardId;
        this.placardMd5 = placardMd5;
    }

    public Integer getLeftRatio() {
        return leftRatio;
    }

    public Integer getRightRatio() {
        return rightRatio;
    }

    public Integer getTopRatio() {
        return topRatio;
    }

    public Integer getBottomRatio() {
        return bottomRatio;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public Integer getPlacardId() {
        return placardId;
    }

    public String getPlacardMd5() {
        return placardMd5;
    }

    @Override
    public String toString() {
        // placardMd5 is not included in this text.
        return "Placard{" +
                "leftRatio=" + leftRatio +
                ", rightRatio=" + rightRatio +
                ", topRatio=" + topRatio +
                ", bottomRatio=" + bottomRatio +
                ", backgroundImage='" + backgroundImage + '\'' +
                ", placardId=" + placardId +
                '}';
    }

    /**
     * A null input returns null instead of throwing. Any other input must be valid JSON with all
     * seven keys, or JSONException is thrown. The ratios and id are read as primitive ints and
     * boxed, so a parsed placard never has null Integer fields, although one built directly
     * through the constructor may.
     */
    public static Placard parser(String json) throws JSONException {
        if (json == null){
            return null;
        }
        JSONObject jsonObject = new JSONObject(json);

        int leftRatio = jsonObject.getInt("leftRatio");
        int rightRatio = jsonObject.getInt("rightRatio");
        int topRatio = jsonObject.getInt("topRatio");
        int bottomRatio = jsonObject.getInt("bottomRatio");
        String backgroundImage = jsonObject.getString("backgroundImage");
        int placardId = jsonObject.getInt("placardId");
        String placardMd5 = jsonObject.getString("placardMd5");

        return new Placard(leftRatio,rightRatio,topRatio,bottomRatio,backgroundImage,placardId,placardMd5);
    }
}
