/*
 * Shows one detail list from the report screens, chosen by the integer extra "flag". Values 1 to 5
 * pick the Hr, Ecg, bp, br and hrv list fragments. Any other value, including the default 0,
 * places nothing. Only the Hr page receives data from the intent, and the back image finishes the
 * activity.
 */
package com.braveto.w22.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.braveto.hekaplus.R;
import com.braveto.w22.fragment.dayweekmonth.List_item_Ecg_Fragment;
import com.braveto.w22.fragment.dayweekmonth.List_item_Hr_Fragment;
import com.braveto.w22.fragment.dayweekmonth.List_item_bp_Fragment;
import com.braveto.w22.fragment.dayweekmonth.List_item_br_Fragment;
import com.braveto.w22.fragment.dayweekmonth.List_item_hrv_Fragment;
import com.braveto.w22.utils.AppManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ListItem_MyReport extends FragmentActivity implements View.OnClickListener{

    private ImageView xx_list_iv;
    private List_item_Ecg_Fragment mList_item_Ecg_Fragment;
    private List_item_Hr_Fragment mList_item_Hr_Fragment;
    private List_item_bp_Fragment mList_item_bp_Fragment;
    private List_item_br_Fragment mList_item_br_Fragment;
    private List_item_hrv_Fragment mList_item_hrv_Fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_myreport_list_item);
        AppManager.getAppManager().addActivity(this);
        initView();
        getData(getIntent().getIntExtra("flag", 0), getIntent());
    }

    private void initView() {
        xx_list_iv = (ImageView) findViewById(R.id.iv_xx_list);
        xx_list_iv.setOnClickListener(this);
    }

    /**
     * Each case stores its new fragment in its own field and shows it. One launch sets only one of
     * these fields, and the rest stay null.
     */
    private void getData(int tag, Intent intent) {
        switch (tag) {
            case 1:
                mList_item_Hr_Fragment = new List_item_Hr_Fragment();
                // The extra is read as "hrlist_item" but passed to the fragment under
                // "hr_list_item", so the fragment must read the second key. A missing extra passes
                // null through.
                String hr_data = intent.getStringExtra("hrlist_item");
                Bundle bundle = new Bundle();
                bundle.putString("hr_list_item", hr_data);
                mList_item_Hr_Fragment.setArguments(bundle);
                switchFragment(mList_item_Hr_Fragment);
                break;

            case 2:
                mList_item_Ecg_Fragment = new List_item_Ecg_Fragment();
                // Cases 2 to 5 attach no arguments, so those fragments start with no data from the
                // intent.
                switchFragment(mList_item_Ecg_Fragment);
                break;
            case 3:
                mList_item_bp_Fragment = new List_item_bp_Fragment();
                switchFragment(mList_item_bp_Fragment);
                break;
            case 4:
                mList_item_br_Fragment = new List_item_br_Fragment();
                switchFragment(mList_item_br_Fragment);
                break;
            case 5:
                mList_item_hrv_Fragment = new List_item_hrv_Fragment();
                switchFragment(mList_item_hrv_Fragment);
                break;
        }
    }

    /**
     *
     * 切换Fragment
     */
    private void switchFragment(Fragment fragment) {
        // replace clears the container before adding, and commit applies the change
        // asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_myreport_list_item, fragment).commit();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_xx_list:
			finish();
			break;
		}
	}

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its font settings to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
