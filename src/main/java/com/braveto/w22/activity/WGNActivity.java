package com.braveto.w22.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.fragment.WorldAccountFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/***************************************************************************
 * Screen that hosts the WorldAccountFragment and offers a 'skip' option
 * leading to the personal info registration.
 *
 ****************************************************************************/

public class WGNActivity extends FragmentActivity {

    /** The skip textview that displays 'skip' */
    TextView tv_skip;

    /** Personal info passed in through the intent */
    private String countryName, prefix, phone, email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wgn);
        countryName = getIntent().getStringExtra("countryName");
        prefix = getIntent().getStringExtra("prefix");
        phone = getIntent().getStringExtra("phone");
        email = getIntent().getStringExtra("email");

        initView();
    }

    /** Method that sets the Views */
    private void initView() {
        ImageView ivtop = (ImageView) findViewById(R.id.iv_topmenu_maincontent);
        ImageView iv = (AppCompatImageView) findViewById(R.id.device_name);
        tv_skip = (TextView) findViewById(R.id.top_menu_back_tv);
        ivtop.setVisibility(View.GONE);
        iv.setVisibility(View.GONE);
        tv_skip.setVisibility(View.VISIBLE);
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(R.id.contentmain_framelayout) == null) {
            fm.beginTransaction().replace(R.id.contentmain_framelayout, new WorldAccountFragment())
                    .commitAllowingStateLoss();
        }
    }

    /** Method that triggers when 'skip' is clicked. Opens the personal info registration and finishes the current Activity */
    private void skip() {
        Intent mIntent = new Intent(WGNActivity.this, RegistrationPersonalInfoActivity.class);
        mIntent.putExtra("countryName", countryName);
        mIntent.putExtra("prefix", prefix);
        mIntent.putExtra("phone", phone);
        mIntent.putExtra("email", email);
        startActivity(mIntent);
        finish();
    }

    /** Method to set the text of the skip label */
    public void updateLabel(String s) {
        tv_skip.setText(s);
    }

    /** Method overridden inorder to apply Calligraphy concepts */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
