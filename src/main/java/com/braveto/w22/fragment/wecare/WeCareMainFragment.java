/*
 * Runs a care screen with two tabs that swap a child container between one reused people-list
 * fragment and a freshly built PeopleCareMeFragment. onCreateView binds the views, adds the
 * default list, wires the tab listener, then applies the VIP banner state and the argument flags
 * for the progress dialog, tab choice and sliding-menu touch mode. Every tab switch replaces the
 * progress dialog held in the static MainActivity.m_pDialog field. The people list calls back
 * through the status listener methods to enable or disable the add button, which hands an add-user
 * screen to MainActivity.
 */
package com.braveto.w22.fragment.wecare;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.fragment.vip.FlagTrailVipDialog;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.TextViewUtil;

/**
 * WeCare main fragment.
 */
public class WeCareMainFragment extends Fragment implements View.OnClickListener, WeCareStatusListener {

  private WeCarePeopleFragment mWeCarePeopleFragment;

  private ImageView ivWecareAdd;

  private RadioGroup radioGroup;

  private RadioButton rbFollowing;

  private RadioButton rbFollower;

  private TextView tv_wecare_vip, tv_wecare_upgrade;

  private ImageView iv_vip_point;

  /**
   * Selects the banner branch in onCreateView: 0 shows the upgrade banner, 1 hides it and may
   * offer the trial dialog.
   */
  private int vip = 1;

  private RelativeLayout rl_vip_wecare;

  /**
   * Overwritten from preferences in showFlagTrailVip before it is read.
   */
  private int flag_trail_vip = 1;

