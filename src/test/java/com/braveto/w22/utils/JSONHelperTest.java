/*
 * Checks JSONHelper's readers over one reply string and over empty or missing input, expecting
 * defaults instead of exceptions.
 */
package com.braveto.w22.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The report pages read replies through JSONHelper: no reply or a missing key gives defaults, not exceptions. */
@RunWith(RobolectricTestRunner.class)
public class JSONHelperTest {

    @Test
    public void replyFieldsOrDefaults() {
        String reply = "{\"statusCode\":1,\"summaryObj\":{\"distance\":\"1.5\",\"step\":2000},"
                + "\"info\":[{\"measureTimestamp\":\"1710028800\",\"measureData\":null}]}";
        JSONObject root = JSONHelper.json(reply);
        assertEquals(1, JSONHelper.getInt(root, "statusCode"));
        // An empty reply still yields an object, so getInt falls back to the given default of -1.
        assertEquals(-1, JSONHelper.getInt(JSONHelper.json(""), "statusCode", -1));
        JSONObject summary = JSONHelper.json(reply, "summaryObj");
        // distance is stored as the string 1.5 and step as the number 2000, so the getters convert
        // in both directions.
        assertEquals(1.5, JSONHelper.getDouble(summary, "distance"), 0);
        assertEquals("2000", JSONHelper.getString(summary, "step"));
        // A missing key gives an empty object rather than null.
        assertEquals(0, JSONHelper.json("{}", "summaryObj").length());
        // The JSONObject overload returns an array here, read with optJSONObject(0); a missing key
        // such as data gives an empty one.
        JSONObject row = JSONHelper.json(root, "info").optJSONObject(0);
        assertEquals(1710028800L, JSONHelper.getLong(row, "measureTimestamp"));
        // A JSON null comes back as the empty string.
        assertEquals("", JSONHelper.getString(row, "measureData"));
        assertEquals(0, JSONHelper.json(root, "data").length());
        // getJsonArray returns null when the text holds an object, unlike the empty defaults
        // above.
        assertNull(JSONHelper.getJsonArray("{}"));
    }
}
