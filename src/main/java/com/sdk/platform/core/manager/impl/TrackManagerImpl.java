/*
 * Settles the channel type and channel ID once, at construction, and both then stay fixed for the
 * object's life. The type comes from the track_type property, or none if that is empty. The ID is
 * read first from preferences. On the first run it is taken from the template, or else from the
 * track_id property with a default of "0", and is then stored so later runs reuse it.
 */
package com.sdk.platform.core.manager.impl;

import android.content.Context;
import android.text.TextUtils;

import com.sdk.platform.base.BaseTemplate;
import com.sdk.platform.common.Sp;
import com.sdk.platform.core.entity.TrackType;
import com.sdk.platform.core.manager.TrackManager;

import java.util.Properties;

public class TrackManagerImpl implements TrackManager {

    private static final String KEY_TRACK = "track_id";

    private final String trackId;
    private final TrackType trackType;

    public TrackManagerImpl(Context context, Properties properties, BaseTemplate baseTemplate) {
        Sp sp = new Sp(context, "official_track");
        String type = properties.getProperty("track_type");
        // valueOf needs an exact enum constant name; any other non-empty value throws
        // IllegalArgumentException out of the constructor.
        this.trackType = TextUtils.isEmpty(type) ? TrackType.none : TrackType.valueOf(type);
        String trackValue = sp.getString(KEY_TRACK);
        // Example: on a first run with an empty template ID and no track_id property, the ID
        // becomes "0" and is stored. A later run reads "0" back, even if the template then returns
        // a value.
        if (TextUtils.isEmpty(trackValue)) {
            String track = baseTemplate.trackId();
            this.trackId = TextUtils.isEmpty(track) ? properties.getProperty("track_id", "0") : track;
            //配置渠道ID进行记录
            sp.commitString(KEY_TRACK, this.trackId);
        } else {
            this.trackId = trackValue;
        }
    }

    @Override
    public String trackId() {
        return trackId;
    }

    @Override
    public TrackType trackType() {
        return trackType;
    }
}