  /**
   * The people list is built once and registered as the listener, so its status callbacks reach
   * this fragment and the following tab always shows that same instance.
   */
  public WeCareMainFragment() {

    mWeCarePeopleFragment = new WeCarePeopleFragment();
    mWeCarePeopleFragment.setListener(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ((MainActivity) getActivity()).updateMeasurementTitle(getString(R.string.string_wecare));
    View view = inflater.inflate(R.layout.fragment_wecare, container, false);
    setViews(view);
    // The default list is added before the tab listener is set, so the initial add does not fire a
    // tab change or open a progress dialog.
    setDefaultListview();
    setListener();
    if (vip == 0) {
      showVipView();
    } else if (vip == 1) {
      hideVipView();
      showFlagTrailVip();
    }
    Bundle bundle = this.getArguments();
    if (bundle != null) {
      if (bundle.getBoolean("SHOW_DIALOG")) {
        showDialog();
      }
      if (bundle.getBoolean("SHOW_FOLLOWING")) {
        // The listener is already wired, so checking this button runs onCheckedChanged and swaps
        // the child fragment.
        rbFollower.setChecked(true);
      }
    }
    // Sliding menu touch mode: 1 = fullscreen, 2 = none
    if (bundle != null) {
      // Only an explicit true sliding argument sets mode 1 and marks GlobalData.isMain; a false
      // value or no arguments at all leave mode 2.
      if (bundle.getBoolean("sliding")) {
        ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(1);
        GlobalData.isMain = true;
      } else {
        ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(2);
      }
    } else {
      ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(2);
    }
    return view;
  }

  private void showDialog() {
    setProgressWait();
  }

  private void showFlagTrailVip() {
    Bundle bundle = this.getArguments();
    int firstVip = 0;
    if (bundle != null) {
      // Without arguments firstVip stays 0, so no dialog can show.
      firstVip = bundle.getInt("FLAG_TRAIL_VIP_KEY_FIRST");
    }
    // A missing preference reads as 0; for example a stored 1 with first flag 1 opens the dialog,
    // but a stored 1 with first flag 0 does not.
    flag_trail_vip = PrefUtils.getInt(getActivity(), "VIP_HELO_WORLD_ACCOUNT_FLAGTRIAL", 0);
    if (flag_trail_vip == 1 && firstVip == 1) {
      Bundle b = new Bundle();
      b.putInt("FLAG_PAGE", 1);
      FlagTrailVipDialog FTVDialog = new FlagTrailVipDialog();
      FTVDialog.setArguments(b);
      FTVDialog.show(getActivity().getSupportFragmentManager(), "");
    }
  }

  private void showVipView() {
    tv_wecare_vip.setVisibility(View.VISIBLE);
    iv_vip_point.setVisibility(View.VISIBLE);
    tv_wecare_upgrade.setVisibility(View.VISIBLE);
    tv_wecare_upgrade.setOnClickListener(this);
    // Alpha 0xAF makes the white overlay partly opaque behind the banner; hideVipView uses alpha
    // 0, fully transparent.
    rl_vip_wecare.setBackgroundColor(Color.parseColor("#AFFFFFFF"));
  }

  private void hideVipView() {
    tv_wecare_vip.setVisibility(View.GONE);
    iv_vip_point.setVisibility(View.GONE);
    tv_wecare_upgrade.setVisibility(View.GONE);
    rl_vip_wecare.setBackgroundColor(Color.parseColor("#00FFFFFF"));
  }

  private void setListener() {
    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_wecare_following) {
          rbFollowing.setTextColor(Color.WHITE);
          rbFollower.setTextColor(Color.BLACK);
          // A spinner is shown on each tab switch; nothing in this class dismisses it afterwards.
          setProgressWait();
          rl_vip_wecare.setVisibility(View.VISIBLE);
          // Replaces with the same cached instance, so the following list keeps its listener link.
          getChildFragmentManager().beginTransaction().replace(R.id.fl_wecare_following, mWeCarePeopleFragment).commit();
        }
        if (checkedId == R.id.rb_wecare_follower) {
          rbFollower.setTextColor(Color.WHITE);
          rbFollowing.setTextColor(Color.BLACK);
          setProgressWait();
          rl_vip_wecare.setVisibility(View.GONE);
          // The follower tab gets a new fragment on each switch and hides the VIP overlay.
          getChildFragmentManager().beginTransaction().replace(R.id.fl_wecare_following, new PeopleCareMeFragment()).commit();
        }
      }
    });
  }

  private void setProgressWait() {
    // The previous spinner is dismissed before its static reference is overwritten, so it is not
    // left on screen with no handle.
    if (MainActivity.m_pDialog != null && MainActivity.m_pDialog.isShowing()) {
      MainActivity.m_pDialog.dismiss();
    }
    MainActivity.m_pDialog = new ProgressDialog(getActivity());
    MainActivity.m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    MainActivity.m_pDialog.setMessage(getResources().getString(R.string.text_text_dialog_registration));
    MainActivity.m_pDialog.setIndeterminate(false);
    // Cancelable lets the user close the spinner with the back key.
    MainActivity.m_pDialog.setCancelable(true);
    Log.d("sqs", "开始创建进度条");
    MainActivity.m_pDialog.show();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(1);
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    final MainActivity activity = (MainActivity) getActivity();
    if (activity != null) {
      // Lets the activity refresh its bottom buttons for this fragment each time it resumes.
      activity.updateBottomButtons(this);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  private void setDefaultListview() {
    FragmentManager fm = this.getChildFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    ft.add(R.id.fl_wecare_following, mWeCarePeopleFragment);
    ft.commit();
    ivWecareAdd.setVisibility(View.VISIBLE);
  }

  private void setViews(View view) {

    ivWecareAdd = (ImageView) view.findViewById(R.id.iv_wecare_add);
    radioGroup = (RadioGroup) view.findViewById(R.id.rg_wecare);
    ivWecareAdd.setOnClickListener(this);
    // The add button starts disabled until moreFriendsFollowing enables it.
    ivWecareAdd.setEnabled(false);
    rbFollowing = (RadioButton) view.findViewById(R.id.rb_wecare_following);
    rbFollower = (RadioButton) view.findViewById(R.id.rb_wecare_follower);

    tv_wecare_vip = (TextView) view.findViewById(R.id.tv_wecare_vip);
    // The banner text is built by TextViewUtil from three string resources.
    SpannableStringBuilder strBuilder = TextViewUtil.setSOS_SpanString(getActivity(), getString(R.string.sos_vip_message1), getString(R.string.sos_vip_message2),
            getString(R.string.wecare_vip_message1));
    tv_wecare_vip.setText(strBuilder);
    iv_vip_point = (ImageView) view.findViewById(R.id.iv_vip_point);
    tv_wecare_upgrade = (TextView) view.findViewById(R.id.tv_wecare_upgrade);
    rl_vip_wecare = (RelativeLayout) view.findViewById(R.id.rl_vip_wecare);

  }

  @Override
  public void onClick(View v) {
    // Only the add button sets a target fragment; the upgrade branch opens the store URL in an
    // external viewer and leaves to null, so switchFragment is skipped there.
    Fragment to = null;
    boolean isCheckLogin = false;
    switch (v.getId()) {
      case R.id.iv_wecare_add:
        to = new WeCareAddUserFragment();
        // Clears the main-screen flag and sets the activity's add-user flag before the switch.
        GlobalData.isMain = false;
        MainActivity.isWeCareAddUser = true;
        break;
      case R.id.tv_wecare_upgrade:
        isCheckLogin = true;
        Uri uri = Uri.parse("https://my.vendor.example/store");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
        break;
    }
    if (to != null) {
      switchFragment(to, null, isCheckLogin);
    }
  }

  private void switchFragment(Fragment fragment, String title, Boolean checkLogin) {

    // Does nothing while detached, and hosts other than MainActivity are ignored.
    if (getActivity() == null)
      return;

    if (getActivity() instanceof MainActivity) {
      MainActivity fca = (MainActivity) getActivity();
      fca.switchConent(fragment, checkLogin);
    }
  }

  @Override
  public void noMoreFriendsFollowing() {
    Log.d("sqs", "wecare no more 回调响应...");
    if (ivWecareAdd != null) {
      ivWecareAdd.setImageResource(R.drawable.add_user);
      ivWecareAdd.setEnabled(false);
    } else {
      Log.d("sqs", "ivWecareAdd 为null");
    }
  }

  @Override
  public void moreFriendsFollowing() {
    Log.d("sqs", "wecare 、more 回调响应...");
    if (ivWecareAdd != null) {
      ivWecareAdd.setImageResource(R.drawable.add_user);
      ivWecareAdd.setEnabled(true);
    } else {
      Log.d("sqs", "ivWecareAdd 为null");
    }
  }
}
