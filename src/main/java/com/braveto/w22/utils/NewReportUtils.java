/*
 * Shares a screenshot of a report layout through the ShareSDK one-key share screen, and opens the
 * help and measure screens with an int flag in the intent. sharePicture captures the layout's
 * rectangle on screen, then passes the saved image path to showShare.
 */
package com.braveto.w22.utils;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.LinearLayout;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.braveto.hekaplus.R;
import com.braveto.w22.activity.Hlep_MyReport_Activity;
import com.braveto.w22.activity.MeasureNowActivity;

/**
 * 新版报表 工具类
 *
 */
public class NewReportUtils {

    /**
     * 截图分享
     * @param shareview
     * @param activity
     */
    public static void sharePicture(LinearLayout shareview, FragmentActivity activity){
        int[] location = new int[2];

        // The view's top-left screen position, together with its width and height, defines the
        // area that ScreenCapture.getBitmap captures.
        shareview.getLocationOnScreen(location);
        Log.d("","" + location.length);
        Log.d("","x" + location[0]);
        Log.d("","y" + location[1]);
        Log.d("","getHeightx" + shareview.getHeight());
        Log.d("","getWidthy" + shareview.getWidth());
        Log.d("","initData2screenshot");
        try {
            String photopath = ScreenCapture.getBitmap(activity, location[0], location[1], shareview.getWidth(),
                    shareview.getHeight());
            // A null path shows the share-null toast. An exception thrown while capturing or
            // opening the share screen shows the longer error toast instead.
            if (photopath != null) {
                showShare( photopath, activity);
            } else {
                UIToastUtil.setToast(activity,activity.getResources().getString(R.string.toast_share_null));
            }
        } catch (Exception e) {
            UIToastUtil.setLongToast(activity,activity.getResources().getString(R.string.toast_share_error));

        }

    }

    public static void goTOMoreinfo(FragmentActivity activity , int help_flag){
        Intent intent = new Intent(activity, Hlep_MyReport_Activity.class);
        // The target activity receives the flag under the extra name "help_flag".
        intent.putExtra("help_flag",help_flag);
        activity.startActivity(intent);
    }

    public static void goToMeasureNow( FragmentActivity activity , int measure_flag){
        Intent intent = new Intent(activity, MeasureNowActivity.class);
        intent.putExtra("measure_flag",measure_flag);
        activity.startActivity(intent);
    }

    private static void showShare(String photo, FragmentActivity activity) {
        // The SDK is initialised before the share screen is built. Title, text, comment and site
        // URL are left blank, so the image path is the only content shared.
        ShareSDK.initSDK(activity);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("");
        oks.setText("");
        oks.setImagePath(photo);
        oks.setComment("");
        // The site name comes from the com.downloader R class, not com.braveto.hekaplus.
        oks.setSite(activity.getResources().getString(com.downloader.R.string.app_name));
        oks.setSiteUrl("");
        // 启动分享GUI
        oks.show(activity);
    }
}
