/*
 * Lays out six measurement tiles from mesure_relative and forwards a tap on any of them to one
 * onClickToMesure listener as a fixed index. showUi shows or hides three of the tiles and three
 * badge images depending on which packages ErgodicUtils reports. The constructor inflates the
 * views, wires the click listeners and then registers a "Refresh" broadcast receiver on
 * MainActivity.mActivity, which must already be set; detaching unregisters it and clears
 * receiverContext, and reattaching registers it again.
 */
package com.braveto.w22.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.constant.AppInfo;
import com.braveto.w22.utils.ErgodicUtils;

import java.util.Map;

public class MesureRelative extends RelativeLayout implements View.OnClickListener{

    private View view;
    private RelativeLayout plugn_new_mesure_hr;
    private RelativeLayout plugn_new_mesure_br;
    private RelativeLayout plugn_new_mesure_mood;
    private RelativeLayout plugn_new_mesure_ecg;
    private RelativeLayout plugn_new_mesure_hc;
    private RelativeLayout plugn_new_mesure_bp;
    private ImageView plugn_hc, plugn_bp, plugn_hg;
    private onClickToMesure clickToMesure;
    /**
     * Non-null exactly while the receiver is registered; the attach and detach hooks use it to
     * avoid registering twice or unregistering a receiver that is not registered.
     */
    private Context receiverContext;

    // 广播接收者
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("Refresh")) {

            }
        }
    };

    public MesureRelative(Context context) {
        this(context, null);
    }

    /**
     * initListener needs the fields that initView assigns, so the order of these calls matters.
     */
    public MesureRelative(Context context, AttributeSet attrs){
        super(context, attrs);
        initView();
        initListener();
        registReceiver();
    }

    public void initView(){
        view = View.inflate(getContext(), R.layout.mesure_relative, null);
        plugn_new_mesure_hr = (RelativeLayout) view.findViewById(R.id.new_mesure_hr);
        plugn_new_mesure_br = (RelativeLayout) view.findViewById(R.id.new_mesure_br);
        plugn_new_mesure_mood = (RelativeLayout) view.findViewById(R.id.new_mesure_mood);
        plugn_new_mesure_ecg = (RelativeLayout) view.findViewById(R.id.new_mesure_ecg);
        plugn_new_mesure_hc = (RelativeLayout) view.findViewById(R.id.new_mesure_hc);
        plugn_new_mesure_bp = (RelativeLayout) view.findViewById(R.id.new_mesure_bp);
        plugn_hc = (ImageView) view.findViewById(R.id.hc_plugin);
        plugn_bp = (ImageView) view.findViewById(R.id.bp_plugin);
        plugn_hg = (ImageView) view.findViewById(R.id.hg_plugin);
        addView(view);
    }

    // 显示或隐藏控件
    public void showUi(){
        // Hidden tiles use INVISIBLE rather than GONE, so they keep their place in the layout.
        Map<String, AppInfo> packMap = ErgodicUtils.getInstance(getContext()).getPackMap(getContext());
        // 如果未安装部分插件，隐藏相应的按钮
        plugn_new_mesure_hc.setVisibility((packMap.containsKey(GlobalData.PACKNAMEHC) ? VISIBLE : INVISIBLE));
        // The ECG package controls both the ECG tile and the hg_plugin badge.
        plugn_new_mesure_ecg.setVisibility((packMap.containsKey(GlobalData.PACKNAMEECG) ? VISIBLE : INVISIBLE));
        plugn_new_mesure_bp.setVisibility((packMap.containsKey(GlobalData.PACKNAMEBP) ? VISIBLE : INVISIBLE));
        plugn_hc.setVisibility((packMap.containsKey(GlobalData.PACKNAMEHC) ? VISIBLE : INVISIBLE));
        plugn_bp.setVisibility((packMap.containsKey(GlobalData.PACKNAMEBP) ? VISIBLE : INVISIBLE));
        plugn_hg.setVisibility((packMap.containsKey(GlobalData.PACKNAMEECG) ? VISIBLE : INVISIBLE));

        // When the HC package is present, all three tiles and badges are shown whatever the other
        // two checks found; for example with only HC installed the ECG and BP tiles still appear,
        // while with only ECG installed just the ECG tile and hg_plugin badge appear.
        if(packMap.containsKey(GlobalData.PACKNAMEHC)){
            plugn_new_mesure_hc.setVisibility(VISIBLE);
            plugn_new_mesure_ecg.setVisibility(VISIBLE);
            plugn_new_mesure_bp.setVisibility(VISIBLE);
            plugn_hc.setVisibility(VISIBLE);
            plugn_bp.setVisibility(VISIBLE);
            plugn_hg.setVisibility(VISIBLE);
        }
    }

    public void initListener(){
        plugn_new_mesure_ecg.setOnClickListener(this);
        plugn_new_mesure_hc.setOnClickListener(this);
        plugn_new_mesure_bp.setOnClickListener(this);
        plugn_new_mesure_hr.setOnClickListener(this);
        plugn_new_mesure_br.setOnClickListener(this);
        plugn_new_mesure_mood.setOnClickListener(this);
    }

    public void registReceiver(){
        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("Refresh");
        receiverContext = MainActivity.mActivity;
        receiverContext.registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has already registered and set receiverContext, so the first attach does
        // nothing; only a reattach after onDetachedFromWindow registers again.
        if (receiverContext == null) {
            registReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (receiverContext != null) {
            receiverContext.unregisterReceiver(mBroadcastReceiver);
            receiverContext = null;
        }
    }


    public void setonClickToMesure(onClickToMesure clickToMesure){
        this.clickToMesure = clickToMesure;
    }

    public interface onClickToMesure{
        void click(int position);
    }

    @Override
    public void onClick(View view) {
        // Indices sent to the listener: bp 0, br 1, hc 2, ecg 3, mood 4, hr 5; with no listener
        // set a tap is ignored.
        switch (view.getId()){
            case R.id.new_mesure_bp:
                if(clickToMesure!=null) {
                    clickToMesure.click(0);
                    Log.d("ZABQQ", "zzzz");
                }
                break;
            case R.id.new_mesure_br:
                if(clickToMesure!=null)
                    clickToMesure.click(1);
                break;
            case R.id.new_mesure_ecg:
                if(clickToMesure!=null)
                    clickToMesure.click(3);
                break;
            case R.id.new_mesure_hc:
                if(clickToMesure!=null)
                    clickToMesure.click(2);
                break;
            case R.id.new_mesure_hr:
                if(clickToMesure!=null)
                    clickToMesure.click(5);
                break;
            case R.id.new_mesure_mood:
                if(clickToMesure!=null)
                    clickToMesure.click(4);
                break;
            default:
                break;
        }
    }
}
