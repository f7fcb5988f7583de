package com.braveto.w22.activity;

import static com.braveto.testing.StubServerRule.loggedIn;
import static com.braveto.testing.StubServerRule.phoneUser;
import static com.braveto.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.fragment.MyMesureFragment;
import com.braveto.w22.fragment.wecare.WeCareMainFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home's bottom tabs switch the page shown in the content frame. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTabsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void bottomTabsSwitchThePage() throws Exception {
        loggedIn(phoneUser("0039", "3471110031", "Tina"));
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

        a.findViewById(R.id.main_content_measure).performClick();
        waitFor(() -> content(a) instanceof MyMesureFragment);

        a.findViewById(R.id.main_content_wrcare).performClick();
        waitFor(() -> content(a) instanceof WeCareMainFragment);

        a.findViewById(R.id.main_content_db).performClick();
        waitFor(() -> content(a) instanceof NewMainContentFramgment);
        assertTrue(a.findViewById(R.id.contentmain_framelayout).isShown());
    }

    private static Fragment content(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout);
    }
}
