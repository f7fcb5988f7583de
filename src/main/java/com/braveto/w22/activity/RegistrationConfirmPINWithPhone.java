package com.braveto.w22.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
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
import com.braveto.w22.utils.PrefixUtil;
import com.braveto.w22.utils.UIToastUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作为注册的中间过程，用户输入验证码
 */
public class RegistrationConfirmPINWithPhone extends Activity implements View.OnClickListener, NetWorkAccessTools.RequestTaskListener<JSONObject> {

    /**
     * Log tag; every log line here uses it, except one in TelReceiver.
     */
    private static final String TAG = RegistrationConfirmPINWithPhone.class.getSimpleName();

    /**
     * Both POSTs report back to this activity, so these codes tell the shared callbacks which
     * request answered.
     */
    private final static int REQUESTCODE_RE_GET_PIN = 0x124;
    private final static int REQUESTCODE_CONFIRM_PIN = 0x125;
    private String phone = "";
    private String prefix = "";
    private String countryName;
    TextView dialog_ok;
    private Dialog dialog;
    protected ProgressDialog pd;
    private Button regist_confirm_bt;
    private TextView tvSendingPin;
    private LoginHelper mLoginHelper;
    private SmsReceiver mSmsReceiver;
    private TelReceiver mTelReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //定义：去除父Title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_registration_confirm_your_pin_with_phone);

        // Built once here and shown only after a PIN re-request succeeds; its OK button just
        // dismisses it.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.get_pin_call_dialog);
        dialog_ok = (TextView) dialog.findViewById(R.id.dialog_ok);
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A missing or empty phone extra makes onResume finish this screen.
        this.phone = this.getIntent().getStringExtra("phone");
        this.prefix = this.getIntent().getStringExtra("prefix");
        countryName = getIntent().getStringExtra("countryName");
        //点击重新获取验证码
        TextView regist_reget_pin_tv = (TextView) this.findViewById(R.id.regist_reget_pin_tv);
        regist_reget_pin_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        regist_reget_pin_tv.getPaint().setAntiAlias(true);
        tvSendingPin = (TextView) this.findViewById(R.id.tvSendingPin);
        regist_reget_pin_tv.setOnClickListener(this);

        //点击输入完毕按钮
        this.findViewById(R.id.regist_confirm_bt).setOnClickListener(this);
        regist_confirm_bt = (Button) findViewById(R.id.regist_confirm_bt);

        //设置字体
        FontHelper.setFont(MyApplication.sBold, tvSendingPin);
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/NeoSansPro-Regular_0.ttf");
        regist_confirm_bt.setTypeface(face);

        // Registered here and unregistered in onDestroy; keep the pair together, since
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        mSmsReceiver = new SmsReceiver();
        mSmsReceiver.register();

