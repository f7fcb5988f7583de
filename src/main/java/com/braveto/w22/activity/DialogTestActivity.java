/*
 * Shows a small dialog-style window with a message and, when the "nextResync" extra is not
 * negative, the wall-clock time that many minutes from now. Callers launch it through start, which
 * packs both values into the intent.
 */
package com.braveto.w22.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.braveto.hekaplus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DialogTestActivity extends Activity {
    TextView txtMsg,txtDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog_test);
        // Touches outside the window do not close it; it closes only through onClick.
        this.setFinishOnTouchOutside(false);
		txtMsg = (TextView) findViewById(R.id.txtmsg);
		txtDate = (TextView) findViewById(R.id.txtDate);

        // The window is given a fixed size and offset in pixels.
        WindowManager.LayoutParams layoutParams =  getWindow().getAttributes();

        layoutParams.x=-20;

        layoutParams.height=400;

        layoutParams.width=550;

        layoutParams.y=-10;

        getWindow().setAttributes(layoutParams);

        txtMsg.setText(getIntent().getStringExtra("msg"));
		// The long extra is cast to int minutes, and a missing extra gives 0, which shows the
		// current time; a negative value returns early and leaves the date text as the layout sets
		// it.
		int nextResync = (int) getIntent().getLongExtra("nextResync",0);
			if(nextResync < 0)
				return;
			// Twelve-hour format: nextResync 90 at 10:45 AM gives 12:15 PM.
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("hh:mm a");
			Date date = new Date();
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.setTime(date);
			mCalendar.add(Calendar.MINUTE, nextResync);
			String time = mSimpleDateFormat.format(mCalendar.getTime());
			txtDate.setText("Next resync time is " + time);
    }
    public void onClick(View view){ if(view.getId() == R.id.btn_ok) finish();}


	public static void start(Context ctx, String msg, long nextResync) {
		Intent intent = new Intent(ctx, DialogTestActivity.class);
		intent.putExtra("msg",msg);
		intent.putExtra("nextResync",nextResync);
		// FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as a service, start
		// this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
}
