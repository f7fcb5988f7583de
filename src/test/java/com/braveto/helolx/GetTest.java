/*
 * Checks that a 200 from the stub server flips the application's network flag to reachable.
 */
package com.braveto.helolx;

import com.braveto.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** A server that answers 200 marks the network reachable for every "network available" check. */
    @Test
    public void serverAnswerMarksTheNetworkReachable() throws Exception {
        // Clearing the flag first means only the check can set it again.
        MyApplication.setNetConn(false);
        Get.checkHttpAvailable(RuntimeEnvironment.getApplication());
        StubServerRule.waitFor(MyApplication::isNetConn);
    }
}
