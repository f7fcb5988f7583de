/*
 * Shows the user policy screen during sign-up or login and passes the caller's details on to the
 * acceptance step. onCreate copies the optional extras countryName, prefix, phone and email into
 * fields, reads fromLogin from the extras bundle, and makes links inside the policy text tappable.
 * Tapping Next starts UserPolicyAccept with the same five values and finishes this screen, so Back
 * does not return to it. String extras that were absent are forwarded as null.
 */
package com.braveto.w22.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braveto.hekaplus.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class UserPolicy extends Activity implements View.OnClickListener{
    private Button btnNext;
    private Bundle bundle;
    /**
     * Stay null when the starting intent lacks the matching extra, and are forwarded as they are.
     */
    String countryName, prefix, phone, email;

    /**
     * Stays 0 unless the extras bundle holds a fromLogin value; Bundle.getInt also returns 0 for a
     * missing key.
     */
    private int fromLogin=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_policy);
        btnNext=(Button)findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        bundle = getIntent().getExtras();

        Intent intent=getIntent();
        if(intent.hasExtra("countryName")){
            countryName=intent.getStringExtra("countryName");
        }

        if(intent.hasExtra("prefix")){

            prefix= intent.getStringExtra("prefix");

        }
        if(intent.hasExtra("phone")){

            phone = intent.getStringExtra("phone");

        }
        if(intent.hasExtra("email")){

            email = intent.getStringExtra("email");

        }
        if (bundle !=null) {

            fromLogin=bundle.getInt("fromLogin");
        }

        TextView tvPrivacyPolicyDetails = (TextView)findViewById(R.id.tvPrivacyPolicyDetails);

        // LinkMovementMethod makes link spans in the policy text respond to taps.
        tvPrivacyPolicyDetails.setMovementMethod(LinkMovementMethod.getInstance());

    }



    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnNext) {

            Intent userPolicyAcceceIntent = new Intent(getBaseContext(),UserPolicyAccept.class);

            userPolicyAcceceIntent.putExtra("countryName",countryName);
            userPolicyAcceceIntent.putExtra("prefix", prefix);
            userPolicyAcceceIntent.putExtra("phone",phone);
            userPolicyAcceceIntent.putExtra("email",email);
            userPolicyAcceceIntent.putExtra("fromLogin",fromLogin);
            startActivity(userPolicyAcceceIntent);
            // Finishing after the start removes this screen from the back stack.
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its custom fonts apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
