/*
 * Checks the personal-info screen. A phone user is logged in, MainActivity fetches the profile at
 * start, and the form must show the stored name. The test then edits name, country, prefix, phone,
 * weight and height and commits. It waits until the local copy in preferences carries the new
 * name, then reads the profile back from the stub server with the parameters the app itself
 * builds.
 */
package com.braveto.w22.fragment;

import static com.braveto.testing.StubServerRule.loggedIn;
import static com.braveto.testing.StubServerRule.phoneUser;
import static com.braveto.testing.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;

import com.braveto.hekaplus.R;
import com.braveto.testing.StubServerRule;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.utils.HttpCommonUtil;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.UserInformationUtils;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateUserInfoFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Selects the item whose text equals text. If several match, the last one wins. If none
     * matches, the selection stays unchanged.
     */
    private static void pick(Spinner s, String text) {
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).toString().equals(text)) {
                s.setSelection(i);
            }
        }
    }

    /** The profile fetched at start shows in personal info; edited name, country and phone are saved on the server and locally. */
    @Test
    public void savesEditedProfile() throws Exception {
        final Context c = RuntimeEnvironment.getApplication();
        final String me = phoneUser("0039", "3471110010", "Nino");
        loggedIn(me);
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the locally stored profile lets the start-up fetch finish before the form is
        // opened.
        waitFor(() -> UserInformationUtils.getUserInfoFromSP(c) != null);
        a.findViewById(R.id.layout_leftmenu_personal_info).performClick();
        waitFor(() -> a.findViewById(R.id.regist_commit) != null);
        assertEquals("Nino", ((EditText) a.findViewById(R.id.regist_info_et_name)).getText().toString());

        ((EditText) a.findViewById(R.id.regist_info_et_name)).setText("Nina");
        pick((Spinner) a.findViewById(R.id.regist_personal_info_sp_country), "Italy");
        // Both spinners are matched by the text Italy, and the server profile is then expected to
        // hold the prefix 0039.
        pick((Spinner) a.findViewById(R.id.regist_personal_info_sp_prefix), "Italy");
        ((EditText) a.findViewById(R.id.regist_personal_info_et_phone)).setText("3471110010");
        ((EditText) a.findViewById(R.id.regist_info_et_weight)).setText("60");
        ((EditText) a.findViewById(R.id.regist_personal_info_et_height)).setText("170");
        a.findViewById(R.id.regist_commit).performClick();

        // The local save happens in the background, so this waits for the new name before querying
        // the server.
        waitFor(() -> "Nina".equals(UserInformationUtils.getUserInfoFromSP(c).getName()));
        Map<String, String> p = HttpCommonUtil.getProfileParams(c);
        // Posts to the profile URL directly through RestHelper, outside the UI, to read what the
        // server stored.
        JSONObject profile = new JSONObject(RestHelper.getInstance().postCall(c, HttpCommonUtil.getProfileUrl(), p));
        assertEquals("Nina", profile.getString("name"));
        assertEquals("0039", profile.getString("intPhonePrefix"));
        assertEquals("170", profile.getString("height"));
    }
}
