/*
 * Builds the extra HTTP headers that each SDK request carries, from the PlatformInfo and GameInfo
 * given at construction. Each call to header reads the current values from both objects and from
 * the clock, so two calls a millisecond apart give different sdk-ms and sdk-sign values. The
 * entryData argument is whatever the caller chooses to sign, such as a query string or a JSON
 * body, and it enters only the signature.
 */
package com.sdk.platform.network;

import android.text.TextUtils;

import org.apache.commons.codec.binary.Hex;
import com.sdk.platform.core.entity.GameInfo;
import com.sdk.platform.core.entity.PlatformInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class SdkHeader {
    private final GameInfo gameInfo;
    private final PlatformInfo platformInfo;

    /**
     * Lowercase hex digits indexed by a 4-bit value, used by sdkSign to print the digest.
     */
    private static final char[] DIGITS_LOWER =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static final String HEADER_SDK_TOKEN = "sdk-token";

    private static final String HEADER_SDK_MS = "sdk-ms";
    private static final String HEADER_SDK_SIGN = "sdk-sign";
    private static final String HEADER_SDK_AUTHORIZATION = "sdk-authorization";
    private static final String APP_ID = "sdk-app-id";
    private static final String CHANNEL_ID = "sdk-channel-id";
    private static final String DEVICE_ID = "sdk-device-id";
    private static final String AD_ID = "sdk-ad-id";
    private static final String VERSION_NAME = "sdk-version-name";
    private static final String VERSION_CODE = "sdk-version-code";
    private static final String SDK_VERSION = "sdk-version";
    private static final String LANGUAGE = "sdk-lang";

    private static final String TRACK_ID = "sdk-track-id";
    private static final String ZONE_ID = "sdk-zone-id";

    public SdkHeader(GameInfo gameInfo, PlatformInfo platformInfo) {
        this.gameInfo = gameInfo;
        this.platformInfo = platformInfo;
    }

    public String toString() {
        return "SdkHeader{gameInfo=" + this.gameInfo + ", platformInfo=" + this.platformInfo + "}";
    }

    public Map<String, String> header(String entryData) {
        Integer appId = platformInfo.getAppId();
        String appKey = platformInfo.getAppKey();
        String channelId = platformInfo.getChannelId();
        String trackId = platformInfo.getTrackId();
        String deviceId = platformInfo.getDeviceId();
        // Only the advertising id has a null fallback. A null channel, track, device, language,
        // zone or version name would throw at getBytes below, while null Integer fields become the
        // text "null".
        String advertisingId = platformInfo.getAdvertisingId() == null ? "" : platformInfo.getAdvertisingId();
        String version = platformInfo.getVersionName();
        Integer versionCode = platformInfo.getVersionCode();
        Integer sdkVersion = platformInfo.getSdkVersion();
        String zoneId = platformInfo.getZoneId();
        String language = platformInfo.getLanguage();

        // The same millisecond value goes into both the sdk-ms header and the signature, so the
        // signed time and the sent time match.
        final long ms = System.currentTimeMillis();
        final String header = appId + appKey + ms;

        // Each value is hex-encoded as UTF-8 inside a name=value&... string, and that whole string
        // is then hex-encoded again. An appId of 7, for example, appears as sdk-app-id=37 before
        // the outer encoding.
        final String encodeStr = Hex.encodeHexString((
                APP_ID + "=" + Hex.encodeHexString(String.valueOf(appId).getBytes(StandardCharsets.UTF_8)) + "&" +
                        CHANNEL_ID + "=" + Hex.encodeHexString(channelId.getBytes(StandardCharsets.UTF_8)) + "&" +
                        DEVICE_ID + "=" + Hex.encodeHexString(deviceId.getBytes(StandardCharsets.UTF_8)) + "&" +
                        AD_ID + "=" + Hex.encodeHexString(advertisingId.getBytes(StandardCharsets.UTF_8)) + "&" +
                        LANGUAGE + "=" + Hex.encodeHexString(language.getBytes(StandardCharsets.UTF_8)) + "&" +
                        TRACK_ID + "=" + Hex.encodeHexString(trackId.getBytes(StandardCharsets.UTF_8)) + "&" +
                        ZONE_ID + "=" + Hex.encodeHexString(zoneId.getBytes(StandardCharsets.UTF_8)) + "&" +
                        VERSION_NAME + "=" + Hex.encodeHexString(version.getBytes(StandardCharsets.UTF_8)) + "&" +
                        VERSION_CODE + "=" + Hex.encodeHexString(String.valueOf(versionCode).getBytes(StandardCharsets.UTF_8)) + "&" +
                        SDK_VERSION + "=" + Hex.encodeHexString(String.valueOf(sdkVersion).getBytes(StandardCharsets.UTF_8)))
                .getBytes(StandardCharsets.UTF_8));
        // The outer hex string is reversed character by character to form the sdk-authorization
        // value.
        final CharSequence sdkAuthorization = TextUtils.getReverse(encodeStr, 0, encodeStr.length());

        final String platformToken = this.gameInfo.getPlatformToken();

        // Zone and language appear in the authorization header but not in the signature. The
        // signed text is appId, appKey and ms, followed by these fields and entryData, joined with
        // no separators.
        String sign = channelId + trackId + deviceId + version + versionCode + sdkVersion + entryData;
        String entrySign = sdkSign(header + sign);

        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_SDK_AUTHORIZATION, sdkAuthorization.toString());
        headers.put(HEADER_SDK_MS, String.valueOf(ms));
        headers.put(HEADER_SDK_SIGN, entrySign);

        // The token header is left out while GameInfo has no token.
        if (!TextUtils.isEmpty(platformToken)) {
            headers.put(HEADER_SDK_TOKEN, platformToken);
        }

        return headers;
    }

    /**
     * Returns the first 10 lowercase hex characters of the MD5 of content. Each digest byte gives
     * two characters, high nibble first: byte 0xA3 gives "a3". content.getBytes() uses the
     * platform default charset, unlike the UTF-8 used in header.
     */
    private String sdkSign(String content) {
        final byte[] data = content.getBytes();

        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            final byte[] digest = messageDigest.digest(data);
            final int l = digest.length;
            final char[] out = new char[l << 1];
            for (int i = 0, j = 0; i < l; i++) {
                out[j++] = DIGITS_LOWER[(0xF0 & digest[i]) >>> 4];
                out[j++] = DIGITS_LOWER[0x0F & digest[i]];
            }

            return new String(out).substring(0, 10);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only if MD5 is unavailable; it keeps the same 10-character length.
        return "0000000000";
    }
}
