package com.syrotro.gcloud.msdk.tools.json;

import com.syrotro.gcloud.msdk.api.account.MSDKAccountRet;
import com.syrotro.gcloud.msdk.api.friend.MSDKFriendRet;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;
import com.syrotro.gcloud.msdk.api.notice.MSDKNoticeInfo;
import com.syrotro.gcloud.msdk.api.notice.MSDKNoticeRet;
import com.syrotro.gcloud.msdk.api.tools.MSDKToolsRet;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JsonSerializableTest {

    @Test
    public void resultsReadAndWriteInheritedFieldsListsAndNestedObjects() throws Exception {
        MSDKFriendRet friends = new MSDKFriendRet("{\"methodNameID\":314,\"retCode\":0,\"extra\":\"x\","
                + "\"friendInfoList\":[{\"openid\":\"o1\",\"gender\":1},{\"openid\":\"o2\"}]}");
        assertEquals(314, friends.methodNameID);
        assertEquals("o2", friends.friendInfoList.get(1).openid);
        MSDKFriendRet again = new MSDKFriendRet(friends.toJSONString());
        assertEquals(1, again.friendInfoList.get(0).gender);
        assertEquals("x", again.extra);

        MSDKNoticeRet notices = new MSDKNoticeRet("{\"reqID\":\"r1\",\"noticeInfoList\":[{\"noticeID\":5,"
                + "\"textInfo\":{\"noticeTitle\":\"Maintenance\"},\"picUrlList\":[{\"screenDir\":2}]}]}");
        MSDKNoticeInfo notice = notices.noticeInfoList.get(0);
        assertEquals(5, notice.noticeID);
        assertEquals("Maintenance", notice.textInfo.noticeTitle);
        assertEquals(2, notice.picUrlList.get(0).screenDir);
    }

    @Test
    public void badJsonOrAValueOfTheWrongTypeThrows() {
        assertThrows(JSONException.class, () -> new MSDKLoginRet("not json"));
        assertThrows(JSONException.class, () -> new MSDKLoginRet("{\"token_expire_time\":\"soon\"}"));
        assertThrows(JSONException.class, () -> new MSDKFriendRet("{\"friendInfoList\":{}}"));
    }

    @Test
    public void constructorsKeepTheCodesAndIdsTheyAreGiven() throws Exception {
        assertEquals(5, new MSDKNoticeRet(5).retCode);
        assertEquals(6, new MSDKToolsRet(6).retCode);
        MSDKAccountRet account = new MSDKAccountRet(1, 2, "seq-1", 3, "Standin");
        assertEquals("seq-1", account.seqID);
        assertEquals(3, account.channelID);
        assertEquals("Standin", account.channel);
        assertNull(account.retMsg);
        assertTrue(account.toJSONString().contains("\"seq\":\"seq-1\""));
    }
}