        mTelReceiver = new TelReceiver();
        mTelReceiver.register();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(phone)) {
            finish();
        } else {
            TextView tel = (TextView) findViewById(R.id.registration_desc_phone);
            FontHelper.setFont(MyApplication.sRegular, tel);
            tel.setText(getResources().getString(R.string.regist_phone_desc) + PrefixUtil.formatPrefix(prefix) + this.phone);

        }
    }

    @Override
    protected void onDestroy() {
        if (mLoginHelper != null) {
            mLoginHelper.dissMissDialog();
        }
        unregisterReceiver(mSmsReceiver);
        unregisterReceiver(mTelReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_confirm_bt:
                // Both receivers below also write into this field, so an auto-filled PIN is what
                // gets sent.
                String pin = ((TextView) this.findViewById(R.id.wew)).getText().toString().trim();
                // 不能为空
                if (TextUtils.isEmpty(pin)) {
                    UIToastUtil.setToast(getApplicationContext(), getResources().getString(R.string.reg_reget_pin_cannt_null));
                } else {
                    HashMap<String, String> params1 = HttpCommonUtil.getPinParams(this, pin);
                    NetWorkAccessTools.initNetWorkAccessTools(this).postRequest(HttpCommonUtil.getLoginUrl(), params1, null, REQUESTCODE_CONFIRM_PIN, this);
                }
                break;
            case R.id.regist_reget_pin_tv:
                // Re-requesting goes to the profile URL, while confirming goes to the login URL.
                HashMap<String, String> params = HttpCommonUtil.regetPin(this, false, null, this.prefix, this.phone);
                NetWorkAccessTools.initNetWorkAccessTools(this).postRequest(HttpCommonUtil.getProfileUrl(), params, null, REQUESTCODE_RE_GET_PIN, this);
                break;
            default:
                break;
        }
    }


    @Override
    public void onRequestStart(int requestCode) {
        Log.d(TAG, "onRequestStart");
        // Both buttons stay unclickable until onRequestFinish, so a second tap cannot start
        // another request while one is in flight.
        this.findViewById(R.id.regist_confirm_bt).setClickable(false);
        this.findViewById(R.id.regist_reget_pin_tv).setClickable(false);
        pd = new ProgressDialog(RegistrationConfirmPINWithPhone.this);
        pd.setTitle(getString(R.string.text_title_dialog_registration));
        pd.setMessage(getString(R.string.text_text_dialog_registration));
        // Not cancelable; only onRequestSuccess or onRequestFail dismisses it.
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }


    @Override
    public void onRequestLoading(int requestCode, long current, long total) {
    }

    @Override
    public void onRequestSuccess(JSONObject data, int requestCode) {
        Log.d(TAG, "onRequestSuccess and the json is " + data.toString());
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
        switch (requestCode) {
            // 用户是否能注册完成.
            case REQUESTCODE_CONFIRM_PIN:
                Log.d(TAG, "REQUESTCODE_CONFIRM_PIN has be called");
                int isSuc;
                try {
                    // A missing or non-integer "success" becomes -1 and is treated as a wrong PIN.
                    isSuc = data.getInt("success");
                } catch (JSONException e) {
                    isSuc = -1;
                    e.printStackTrace();
                }
                if (isSuc == 1) {
                    Log.d(TAG, "REQUESTCODE_CONFIRM_PIN OK");
                    Intent intent = new Intent(this, LoginActivity.class);
                    try {
                        // If "UserIDHelo" is absent, the JSONException is caught and no user is
                        // added, with no toast shown.
                        intent.putExtra("UserIDHelo", data.getString("UserIDHelo"));
                        intent.putExtra("prefix", this.prefix);
                        intent.putExtra("countryName", countryName);
                        //手机的标识
                        intent.putExtra("identify", "phone");
                        intent.putExtra("phone", this.phone);

                        // Kept in a field so onDestroy can dismiss the helper's dialog.
                        mLoginHelper = new LoginHelper(this, intent);
                        mLoginHelper.addUser();

                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                } else {
                    UIToastUtil.setToast(getApplicationContext(), getResources().getString(R.string.reg_reget_pin_error));
                }
                break;

            //重新获取验证码
            case REQUESTCODE_RE_GET_PIN:
                Log.d(TAG, "REQUESTCODE_RE_GET_PIN has be called");
                // Starts at -1 so a parse failure falls into the failure toast.
                int isReGetPin = -1;
                try {
                    isReGetPin = data.getInt("success");
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                if (isReGetPin == 1) {
                    dialog.show();
                } else {
                    UIToastUtil.setToast(getApplicationContext(), getResources().getString(R.string.reg_reget_pin_failure));
                }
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
        UIToastUtil.setToast(getApplicationContext(), getResources().getString(R.string.reg_have_error));
    }

    @Override
    public void onRequestFinish() {
        this.findViewById(R.id.regist_confirm_bt).setClickable(true);
        this.findViewById(R.id.regist_reget_pin_tv).setClickable(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press outside the focused EditText, the keyboard is hidden and the event still
        // dispatches normally; other actions skip this check.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * True only when the focused view is an EditText and the touch lies outside it; the
     * comparisons are strict, so a touch exactly on an edge counts as outside.
     */
    public  boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 返回键回到登录页面
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        return super.dispatchKeyEvent(event);
    }

    private class SmsReceiver extends BroadcastReceiver {
        public void register() {
            IntentFilter filter = new IntentFilter();
            // Maximum priority lets this receiver see the ordered broadcast before lower-priority
            // receivers.
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
            filter.setPriority(Integer.MAX_VALUE);
            registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(TAG,"sms arrived!");

            // Only the first PDU is decoded; later parts of a multipart message are ignored.
            SmsMessage msg = SmsMessage.createFromPdu((byte[]) ((Object[]) bundle.get("pdus"))[0]);
            String sender = msg.getOriginatingAddress();
            String body = msg.getDisplayMessageBody();
            // Messages without a sender are skipped entirely.
            if (!TextUtils.isEmpty(sender)) {
                // The first run of five consecutive digits wins, e.g. "code 1234567" fills
                // "12345".
                String regEx = "\\d{5}";
                Pattern pattern = Pattern.compile(regEx);
                Matcher matcher = pattern.matcher(body);
                if (matcher.find()) {
                    // Stops delivery to lower-priority receivers and clears the result data before
                    // filling the PIN field.
                    abortBroadcast();
                    setResultData(null);
                    ((TextView) findViewById(R.id.wew)).setText(matcher.group());
                }
            }

        }
    }


    private class TelReceiver extends BroadcastReceiver {
        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");
            filter.setPriority(Integer.MAX_VALUE);
            registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            //得到系统Tel服务
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Only the ringing state is handled; other states fall through with nothing done.
            int state = telMgr.getCallState();

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    //得到来电号码
                    String inPhoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

                    // The check uses indexOf, but extraction uses lastIndexOf, so with two
                    // occurrences the digits after the last one are taken.
                    if (!TextUtils.isEmpty(inPhoneNumber) && inPhoneNumber.indexOf("199999") != -1) {
                        Log.i(TAG, "RINGING :" + inPhoneNumber);
                        Log.e("inoo",TAG);
                        // The +6 skips the six-character marker, e.g. "0199999" followed by "4821"
                        // yields "4821".
                        String pin=inPhoneNumber.substring(inPhoneNumber.lastIndexOf("199999")+6,inPhoneNumber.length());
                        ((TextView) findViewById(R.id.wew)).setText(pin);
                    }
                    break;
            }
        }

    }
}
