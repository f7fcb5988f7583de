/*
 * Checks the reply models in two ways. JSON strings shaped like the server's replies are parsed
 * with JsonUtil.parseOneDay into FollowerInfo and HeartRateDayCount, and each mapped field is read
 * back through its getter. A MainDataList and an EntitySosContact are then stored with
 * PrefUtils2SaveObj under a key, read back, cast to their own type and checked for the field that
 * was set.
 */
package com.braveto.w22.constant;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.PrefUtils2SaveObj;

/** The models map the replies' field names as the app's parser (Gson) reads them, and survive PrefUtils2SaveObj. */
@RunWith(RobolectricTestRunner.class)
public class ReplyModelsTest {

    @Test
    public void followersAndHeartRateDaysReadFromTheirReplies() {
        // The JSON mixes types on purpose: friendsTableId is a number read as long, while
        // appstatus, sex and the care flags are strings.
        FollowerInfo followers = JsonUtil.parseOneDay("{\"statusCode\":200,\"total\":1,\"data\":[{\"userId\":7,"
                + "\"name\":\"Ann\",\"appstatus\":\"1\",\"friendsTableId\":12,\"followerRemarks\":\"Mum\",\"sex\":\"2\","
                + "\"isGuardian\":1,\"careHeartRate\":\"1\",\"careSteps\":\"0\"}]}", FollowerInfo.class);
        assertEquals(200, followers.statusCode);
        FollowerInfo.FrendsInfo ann = followers.getData().get(0);
        assertEquals(7, ann.getUserId());
        assertEquals(12L, ann.getFriendsTableId());
        assertEquals("Mum", ann.getFollowerRemarks());
        assertEquals("1", ann.getAppstatus());
        assertEquals(1, ann.getIsGuardian());
        assertEquals("0", ann.getCareSteps());

        HeartRateDayCount day = JsonUtil.parseOneDay("{\"statusCode\":1,\"info\":[{\"avgHr\":71.5,\"maxHr\":90,"
                + "\"minHr\":58,\"measuredate\":\"2024-03-10 08:00:00\"}]}", HeartRateDayCount.class);
        assertEquals(1, day.getStatusCode());
        // 71.5 is exact in binary floating point, so a delta of 0 is enough.
        assertEquals(71.5f, day.getInfo().get(0).getAvgHr(), 0);
        // maxHr arrives as the number 90 but the model reads it as the string "90".
        assertEquals("90", day.getInfo().get(0).getMaxHr());
        assertEquals("2024-03-10 08:00:00", day.getInfo().get(0).getMeasuredate());
    }

    @Test
    public void dashboardItemsAndSosContactsAreStoredWhole() {
        MainDataList item = new MainDataList();
        item.setMeasureData("7");
        PrefUtils2SaveObj.setObject(RuntimeEnvironment.getApplication(), "measureuv", item);
        // getObject returns Object, so a wrong type after the round trip fails at the cast.
        Object read = PrefUtils2SaveObj.getObject(RuntimeEnvironment.getApplication(), "measureuv", "");
        assertEquals("7", ((MainDataList) read).getMeasureData());

        EntitySosContact contact = new EntitySosContact();
        contact.setName("Bo");
        PrefUtils2SaveObj.setObject(RuntimeEnvironment.getApplication(), "USER_SOS_ONE", contact);
        // The SOS contact goes through the same store under its own key.
        read = PrefUtils2SaveObj.getObject(RuntimeEnvironment.getApplication(), "USER_SOS_ONE", "");
        assertEquals("Bo", ((EntitySosContact) read).getName());
    }
}
