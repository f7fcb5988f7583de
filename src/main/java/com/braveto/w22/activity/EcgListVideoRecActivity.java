/*
 * Plays back a recorded ECG trace as a moving waveform. The record's timestamp, value and id come
 * from the launching intent. The samples are read from a text file on external storage named after
 * the timestamp; if no file can be read and the network is up, they are downloaded and
 * decompressed on a background thread and delivered to mhandler. showUI parses the comma-separated
 * values and starts a worker that passes five samples at a time through Data_Process and posts
 * each result to mhandler about every 20 ms, where it is prepended to fiveList and drawn. The
 * worker stops when exit_thread is set, and after the last block it asks mhandler to close the
 * activity.
 */
package com.braveto.w22.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.AppManager;
import com.braveto.w22.utils.NetConnectUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.ZipUtil;
import com.braveto.w22.utils.ecgAlgorithm.Data_Process;
import com.braveto.w22.view.DemoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class EcgListVideoRecActivity extends Activity implements
		View.OnClickListener {
	private static final int GETDATAFROMSERVER = 4;
	private TextView tv_title, tv_date, tv_data;
	private ImageView iv_back;
	private DemoView mDemoView;
	ArrayList<Float> ecgdataallList = new ArrayList<Float>();// 接收全部ecg数据
	ArrayList<Float> ecgdataallList2 = new ArrayList<Float>();// 算法处理后的ecg数据
	/**
	 * Each block is inserted at the front and nothing is ever removed, so the first five entries
	 * are always the latest block.
	 */
	ArrayList<Float> ecgListTemp = new ArrayList<Float>();// ecg要处理的数据数组
	/**
	 * Index just below the block last sent; both the worker and the UI thread write it.
	 */
	int j1 = 0;
	private String time;
	private String userIds;
	private String ecgID;
	private final static int NOINTERNETCONN = 5;
	private boolean exit_thread = false;// 控制线程结束的变量
	private Thread mThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ecglistvideorec_activity);
		AppManager.getAppManager().addActivity(this);
		initView();
		/**
		 * 时间戳转换为需要的时间 然后发请求获取单个ecg数据回调方法
		 */
		data_process = new Data_Process();
		userIds = PrefUtils.getString(this, "User_Info_UserId", "");
		Intent intent = getIntent();
		String ecglistime = intent.getStringExtra("ecglist_time");
		String ecgValue = intent.getStringExtra("ecglist_item");
		ecgID = intent.getStringExtra("ecglist_id");
		// The extra holds seconds as a decimal string that must fit an int; multiplying by 1000L
		// keeps the millisecond value in long arithmetic.
		long ecglistime2 = Integer.parseInt(ecglistime) * 1000L;
		String times = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEE",
				Locale.getDefault()).format(new Date(ecglistime2));
		// The formatted text follows yyyy-MM-dd HH:mm:ss EEE, so index 19 onward is a space and
		// the weekday, 7 to 10 is the dash and the day, and 10 to 16 is a space and HH:mm. After
		// the dash is replaced, the label reads: space, weekday, day, slash, space, time.
		String times2 = times.substring(19) + times.substring(7, 10) + "/"
				+ times.substring(10, 16);
		tv_date.setText(times2.replace("-", " "));
		tv_data.setText(ecgValue + "");
		if (ecglistime != null) {
			Log.i("ecglist_time", ecglistime + "*");
			time = ecglistime;
		}
		// time stays null when the extra is absent, and the file name then contains the text null.
		String filePath = getECGDataFromStorage(time);
		if (filePath != null) {
			showUI(filePath);
		}else if(NetConnectUtil.isNetworkAvailable(EcgListVideoRecActivity.this)==true){
			UIToastUtil.setToast(this, getResources().getString(R.string.getdatafromserver_ecgvedio));
			new Thread(new Runnable() {
				@Override
				public void run() {
					String childenecgdata = getECGDataFromServer();
					// A failed download or decompression yields null; nothing is then posted and
					// no waveform is drawn.
					if(childenecgdata!=null){
						Message msg = new Message();
						msg.what = GETDATAFROMSERVER;
						msg.obj = childenecgdata;
						mhandler.sendMessage(msg);
					}
				}
			}).start();
		}else{
			mhandler.sendEmptyMessage(NOINTERNETCONN);
		}
	}

	/**
	 * The argument is the comma-separated sample text itself, not a file path.
	 */
	private void showUI(String filePath) {
		String[] split = null;
		if (filePath != null) {

			/**
			 * 接收到数据后更新界面
			 */
			split = filePath.split(",");

			// 验证

			for (int i = 0; i < split.length; i++) {
				// Tokens that are "null" or empty are skipped, and other tokens have any "null"
				// removed; any remaining non-numeric text makes parseFloat throw.
				if ("null".equals(split[i]) || "".equals(split[i])) {
					continue;
				} else {
					split[i] = split[i].replace("null", "");
					float value_ecg = Float.parseFloat(split[i]);
					ecgdataallList.add(value_ecg);
				}
			}
			Collections.reverse(ecgdataallList);

			// 接收到子线程的数据后，进行处理发送到ui线程中
			mThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// 设置线程不停止
					exit_thread = false;
					// 这儿需要处理 获取一定的ecg数据 然后开始刷新后 开始画图黄
					for (int i = ecgdataallList.size() - 1; i >= 4; i = i - 5) {

						if (exit_thread) {
							break;
						}
						j1 = i - 5;
						Log.i("sqs", "j1 = " + j1);
						// 获取前五个在转发给ecgListtmp【】
						ecgListTemp.add(0, ecgdataallList.get(i));
						ecgListTemp.add(0, ecgdataallList.get(i - 1));
						ecgListTemp.add(0, ecgdataallList.get(i - 2));
						ecgListTemp.add(0, ecgdataallList.get(i - 3));
						ecgListTemp.add(0, ecgdataallList.get(i - 4));
						// 发送过后 刷新后一波

						final int[] wave_Show = listToEcgAlg2();
						Message msg = new Message();
						msg.what = 2;
						msg.arg1 = j1;
						msg.obj = wave_Show;
						mhandler.sendMessage(msg);
						try {
							// Five samples per 20 ms pause give at most 250 samples per second,
							// and fewer when processing takes time.
							Thread.sleep(threadSleepTime);
						} catch (InterruptedException e) {
							finish();
						}
						// the loop's own position: the UI thread writes j1 too, from messages it may handle late
						if (i - 5 <= 4) {
							// 这个时候结束数据处理
							mhandler.sendEmptyMessage(3);
						}
					}
				}
			});

			mThread.start();
		}
	}

	private String getECGDataFromServer() {
		String url = "/ecg/ecgVedioDownload.action";
		String responseString = HttpUrlRequest.getInstance().ecgDataYSFromServer(this, ecgID,userIds,url);
		Log.e("sqs", "！！！ecg原始数据+:" + responseString);
		if (responseString != null) {

			try {
				String uncompress = ZipUtil.uncompress(responseString);
				Log.e("sqs", "！！！ecg解压后+:" + uncompress);
				return uncompress;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

		} else {
			return null;
		}

	}

	private void initView() {
		mDemoView = (DemoView) findViewById(R.id.ecgall_playview);
		tv_date = (TextView) findViewById(R.id.tv_ecg_video_titledate);
		tv_data = (TextView) findViewById(R.id.tv_ecg_video_up_data);
		tv_title = (TextView) findViewById(R.id.tv_childenmainhead_title);
		tv_title.setText(getResources().getString(R.string.mainchilden_ecgtitle));
		iv_back = (ImageView) findViewById(R.id.iv_childenmainhead_back);
		iv_back.setOnClickListener(this);
		findViewById(R.id.detail_info_tv).setOnClickListener(this);
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled on
	 * the UI thread, where views may be changed.
	 */
	private Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				j1 = msg.arg1;
				int[] wave_Show2 = (int[]) msg.obj;
				if (wave_Show2 != null) {
					for (int i = 0; i < wave_Show2.length; i++) {
						// Inserting at the front in both branches leaves fiveList newest first,
						// with each block's last value ahead of its first. The list keeps every
						// processed sample and only grows.
						if (fiveList.size() == 0) {
							fiveList.add((float) wave_Show2[i]);
						} else {
							fiveList.add(0, (float) wave_Show2[i]);
						}
					}
				}
				mDemoView.setData(fiveList, 600);

				break;
			case 3:// 具体的停止说明
				UIToastUtil.setToast(EcgListVideoRecActivity.this, getResources().getString(R.string.ecg_movie_close));
				finish();
				break;
			case GETDATAFROMSERVER:
				String responseString = (String) msg.obj;
				showUI(responseString);
				break;
			case NOINTERNETCONN:
				UIToastUtil.setToast(EcgListVideoRecActivity.this, getResources().getString(R.string.text_toast_loginnocnn));
				break;
			}

		}

	};

	private String getECGDataFromStorage(String time) {
		// Reads from the external storage root plus /ECGData/a, the record's time and .txt.
		File file = new File(Environment.getExternalStorageDirectory() + "/ECGData/a" + time + ".txt");
		if (file.exists()) {
			// 文件存在读取操作
			Log.i("文件存在开始读", "");
			StringBuffer buff = new StringBuffer();
			try {
				BufferedReader read = new BufferedReader(new FileReader(file));
				String readLine = null;
				// readLine drops line breaks and the lines are joined with nothing between them,
				// so values are separated only by the commas in the text.
				while ((readLine = read.readLine()) != null) {
					buff.append(readLine);
				}
				Log.i("sbsbsbsb", buff.toString() + "");
				read.close();
				return buff.toString();
			} catch (Exception e) {
				e.printStackTrace();
				// Any read error returns null, which sends onCreate on to the server download.
				return null;
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_childenmainhead_back:
			exit_thread = true;
			finish();
			break;
		case R.id.detail_info_tv:
			Intent intent = new Intent(this, Hlep_MyReport_Activity.class);
			intent.putExtra("help_flag", 2);
			startActivity(intent);
			break;
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Any key press, not only back, stops the worker at its next pass; the activity stays open
		// unless the key also closes it.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			exit_thread = true;
		}
		return super.dispatchKeyEvent(event);
	}

	private ArrayList<Float> fiveList = new ArrayList<Float>();
	private long threadSleepTime = 20;
	// 算法处理有关的东西
	private Data_Process data_process;
	/**
	 * Static, so the block counter passed to Wave_Show keeps counting across instances of this
	 * activity within the process.
	 */
	private static int time_ecgAlg;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mThread != null) {
			// The worker sees the flag only at the top of its next pass, so one more block may
			// still be posted.
			exit_thread = true;
			Log.d("sqs", "ecgVideo线程成功终止！！！");
		} else {
			Log.d("sqs", "ecgVideo线程为空！！！！");
		}
	}

	/**
	 * Truncates the five newest samples to int (12.9 becomes 12, -3.7 becomes -3) and runs them
	 * through filters, Hpass_Filter and Wave_Show, each with length 5. It prepends the result to
	 * ecgdataallList2 and returns it; with no samples yet it returns null, which mhandler skips.
	 */
	private int[] listToEcgAlg2() {
		int[] list_buf_temp = new int[5];
		if (ecgListTemp != null && ecgListTemp.size() != 0) {
			int[] hpass_Filter1;
			time_ecgAlg++;
			Log.d("sqs", "time ==== " + time_ecgAlg);
			for (int i = 0; i < 5; i++) {
				float number = ecgListTemp.get(i);
				int value_ecg = (int) number;
				list_buf_temp[i] = value_ecg;
			}
			int[] filters2 = data_process.filters(5, list_buf_temp);
			int[] hpass_Filter = data_process.Hpass_Filter(5, filters2);
			Log.d("sqs", "hpass_Filter" + hpass_Filter[2]);
			// 数据求精
			int[] RefineZero = hpass_Filter; // 时间短没坐
			hpass_Filter1 = RefineZero;

			int[] wave_Show = data_process.Wave_Show(5, hpass_Filter1,
					time_ecgAlg);
			Log.d("sqs", "wave_Show" + wave_Show[2]);
			for (int i = 0; i < 5; i++) {
				float item = wave_Show[i];
				ecgdataallList2.add(0, item);
			}
			return wave_Show;
		}
		return null;
	}
}
