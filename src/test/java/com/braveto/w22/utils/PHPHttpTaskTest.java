/*
 * Checks that a PHPHttpTask whose request gets no reply hands its callback an errored
 * HttpServerResponse whose body is JSON with statusCode 400. The callback runs off the test's own
 * flow, so it stores the result in an AtomicReference that the test then polls.
 */
package com.braveto.w22.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braveto.w22.http.HttpServerResponse;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PHPHttpTaskTest {

    /** The jobs' error path: no reply gives an error whose body callers read as status 400. */
    @Test
    public void noReplyGivesAStatus400Body() throws Exception {
        final AtomicReference<HttpServerResponse> result = new AtomicReference<>();
        // An ftp URL to a made-up host, so no HTTP reply can come back.
        PHPHttpTask task = new PHPHttpTask(RuntimeEnvironment.getApplication(), "ftp://nowhere/", new HttpTask.IHTTP() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onResults(HttpServerResponse results) {
                result.set(results);
            }
        });
        task.add("data", "[]");
        task.exec();

        // onResults arrives asynchronously after exec(), so the test waits until the reference is
        // set instead of asserting right away.
        com.braveto.testing.StubServerRule.waitFor(() -> result.get() != null);
        assertTrue(result.get().hasError());
        assertEquals(400, new JSONObject(result.get().response()).getInt("statusCode"));
    }
}
