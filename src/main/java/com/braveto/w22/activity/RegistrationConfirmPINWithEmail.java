/*
 * Collects the PIN sent to the user's email and either posts it to the login URL to confirm it or
 * posts a request to the profile URL for a new PIN. Both posts go through NetWorkAccessTools with
 * this activity as listener, and distinct request codes tell the responses apart. onRequestStart
 * disables both controls and shows a non-cancelable progress dialog. Success or failure dismisses
 * the dialog, onRequestFinish re-enables the controls, and on success the request code decides how
 * the "success" field is read. A confirmed PIN passes the returned user id to LoginHelper.addUser,
 * and Back and touches outside the focused text field are intercepted.
 */
package com.braveto.w22.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.helper.LoginHelper;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.FontHelper;
import com.braveto.w22.utils.HttpCommonUtil;
import com.braveto.w22.utils.UIToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationConfirmPINWithEmail extends Activity implements View.OnClickListener,
        NetWorkAccessTools.RequestTaskListener<JSONObject> {
    private static final String TAG = "RegistrationConfirmPINWithEmail";
    /**
     * Replaced by the intent extra in onCreate, which can be null; onResume closes the screen when
     * it is null or empty.
     */
    private String email = "";
    /**
     * Passed with each post and returned in onRequestSuccess to select the branch that handles the
     * response.
     */
    private static final int REQUESTCODE_RE_GET_PIN = 292;
    private static final int REQUESTCODE_CONFIRM_PIN = 293;
    private TextView tvSendingPin;
    private TextView tvDontReceiveEmail;
    private Button regist_confirm_bt;

    protected ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_registration_confirm_your_pin_with_email);
        email = getIntent().getStringExtra("email");
        findViewById(R.id.regist_confirm_bt).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.regist_reget_pin_tv);
        // setFlags replaces all paint flags with underline, so anti-aliasing is re-enabled on the
        // next line.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
        textView.setOnClickListener(this);

        regist_confirm_bt = (Button) findViewById(R.id.regist_confirm_bt);
        tvSendingPin = (TextView) findViewById(R.id.tvSendingPin);
        tvDontReceiveEmail = (TextView) findViewById(R.id.tvDontReceiveEmail);

        FontHelper.setFont(MyApplication.sBold, tvSendingPin);
        FontHelper.setFont(MyApplication.sRegular, tvDontReceiveEmail, textView);

        // Loads the typeface from assets on every onCreate and applies it only to the confirm
        // button.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/NeoSansPro-Regular_0.ttf");
        regist_confirm_bt.setTypeface(typeface);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a screen started without an email finishes before showing
        // the description.
        if (TextUtils.isEmpty(email)) {
            finish();
            return;
        }
        TextView tv = (TextView) findViewById(R.id.registration_desc_email);
        FontHelper.setFont(MyApplication.sRegular, tv);
        tv.setText(getResources().getString(R.string.regist_email_desc) + email);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_confirm_bt:

                // The PIN is trimmed, so whitespace-only input counts as empty and only shows the
                // toast, without any request.
                String pin = ((TextView) findViewById(R.id.wew)).getText().toString().trim();
                if (TextUtils.isEmpty(pin)) {
                    UIToastUtil.setToast(this.getApplication(), this.getResources().getString(R.string.str_RegistrationConfirmPINWithEmail_pinnull));
                } else {
                    HashMap<String, String> paramsConfirmPINHashMap = HttpCommonUtil
                            .getPinParams(this, pin);
                    NetWorkAccessTools.initNetWorkAccessTools(this).postRequest(
                            HttpCommonUtil.getLoginUrl(), paramsConfirmPINHashMap, null,
                            REQUESTCODE_CONFIRM_PIN, this);
                }
                break;

            case R.id.regist_reget_pin_tv:

                // Asks for a new PIN for the stored email, sent to the profile URL rather than the
                // login URL.
                HashMap<String, String> params = HttpCommonUtil.regetPin(RegistrationConfirmPINWithEmail.this, true,
                        email, null, null);
                NetWorkAccessTools.initNetWorkAccessTools(this).postRequest(
                        HttpCommonUtil.getProfileUrl(), params, null,
                        REQUESTCODE_RE_GET_PIN, this);

                break;
            default:
                break;
        }
    }


    @Override
    public void onRequestLoading(int requestCode, long bytesLoaded, long bytesTotal) {
    }

    @Override
    public void onRequestStart(int requestCode) {
        Log.d(TAG, "onRequestStart");
        // Both controls stay unclickable while a request is in flight, so a second request cannot
        // start until onRequestFinish.
        findViewById(R.id.regist_confirm_bt).setClickable(false);
        findViewById(R.id.regist_reget_pin_tv).setClickable(false);
        // A new dialog is created for each request; success and failure dismiss it and set pd to
        // null.
        pd = new ProgressDialog(this);
        pd.setTitle(getString(R.string.text_title_dialog_registration));
        pd.setMessage(getString(R.string.text_text_dialog_registration));
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    @Override
    public void onRequestSuccess(JSONObject json, int requestCode) {

        Log.d(TAG, "onRequestSuccess and the json is " + json.toString());
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
        switch (requestCode) {
            case REQUESTCODE_RE_GET_PIN:
                Log.d(TAG, "REQUESTCODE_RE_GET_PIN has be called");
                // Starts at -1, so a missing or non-integer "success" field counts as failure. For
                // example, {"success":0} and {} both show the failure toast.
                int status = -1;
                try {
                    status = json.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (status == 1) {
                    UIToastUtil.setToast(getApplicationContext(), getResources().getString(R.string.reg_reget_pin_success));
                } else {
                    UIToastUtil.setToast(getApplicationContext(), getResources().getString(R.string.reg_reget_pin_failure));
                }
                break;
            case REQUESTCODE_CONFIRM_PIN:
                Log.d(TAG, "REQUESTCODE_CONFIRM_PIN has be called");
                int status2 = -1;
                try {
                    status2 = json.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (status2 == 1) {
                    Log.d(TAG, "REQUESTCODE_CONFIRM_PIN ok");
                    // The intent is not started here; it carries the user id, the identify type
                    // and the email to LoginHelper, which receives it in its constructor.
                    Intent intent = new Intent(this, LoginActivity.class);
                    // If "UserIDHelo" is missing, getString throws before addUser, and only the
                    // stack trace is printed.
                    try {
                        intent.putExtra("UserIDHelo", json.getString("UserIDHelo"));
                        intent.putExtra("identify", "email");
                        intent.putExtra("email", email);
                        LoginHelper loginHelper = new LoginHelper(this, intent);
                        loginHelper.addUser();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    UIToastUtil.setToast(getApplicationContext(), getResources().getString(R.string.str_RegistrationConfirmPINWithEmail_pinerror));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestFail(int requestCode) {
        Log.d(TAG, "onRequestFail");
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
        // The same generic error toast is shown for both request codes.
        UIToastUtil.setToast(getApplicationContext(), getResources().getString(R.string.reg_have_error));
    }

    @Override
    public void onRequestFinish() {
        findViewById(R.id.regist_confirm_bt).setClickable(true);
        findViewById(R.id.regist_reget_pin_tv).setClickable(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only on ACTION_DOWN, the keyboard is hidden when the touch lands outside the focused
        // EditText, before normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions are sent to the window first and fall back to onTouchEvent, which is the
        // same path the default dispatch takes.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares the touch with the field's window position using strict bounds, so edge pixels
     * count as outside. A field at left 40, top 300, 200 wide and 50 high contains a touch only
     * when 40<x<240 and 300<y<350, so a touch at (100,400) returns true. It also returns false
     * when no EditText has focus.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When the Back key is released, LoginActivity is opened and this screen finishes, and the
        // event is still passed to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            Intent mIntent = new Intent(this, LoginActivity.class);
            startActivity(mIntent);
            this.finish();
        }
        return super.dispatchKeyEvent(event);
    }
}
