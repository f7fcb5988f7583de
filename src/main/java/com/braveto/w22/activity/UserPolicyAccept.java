/*
 * Shows the privacy policy with tappable links and, when the accept button is pressed, posts the
 * stored user id with tcFlag 1 to the GDPR endpoint. A successful reply stores agreed_terms = 1.
 * It then opens QuickStart, passing on the country, prefix, phone and email extras, when the
 * fromLogin extra is 1, and MainActivity otherwise; in both cases this screen then finishes. A
 * non-cancelable progress dialog is shown in onRequestStart and cancelled in onRequestFinish.
 */
package com.braveto.w22.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.net.HttpNetworkAccess;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.FontHelper;
import com.braveto.w22.utils.HttpCommonUtil;
import com.braveto.w22.utils.PrefUtils;

import java.util.Map;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class UserPolicyAccept extends Activity implements View.OnClickListener, NetWorkAccessTools.RequestTaskListener<JSONObject> {

    private Button btnAgree;
    private Bundle bundle;
    /**
     * Stays 0 when the extra is absent, since Bundle.getInt returns 0 for missing keys, so a
     * successful accept then leads to MainActivity.
     */
    private int fromLogin = 0;
    /**
     * Read from the launching intent only so they can be passed on to QuickStart; an absent extra
     * stays null and is forwarded as null.
     */
    String countryName,prefix,phone,email;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_policy_accept);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.prog_dialog_pls_w8));
        progressDialog.setTitle(getString(R.string.prog_dialog_loading));

        btnAgree = (Button)findViewById(R.id.btnAccept);
        btnAgree.setOnClickListener(this);

        Intent intent = getIntent();
        if(intent.hasExtra("countryName")) {
            countryName = intent.getStringExtra("countryName");
        }
        if(intent.hasExtra("prefix")) {
            prefix = intent.getStringExtra("prefix");
        }
        if(intent.hasExtra("phone")) {
            phone = intent.getStringExtra("phone");
        }
        if(intent.hasExtra("email")) {
            email = intent.getStringExtra("email");
        }

        bundle = this.getIntent().getExtras();
        if (bundle != null) {
            fromLogin = bundle.getInt("fromLogin");
        }
        FontHelper.setViewFont(MyApplication.sBold, UserPolicyAccept.this, R.id.tvPrivacyPolicyDetails, R.id.privacy_policy_important_points, R.id.privacy_policy_acceptable_use_of);


        TextView txt=(TextView)findViewById(R.id.tvPrivacyPolicyDetails2);
        // LinkMovementMethod makes links inside these texts respond to taps; without it they
        // render but do nothing.
        txt.setMovementMethod(LinkMovementMethod.getInstance());
        TextView txt2=(TextView)findViewById(R.id.tvPrivacyPolicyDetails3);
        txt2.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnAccept:
                // Falls back to an empty string when no user id is stored, and the request is
                // still sent with it.
                String uid = PrefUtils.getString(UserPolicyAccept.this, "User_Info_UserId", "");
                Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[]{"userId", "tcFlag"}, uid, 1 + "");
                // Task id 1001 goes to the network layer, but the callbacks below never check
                // taskId, so they react the same way to whatever this listener receives.
                HttpNetworkAccess.postReq(this, HttpCommonUtil.getGdprUrl(), params, 1001, this);
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its font injection reach this activity's
        // inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onRequestStart(int taskId) {
        progressDialog.show();
    }
    @Override
    public void onRequestLoading(int taskId, long max, long progress) {
    }
    @Override
    public void onRequestSuccess(JSONObject object, int taskId) {
        // Written to the application-context preferences before navigating, so the agreement is
        // recorded even though this activity finishes right after.
        PrefUtils.setInt(MyApplication.getInstance(), "agreed_terms", 1);
        if(fromLogin == 1){
            Intent  intent = new Intent(this.getBaseContext(), QuickStart.class);
            intent.putExtra("countryName",countryName);
            intent.putExtra("prefix",prefix);
            intent.putExtra("phone",phone);
            intent.putExtra("email",email);
            startActivity(intent);
        }else {
            startActivity(new Intent(this.getBaseContext(), MainActivity.class));
        }
        // Finishing removes the policy screen from the back stack, so going back from the next
        // screen does not return here.
        finish();

    }
    @Override
    public void onRequestFail(int taskId) {

    }
    @Override
    public void onRequestFinish() {
        progressDialog.cancel();
    }
}
