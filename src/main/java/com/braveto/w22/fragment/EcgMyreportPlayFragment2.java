/*
 * Fetches one stored ECG recording from the server, parses its comma-separated samples and plays
 * them back as an animated trace, while also preparing a filtered copy for PDF export.
 * onViewCreated fills the date and status header and starts a background request, whose response
 * reaches the main-thread handler and then showUI. showUI starts two worker threads that feed
 * five-sample chunks through separate Data_Process instances: one paces chunks to the DemoView
 * through handler messages, the other fills ecgdataallList2 for the PDF. The PDF view, download
 * and share controls work from ecgdataallList2 and the timestamp-named destinationFile, either
 * generating the PDF locally or downloading ecgPdf with PRDownloader. The drawing helpers at the
 * end render ecgdataallList2 onto a Canvas as rows over a red grid.
 */
package com.braveto.w22.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.EcgPdfVwAct2;
import com.braveto.w22.activity.NewReportActivity;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.RetroJson;
import com.braveto.w22.net.RetrofitObject;
import com.braveto.w22.utils.ECGPDFHelper;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.RestHelper;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;
import com.braveto.w22.utils.ZipUtil;
import com.braveto.w22.utils.ecgAlgorithm.Data_Process;
import com.braveto.w22.view.DemoView;
import com.braveto.w22.view.EcgPdfView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import retrofit2.Retrofit;

public class EcgMyreportPlayFragment2 extends Fragment {
    /**
     * Message codes handled by mhandler; codes 2, 3, 6 and 7 are used as plain literals alongside
     * these.
     */
    private static final int GETDATAFROMSERVER = 0x0004;
    private static final int NOINTERNETCONN = 0x0005;
    /**
     * Processor for the offline pass that fills ecgdataallList2, while data_process1 serves the
     * animated playback; each stream keeps its own instance so their chunks never pass through the
     * same object.
     */
    private Data_Process data_process;
    private Data_Process data_process1;
    /**
     * Last non-empty server response, kept so the replay button can run showUI again without a new
     * request.
     */
    private String ecgStr;
    private TextView health_report_txt;
    private int progressIndex = 0;                    //绘图的进行进度
    private ArrayList<Float> fiveList = new ArrayList<>();                            //用于接收数据用于绘图
    private DemoView demoView;
    private DemoView ecg2;
    ArrayList<Float> ecgdataallList = new ArrayList<>();                    //临时存放数据
    ArrayList<Float> ecgdataallList2 = new ArrayList<>();                    //临时存放数据
    ArrayList<Float> ecgdataallList3 = new ArrayList<>();
    /**
     * Playback buffer: each chunk is inserted at the front, so indexes 0–4 hold the chunk being
     * processed; cleared by resetEcgView.
     */
    ArrayList<Float> ecgListTemp = new ArrayList<>();
    /**
     * Pause between chunks in the playback thread; five samples every 20 ms paces the trace at
     * roughly 250 samples per second, less processing time.
     */
    private long threadSleepTime = 20;
    private TextView req_analysis;                // 分析报告按钮
    private AppCompatButton btnShare;
    private TextView tvStatus;
    private ImageView replay;
    private LinearLayout play_ll, pdf_ll;
    private ImageView pdfvw;
    private EcgPdfView pdf_vw;
    /**
     * Playback thread started by showUI; getECGDataFromServer uses a local variable of the same
     * name instead.
     */
    private Thread mThread;
    /**
     * Call counter passed to Wave_Show for playback chunks; time_ecgAlg2 is its counterpart for
     * the offline pass, and showUI resets both.
     */
    private int time_ecgAlg = 0;
    /**
     * Polled by the playback loop before each chunk; onDestroy sets it so the loop stops after its
     * current chunk.
     */
    private boolean exit_thread = false;
    private TextView tvMonth;
    private TextView tvDay;
    private TextView tvTime;
    private AppCompatButton btnUpload;
    private AppCompatButton btnDownload;
    TextView preview;
    /**
     * Timestamp-based PDF path built in updateUI; whether this file exists decides if the PDF is
     * reused, generated or downloaded.
     */
    File destinationFile = null;
    String measureData;
    long ecgId;
    long timeStamp;
    /**
     * Server URL of a ready-made PDF; when empty, the PDF is generated locally from
     * ecgdataallList2.
     */
    String ecgPdf;
    private LinearLayout dwldpdf_lay;
    private RetrofitObject retrofitObject;
    private ProgressDialog pDialog;
    TextView tvBack;
    /**
     * Patient line printed in the PDF, built in handler case 7 from userInfoFromSP.
     */
    private String userInfo = "";
    private UserInformationUtils.UserInfo userInfoFromSP;
    private Retrofit retrofit;
    private RelativeLayout ecg_pdf_share;
    private RetroJson retroJson;
    private Handler mainHandler;
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the fragment;
     * worker threads post here so view updates run on that thread.
     */
    private Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // Case 2 carries one processed five-sample chunk from the playback thread.
                    progressIndex = msg.arg1;
                    int[] data = (int[]) msg.obj;
                    if (data != null) {
                        for (int i = 0; i < data.length; i++) {
                            // Each sample goes to the front, so a chunk [a,b,c,d,e] ends as
                            // [e,d,c,b,a] ahead of older chunks; the first branch only covers the
                            // empty list, where front and end are the same.
                            if (fiveList.size() == 0) {
                                fiveList.add((float) data[i]);
                            } else
                                fiveList.add(0, (float) data[i]);
                        }
                    }

                    // Hands the growing newest-first list to the view after every chunk.
                    demoView.setData(fiveList, 600);

                    break;
                // Case 3 arrives when playback ends or is stopped; the isAdded check keeps a
                // detached fragment from touching its views.
                case 3:
                    if (isAdded()) {                                                // 基础检测完成弹出

                        int size1 = ecgdataallList3.size();
                        replay.setVisibility(View.VISIBLE);
                        int size = ecgdataallList2.size();
                        btnShare.setVisibility(View.VISIBLE);
                        preview.setVisibility(View.VISIBLE);

                    }
                    break;
                case GETDATAFROMSERVER:
                    // The response replaces ecgStr only when non-empty, but showUI still runs; an
                    // empty string parses to no samples, so both workers finish at once and only
                    // the end-of-playback controls appear.
                    String tempStr = (String) msg.obj;
                    if (tempStr != null && tempStr.length() > 0) {
                        ecgStr = tempStr;
                    }
                    showUI(tempStr);
                    break;

                case NOINTERNETCONN:
                    UIToastUtil.setToast(getActivity(), getResources().getString(R.string.text_toast_loginnocnn));
                    break;
                // Case 6 is sent when the playback sleep is interrupted.
                case 6:
                    UIToastUtil.setToast(getActivity(), "Exception in getting data from server");
                    break;
                // Case 7 arrives when the offline pass finishes; with no processed samples nothing
                // changes and the PDF controls stay hidden.
                case 7:
                    if (ecgdataallList2.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        // Each field is added only when non-null, and height and weight are
                        // followed directly by their unit value with no space.
                        String name = userInfoFromSP.getName();
                        if (name != null) {
                            sb.append("Name: " + userInfoFromSP.getName());
                            sb.append(" ");
                        }
                        if (userInfoFromSP.getGender() != null) {
                            sb.append("Sex: " + userInfoFromSP.getGender());
                            sb.append(" ");
                        }
                        if (userInfoFromSP.getHeight() != null) {
                            sb.append("Height: " + userInfoFromSP.getHeight());
                            sb.append("");
                            sb.append(userInfoFromSP.getUmHeight());
                            sb.append(" ");
                        }
                        if (userInfoFromSP.getWeight() != null) {
                            sb.append("Weight: " + userInfoFromSP.getWeight());
                            sb.append("");
                            sb.append(userInfoFromSP.getUmWeight());
                            sb.append(" ");
                        }

                        userInfo = sb.toString();
                        // The offline pass inserts each chunk at the front, so the list holds
                        // later chunks first; reversing puts the earliest chunk first before the
                        // PDF code reads it.
                        Collections.reverse(ecgdataallList2);
                        dwldpdf_lay.setVisibility(View.VISIBLE);
                        preview.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * The caller must supply an arguments Bundle; measureData must be present because updateUI
     * calls equals on it, while missing longs read as 0.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfoFromSP = UserInformationUtils.getUserInfoFromSP(getActivity());
        Bundle bundle = this.getArguments();
        measureData = bundle.getString("measureData");
        ecgId = bundle.getLong("ecgId");
        timeStamp = bundle.getLong("timeStamp");
        ecgPdf = bundle.getString("ecgPdf");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root gets no parent layout params here.
        View view = inflater.inflate(R.layout.report_ecg_list_item, null, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // updateUI runs first so the header and destinationFile exist before any handler message
        // from the request can arrive.
        updateUI();
        getECGDataFromServer();
    }

    /**
     * Fills the date, time and status header from timeStamp and prepares the storage folder and
     * PDF path.
     */
    private void updateUI() {

        Calendar instance = Calendar.getInstance();
        // timeStamp is in seconds; multiplying by 1000 gives the milliseconds Calendar expects,
        // and as a long the product does not overflow for realistic times.
        instance.setTimeInMillis(timeStamp * 1000);

        tvDay.setText(Integer.toString(instance.get(Calendar.DAY_OF_MONTH)));
        int mMonth = instance.get(Calendar.MONTH);
        String month = getMonthFromCalendar(mMonth);
        tvMonth.setText(month);
        // Uses the device's default time zone and the 24-hour field.
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        tvTime.setText(sdfTime.format(instance.getTime()));
        // Stored globally for the PDF header; "hh" here is the 12-hour field, unlike the on-screen
        // "HH".
        GlobalData.pdfDate = "Gain:10mm/mV Walking speed:25mm/s Date: " + DateFormat.format("yyyy-MM-dd hh:mm:ss", instance.getTime()).toString();
        // Any value other than exactly "Normal", case-sensitive, shows ABNORMAL.
        if (measureData.equals("Normal")) {
            tvStatus.setText("NORMAL");
            tvStatus.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
            tvStatus.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ecg_selector_white));
        } else {
            tvStatus.setText("ABNORMAL");
            tvStatus.setTextColor(Color.WHITE);
            tvStatus.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ecg_selector_orange));
        }

        // Creates the helo folder on external storage, with any parent folders, when it is absent.
        File documentsDirPath = new File(Environment.getExternalStorageDirectory() + File.separator + "helo");
        if (!documentsDirPath.exists()) {
            documentsDirPath.mkdirs();
        }

        // The file name carries the measurement time to the second, so the same recording always
        // maps to the same path and a second request finds the existing file.
        SimpleDateFormat sdfPdfTime = new SimpleDateFormat("ddMMyyyyHHmmss");

        // Create a new file
        destinationFile = new File(documentsDirPath.getAbsolutePath() + File.separator + "ecggraph" + sdfPdfTime.format(instance.getTime()) + ".pdf");

    }

    /**
     * Maps Calendar's zero-based month (0 is January, 11 is December) to a localized name; any
     * other value yields an empty string.
     */
    private String getMonthFromCalendar(int mMonth) {
        switch (mMonth) {
            case 0:
                return getString(R.string.jan);
            case 1:
                return getString(R.string.feb);
            case 2:
                return getString(R.string.mar);
            case 3:
                return getString(R.string.apr);
            case 4:
                return getString(R.string.may);
            case 5:
                return getString(R.string.jun);
            case 6:
                return getString(R.string.jul);
            case 7:
                return getString(R.string.aug);
            case 8:
                return getString(R.string.sep);
            case 9:
                return getString(R.string.oct);
            case 10:
                return getString(R.string.nov);
            case 11:
                return getString(R.string.dec);
            default:
                return "";

        }
    }

    /**
     * Looks up views, wires click handlers and hides the controls that only make sense once data
     * has been processed.
     */
    private void initView(View view) {
        data_process = new Data_Process();
        data_process1 = new Data_Process();
        play_ll = (LinearLayout) view.findViewById(R.id.play_ll);
        pdf_ll = (LinearLayout) view.findViewById(R.id.pdf_ll);
        ecg_pdf_share = (RelativeLayout) view.findViewById(R.id.ecg_pdf_share);
        health_report_txt = (TextView) view.findViewById(R.id.health_report_txt);
        play_ll.setVisibility(View.VISIBLE);
        pdf_ll.setVisibility(View.GONE);
        pdf_vw = (EcgPdfView) view.findViewById(R.id.pdf_vw);
        dwldpdf_lay = (LinearLayout) view.findViewById(R.id.dwldpdf_lay);
        pdfvw = (ImageView) view.findViewById(R.id.pdfvw);
        pdfvw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview requires the offline pass to have produced samples; otherwise a toast is
                // shown.
                if (ecgdataallList2.size() > 0) {
                    showPdfView();
                } else
                    UIToastUtil.setMRLongToast(getActivity(), getString(R.string.pdf_no_data));
            }
        });
        demoView = (DemoView) view.findViewById(R.id.demoEcg);
        demoView.setReportEcg(true);
        req_analysis = (TextView) view.findViewById(R.id.req_analysis);
        btnShare = (AppCompatButton) view.findViewById(R.id.btnshare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePDF();
            }
        });
        tvBack = (TextView) view.findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first leaves the inline PDF panel if it is shown; only from the playback
                // panel does it go to the host activity, which must implement EcgReportNavigator
                // or the cast throws.
                if (pdf_ll.getVisibility() == View.VISIBLE) {
                    pdf_ll.setVisibility(View.GONE);
                    play_ll.setVisibility(View.VISIBLE);
                    tvBack.setText(getString(R.string.back_to_list));

                } else
                    ((EcgReportNavigator) getActivity()).onEcgBack();

            }
        });
        replay = (ImageView) view.findViewById(R.id.ivPlay);
        replay.setVisibility(View.INVISIBLE);
        replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replay clears the displayed trace and reruns showUI on the cached response; if
                // ecgStr is still null, showUI does nothing.
                resetEcgView();
                showUI(ecgStr);
                replay.setVisibility(View.INVISIBLE);
            }
        });

        tvStatus = (TextView) view.findViewById(R.id.tvStatus);

        tvDay = (TextView) view.findViewById(R.id.tvDay);
        tvMonth = (TextView) view.findViewById(R.id.tvMonth);
        tvTime = (TextView) view.findViewById(R.id.tvTime);
        btnUpload = (AppCompatButton) view.findViewById(R.id.btnUpload);
        btnDownload = (AppCompatButton) view.findViewById(R.id.btnDownload);
        preview = (TextView) view.findViewById(R.id.preview);


        dwldpdf_lay.setVisibility(View.INVISIBLE);
        btnShare.setVisibility(View.INVISIBLE);
        preview.setVisibility(View.INVISIBLE);

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // PRDownloader must be initialized before downloadPdf starts a request.
        PRDownloader.initialize(getContext());
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download requires processed samples even when the PDF itself comes from the
                // server.
                if (ecgdataallList2.size() > 0)
                    savePDF();
                else
                    UIToastUtil.setMRLongToast(getActivity(), getString(R.string.pdf_no_data));
            }
        });


    }

    /**
     * Publishes the processed samples and patient line through GlobalData, then opens the existing
     * PDF, or creates or fetches it first through savePdfToFile.
     */
    private void showPdfView() {
        GlobalData.ecgList = ecgdataallList2;
        GlobalData.userInfo = userInfo;
        if (!destinationFile.exists())
            savePdfToFile();
        else {
            Intent in = new Intent(getActivity(), EcgPdfVwAct2.class);
            in.putExtra("path", destinationFile.getAbsolutePath());
            startActivity(in);
        }
    }

    /**
     * The host activity must be a NewReportActivity; it receives the ecg_pdf_share layout to share
     * as a picture.
     */
    private void sharePDF() {
        ((NewReportActivity) getActivity()).sharePicture(ecg_pdf_share, getActivity());
    }

    /**
     * Fetches the recording off the main thread and hands the response to mhandler as
     * GETDATAFROMSERVER.
     */
    private void getECGDataFromServer() {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String responseStr = "";
                // Both sides of this comparison are the same literal, so the PHP request branch
                // runs.
                if ("php".equals("php")) {
                    HashMap<String, String> postData = new HashMap<>();
                    postData.put("userId", Integer.toString(GlobalData.USER_ID));
                    postData.put("ecgId", Long.toString(ecgId));
                    // Posts the user id and recording id with the helper's standard headers.
                    responseStr = RestHelper.getInstance().postCallWithHeader(getActivity(), HttpUtil.getPHPUrlWithAction(""), postData, RestHelper.getInstance().getHeaders());
                    // Strips every "null" substring from the raw response, so "12,null,15" becomes
                    // "12,,15" and the empty field is skipped during parsing.
                    responseStr = responseStr.replace("null", "");
                } else
                    responseStr = HttpUrlRequest.getInstance().ecgDataYSFromServer(getActivity(), Long.toString(ecgId), Integer.toString(GlobalData.USER_ID), "/ecg/ecgVedioDownload.action");

                // The same constant comparison again, so the raw response goes to mhandler as is,
                // without decompression.
                if ("php".equals("php")) {
                    Message msg = new Message();
                    msg.what = GETDATAFROMSERVER;
                    msg.obj = responseStr;
                    mhandler.sendMessage(msg);
                } else if ("php".equals("jav")) {
                    if (responseStr != null) {
                        try {
                            String tempStr = ZipUtil.uncompress(responseStr);
                            Message msg = new Message();
                            msg.what = GETDATAFROMSERVER;
                            msg.obj = tempStr;
                            mhandler.sendMessage(msg);
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            mhandler.sendEmptyMessage(6);
                        }
                    } else
                        mhandler.sendEmptyMessage(6);
                }
            }
        });
        mThread.start();
    }

    /**
     * Parses a comma-separated sample string and restarts both processing workers on it; null
     * input leaves everything untouched.
     */
    private void showUI(String tempStr) {

        if (tempStr != null) {
            // Hides the end-of-run controls again so a replay keeps them hidden until messages 3
            // and 7 show them.
            replay.setVisibility(View.INVISIBLE);
            btnShare.setVisibility(View.INVISIBLE);
            dwldpdf_lay.setVisibility(View.INVISIBLE);
            ecgdataallList.clear();
            String[] ecgStrAgain = tempStr.split(",");
            for (int i = 0; i < ecgStrAgain.length; i++) {
                // Empty fields and literal "null" are skipped, leftover "null" fragments are
                // stripped, and any token that still fails Float.parseFloat is logged and dropped,
                // so "1.5,abc,2" yields 1.5 and 2.
                if (!"null".equals(ecgStrAgain[i]) && !"".equals(ecgStrAgain[i])) {
                    ecgStrAgain[i] = ecgStrAgain[i].replace("null", "");
                    try {
                        float f = Float.parseFloat(ecgStrAgain[i]);
                        ecgdataallList.add(f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // After reversal the first parsed sample sits at the last index; both workers walk
            // from the end down, so they consume samples in received order.
            Collections.reverse(ecgdataallList);
            ecgdataallList2.clear();
            // Counters and processors start fresh so a replay processes the data the same way as
            // the first run.
            time_ecgAlg = 0;
            time_ecgAlg2 = 0;
            data_process = new Data_Process();
            data_process1 = new Data_Process();

            if (ecgdataallList2.size() == 0) {
                // Offline worker: filters every full chunk into ecgdataallList2, then signals case
                // 7.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Float> temp = new ArrayList<>();
                        // Walks down in steps of five while a full chunk remains; with 12 samples
                        // j takes 11 and 6, and the samples at indexes 1 and 0, the last two
                        // received, are not processed.
                        for (int j = ecgdataallList.size() - 1; j >= 4; j -= 5) {
                            // temp is never cleared, but each chunk is inserted at the front, so
                            // listToEcgAlg3 reads exactly this chunk from indexes 0–4.
                            temp.add(0, ecgdataallList.get(j));
                            temp.add(0, ecgdataallList.get(j - 1));
                            temp.add(0, ecgdataallList.get(j - 2));
                            temp.add(0, ecgdataallList.get(j - 3));
                            temp.add(0, ecgdataallList.get(j - 4));
                            listToEcgAlg3(temp);
                        }
                        mhandler.sendEmptyMessage(7);
                        Log.v("ecg_data", Arrays.toString(ecgdataallList.toArray()));
                        Log.v("ecg_data", Arrays.toString(ecgdataallList2.toArray()));
                    }
                }).start();
            }
            // Playback worker: sends each processed chunk as message 2, sleeping between chunks,
            // then sends message 3.
            mThread = (new Thread(new Runnable() {
                @Override
                public void run() {
                    // Cleared when each run starts; only onDestroy sets it again.
                    exit_thread = false;
                    for (int i = ecgdataallList.size() - 1; i >= 4; i -= 5) {
                        if (exit_thread == true)
                            break;
                        // progressIndex records the index just below the current chunk; with 20
                        // samples the first chunk covers 19 to 15 and reports 14.
                        int j1 = i - 5;
                        progressIndex = j1;
                        Log.i("sqs", "j1 = " + j1);
                        ecgListTemp.add(0, ecgdataallList.get(i));
                        ecgListTemp.add(0, ecgdataallList.get(i - 1));
                        ecgListTemp.add(0, ecgdataallList.get(i - 2));
                        ecgListTemp.add(0, ecgdataallList.get(i - 3));
                        ecgListTemp.add(0, ecgdataallList.get(i - 4));
                        // Filtered chunk, or null when ecgListTemp is empty; case 2 checks for
                        // null.
                        int[] ecgDataTemp1 = listToEcgAlg2();
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = progressIndex;
                        msg.obj = ecgDataTemp1;
                        mhandler.sendMessage(msg);
                        try {
                            Thread.sleep(threadSleepTime);
                        } catch (InterruptedException e) {
                            // An interrupt does not end the loop; it only sends message 6 and
                            // continues with the next chunk.
                            mhandler.sendEmptyMessage(6);
                        }
                    }

                    // Sent whether the loop finished or was stopped through exit_thread.
                    mhandler.sendEmptyMessage(3);

                    Log.v("ecg_data", "" + Arrays.toString(ecgdataallList.toArray()));
                    Log.v("ecg_data", "fiveList" + Arrays.toString(fiveList.toArray()));
                }
            }));
            mThread.start();
        }
    }

    /**
     * Runs the newest five playback samples through filters, Hpass_Filter and Wave_Show of
     * data_process1; time_ecgAlg is incremented first, so the first chunk is call 1.
     */
    private int[] listToEcgAlg2() {
        int[] temp1 = new int[5];
        int[] ecgdataTemp = null;
        if (ecgListTemp != null && ecgListTemp.size() != 0) {
            time_ecgAlg++;
            Log.d("sqs", "time ==== " + time_ecgAlg);

            for (int i = 0; i < 5; i++) {
                // Casting truncates toward zero, so 12.7 becomes 12 and -3.9 becomes -3.
                temp1[i] = (int) ecgListTemp.get(i).floatValue();
            }

            int[] filters_data = data_process1.filters(5, temp1);

            int[] Hpass_data = data_process1.Hpass_Filter(5, filters_data);

            Log.d("sqs", "hpass_Filter" + Hpass_data[2]);
            ecgdataTemp = data_process1.Wave_Show(5, Hpass_data, time_ecgAlg);

            Log.d("sqs", "wave_Show" + ecgdataTemp[2]);
            Log.i("存入ecg数据时完成-----", "");
        }
        return ecgdataTemp;
    }

    /**
     * Call counter for the offline pass, reset in showUI.
     */
    int time_ecgAlg2 = 0;

    /**
     * Same three-stage pipeline on the offline processor, but the five outputs are inserted at the
     * front of ecgdataallList2, so outputs [a,b,c,d,e] leave the list starting e,d,c,b,a.
     */
    private void listToEcgAlg3(ArrayList<Float> floats) {
        int[] temp1 = new int[5];

        if (floats != null && floats.size() != 0) {
            time_ecgAlg2++;
            Log.d("sqs", "time ==== " + time_ecgAlg2);
            int[] ecgdataTemp;
            for (int i = 0; i < 5; i++) {
                temp1[i] = (int) floats.get(i).floatValue();
            }

            int[] filters_data = data_process.filters(5, temp1);

            int[] Hpass_data = data_process.Hpass_Filter(5, filters_data);

            Log.d("sqs", "hpass_Filter" + Hpass_data[2]);
            ecgdataTemp = data_process.Wave_Show(5, Hpass_data, time_ecgAlg2);

            Log.d("sqs", "wave_Show" + ecgdataTemp[2]);
            for (int i = 0; i < 5; i++) {
                ecgdataallList2.add(0, (float) ecgdataTemp[i]);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only stops the playback loop; the offline worker and the network thread run to
        // completion and still post to mhandler.
        exit_thread = true;
    }

    /**
     * Clears the display buffer, the parsed samples and the playback buffer, then pushes the empty
     * list to the view so the trace disappears; ecgdataallList2 is left for showUI to clear.
     */
    public void resetEcgView() {
        fiveList.clear();
        ecgdataallList.clear();
        ecgListTemp.clear();
        demoView.setData(fiveList, 600);
    }


    /**
     * @return String pdf图片路径
     */
    public String getFilePath() {
        File file = null;

        String imagePath = null;

        // Returns the sdcard0 path when the state is null and the file exists under the data
        // directory, the sdcard1 path when it exists under external storage, and the sdcard0 path
        // otherwise; each result is a fixed string, not the checked file's path.
        if (Environment.getExternalStorageState() == null) {
            file = new File(Environment.getDataDirectory() + "/heka+/upload/PDFView.pdf");

            if (file.exists()) {
                imagePath = "/storage/sdcard0/heka+/upload/PDFView.pdf";
                return imagePath;
            }
        } else if (Environment.getExternalStorageState() != null) {
            Environment.getExternalStorageDirectory().getAbsolutePath();
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/heka+/upload/PDFView.pdf");
            if (file.exists()) {
                imagePath = "/storage/sdcard1/heka+/upload/PDFView.pdf";
                return imagePath;
            }

        }

        imagePath = "/storage/sdcard0/heka+/upload/PDFView.pdf";
        return imagePath;
    }

    /**
     * Id of the latest PRDownloader request, set by downloadPdf.
     */
    int downloadId;
    /**
     * Returns true when the PDF already exists or was generated locally, and false when generation
     * fails or when a server download was started, whose outcome the download listener reports
     * later.
     */
    private boolean savePDF() {

        if (destinationFile.exists()) {
            UIToastUtil.setMRLongToast(getActivity(), getString(R.string.pdf_dwlded_location).replace("###", destinationFile.getName()));
            return true;
        }
        if (TextUtils.isEmpty(ecgPdf)) {
            // Generates from ecgdataallList2 in its reversed, earliest-first order.
            if (ECGPDFHelper.createPdf(timeStamp, userInfo, destinationFile, ecgdataallList2.toArray(new Float[]{}))) {
                UIToastUtil.setMRLongToast(getActivity(), getString(R.string.pdf_dwlded).replace("###", destinationFile.getName()));
                return true;
            }
        } else {
            downloadPdf(ecgPdf,destinationFile,false);
        }
        return false;
    }

    /**
     * Called by showPdfView when no file exists: generates the PDF locally and opens the viewer,
     * or downloads ecgPdf with pdfView true so the viewer opens on completion.
     */
    private void savePdfToFile() {
        if (TextUtils.isEmpty(ecgPdf)) {
            ECGPDFHelper.createPdf(timeStamp, userInfo, destinationFile, ecgdataallList2.toArray(new Float[]{}));
            Intent in = new Intent(getActivity(), EcgPdfVwAct2.class);
            in.putExtra("path", destinationFile.getAbsolutePath());
            startActivity(in);
        } else {
          downloadPdf(ecgPdf,destinationFile,true);
        }
    }

    /**
     * Saves url into destinationFile's folder under its name; pdfView chooses between a toast and
     * opening the viewer on completion, and only the completion and error listeners act.
     */
    public void downloadPdf(String url,final File destinationFile,final boolean pdfView) {
         downloadId= PRDownloader.download(url, destinationFile.getParent(), destinationFile.getName())
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {

                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {

                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {

                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        if (!pdfView)
                            UIToastUtil.setMRLongToast(getActivity(), getString(R.string.pdf_dwlded).replace("###", destinationFile.getName()));
                        else {
                            Intent in = new Intent(getActivity(), EcgPdfVwAct2.class);
                            in.putExtra("path", destinationFile.getAbsolutePath());
                            startActivity(in);
                        }
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // Every failure shows the same toast; no retry is made.
                        UIToastUtil.setMRLongToast(getActivity(), "There is some error while downloading pdf, try again.");
                    }
                });
    }

    /**
     * Fetches two neighbouring samples of ecgdataallList2, at index-1 and index, clamped to
     * 0..1400 as the endpoints of one line segment; a sample that fails every comparison, as NaN
     * does, keeps the constructor value.
     */
    private class GetPoint {
        private float data1;
        private float data2;
        private int index;

        public GetPoint(float data1, float data2, int index) {
            this.data1 = data1;
            this.data2 = data2;
            this.index = index;
        }

        public float getData1() {
            return data1;
        }

        public float getData2() {
            return data2;
        }

        public GetPoint invoke() {
            // For example 1500 becomes 1400, -20 becomes 0 and 700 stays 700; index must be at
            // least 1.
            if (ecgdataallList2.get(this.index - 1) > 1400)
                data1 = 1400;
            else if (ecgdataallList2.get(this.index - 1) == 1400)
                data1 = 1400;
            else if (ecgdataallList2.get(this.index - 1) < 0)
                data1 = 0;
            else if (ecgdataallList2.get(this.index - 1) == 0)
                data1 = 0;
            else if (ecgdataallList2.get(this.index - 1) > 0 && ecgdataallList2.get(this.index - 1) < 1400)
                data1 = ecgdataallList2.get(this.index - 1);

            if (ecgdataallList2.get(this.index) > 1400)
                data2 = 1400;
            else if (ecgdataallList2.get(this.index) == 1400)
                data2 = 1400;
            else if (ecgdataallList2.get(this.index) < 0)
                data2 = 0;
            else if (ecgdataallList2.get(this.index) == 0)
                data2 = 0;
            else if (ecgdataallList2.get(this.index) > 0 && ecgdataallList2.get(this.index) < 1400)
                data2 = ecgdataallList2.get(this.index);
            return this;
        }
    }

    /**
     * Base vertical offset; plotGraph starts its first row at one more than this.
     */
    int TOP_MARGIN = 300;

    /**
     * Draws ecgdataallList2 as rows of up to 1400 samples, each neighbouring pair becoming one
     * segment, and records the largest y values in maxY1 and maxY2 for the grid and footer
     * helpers.
     */
    private void plotGraph(Canvas canvas, Paint paint, int screen_width, int screen_height) {
        int ECG_ARRAY_MAX_SIZE_BY_COL = 1400;
        float points_left_boundary;
        float points_right_boundary;
        float y1;
        float y2;
        float data_1 = 0;
        float data_2 = 0;
        int temp;
        // x positions use screen_width_1 (height / 600) and y values use screen_height_1 (width /
        // 1400); on a 1400-wide, 600-high canvas both are 1.0.
        float screen_height_1 = (float) screen_width / ECG_ARRAY_MAX_SIZE_BY_COL;
        float screen_width_1 = (float) screen_height / 600;
        Paint mPaint = new Paint();
        mPaint.setColor(0xff000000);
        mPaint.setStrokeWidth(3);
        int delta_index = 1;
        int auxDrawWidth;
        int mode;
        // each row is drawn below the previous one, starting just under TOP_MARGIN
        int topMargin = TOP_MARGIN + 1;
        // With fewer than two samples only a zero-length line is drawn.
        if (ecgdataallList2 == null || ecgdataallList2.size() <= 1) {
            canvas.drawLine(0, 0, 0, 0, mPaint);

        } else {
            // Only lists of at least 1400 samples reach the drawing loops; shorter lists leave the
            // canvas blank.
            if (ecgdataallList2.size() >= ECG_ARRAY_MAX_SIZE_BY_COL) {
                // Row count is size / 1400 plus one when a remainder exists: 3000 samples give 2
                // full rows plus mode 1, so 3 rows.
                mode = (ecgdataallList2.size() % ECG_ARRAY_MAX_SIZE_BY_COL) != 0 ? 1 : 0;
                auxDrawWidth = ECG_ARRAY_MAX_SIZE_BY_COL;
                for (int i = 0; i < (ecgdataallList2.size() / ECG_ARRAY_MAX_SIZE_BY_COL) + mode; i++) {
                    if (i < ecgdataallList2.size() / ECG_ARRAY_MAX_SIZE_BY_COL + mode - 1) {
                        // Full rows: row 0 draws j from 1 to 1399, then delta_index and
                        // auxDrawWidth advance by 1399 and 1400, so row 1 draws 1400 to 2799.
                        for (int j = delta_index; j < auxDrawWidth; j++) {
                            // The x slot is j modulo 1400, with slot 0 moved to 1, so each row
                            // restarts at the left edge.
                            temp = (j % ECG_ARRAY_MAX_SIZE_BY_COL == 0 ? 1 : j % ECG_ARRAY_MAX_SIZE_BY_COL);
                            points_left_boundary = (float) screen_width_1 * temp;
                            points_right_boundary = (float) screen_width_1 * (temp + 1);

                            GetPoint getPoint = new GetPoint(data_1, data_2, j).invoke();
                            data_1 = getPoint.getData1();
                            data_2 = getPoint.getData2();

                            // With width 1400, sample 700 and topMargin 301 this gives (1400 - 700
                            // + 301) / 14 = 71.5; larger samples plot higher.
                            y1 = ((screen_width - data_1 * screen_height_1 + topMargin  )) / 14;
                            y2 = ((screen_width - data_2 * screen_height_1 + topMargin  )) / 14;
                            if (this.maxY1 < y1) {
                                maxY1 = y1;
                            }
                            if (this.maxY2 < y2) {
                                maxY2 = y2;
                            }
                            canvas.drawLine(points_left_boundary, y1, points_right_boundary, y2, mPaint);
                        }
                    } else if (i == (ecgdataallList2.size() / ECG_ARRAY_MAX_SIZE_BY_COL + mode) - 1) {
                        // The last row starts at the last multiple of 1400, so with 3000 samples
                        // it draws 2800 to 2999.
                        for (int j = (ecgdataallList2.size() / ECG_ARRAY_MAX_SIZE_BY_COL) * ECG_ARRAY_MAX_SIZE_BY_COL; j < ecgdataallList2.size(); j++) {

                            GetPoint getPoint = new GetPoint(data_1, data_2, j).invoke();
                            data_1 = getPoint.getData1();
                            data_2 = getPoint.getData2();
                            temp = (j % ECG_ARRAY_MAX_SIZE_BY_COL == 0 ? 1 : j % ECG_ARRAY_MAX_SIZE_BY_COL);

                            points_left_boundary = (float) (screen_width_1 * temp);
                            points_right_boundary = (float) (screen_width_1 * (temp + 1));
                            y1 = ((screen_width - data_1 * screen_height_1 + topMargin  )) / 14;
                            y2 = ((screen_width - data_2 * screen_height_1 + topMargin  )) / 14;
                            if (this.maxY1 < y1) {
                                maxY1 = y1;
                            }
                            if (this.maxY2 < y2) {
                                maxY2 = y2;
                            }
                            canvas.drawLine(points_left_boundary, y1, points_right_boundary, y2, mPaint);
                        }

                    }
                    auxDrawWidth += ECG_ARRAY_MAX_SIZE_BY_COL;
                    delta_index += (ECG_ARRAY_MAX_SIZE_BY_COL - 1);
                    // Each row is shifted by 3200 before the division by 14, about 228.6 pixels
                    // lower on the canvas.
                    topMargin += 3200;
                }
            }
        }

    }

    /**
     * Draws a 25-pixel grid from y = 100 down to 125 below maxY1, so with maxY1 = 300 horizontal
     * lines fall at 100, 125, ..., 425; it relies on plotGraph having set maxY1 first.
     */
    private void drawredlines(Canvas canvas, int scr_height, int scr_width) {                                      //画网格
        Paint p = new Paint();
        p.setColor(Color.RED);
        p.setStrokeWidth(1);
        p.setStyle(Paint.Style.STROKE);
        int endLine = (int) maxY1 + 125;
        for (int i = 100; i <= endLine; i += 25) {
            canvas.drawLine(0, i, scr_width, i, p);
        }
        for (int i = 0; i < scr_width; i += 25) {
            canvas.drawLine(i, 100, i, endLine, p);
        }
    }

    /**
     * Largest y values reached by plotGraph; the grid and footer text are placed relative to
     * maxY1.
     */
    float maxX1 = 0, maxY1 = 0, maxX2 = 0, maxY2 = 0;

    /**
     * Right-aligns text with a 150-pixel gap from the right edge, on a baseline 80 below maxY1.
     */
    private void drawBottomText(Canvas canvas, int scr_width, String text) {                                      //画截止时间文本
        int endLine = (int) maxY1 + 80;
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStrokeWidth(1.5f);
        p.setTextSize(45);
        Rect rect = new Rect();
        p.getTextBounds(text, 0, text.length(), rect);
        canvas.drawText(text, scr_width - rect.width() - 150, endLine, p);
    }

    /**
     * Centers text horizontally on a fixed baseline at y = 60 using its measured bounds;
     * 400-pixel-wide text on a 1400-wide canvas starts at x = 500.
     */
    private void drawTopText(Canvas canvas, int scr_width, String text) {
        int endLine = 60;
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStrokeWidth(1.5f);
        p.setTextSize(45);
        Rect rect = new Rect();
        p.getTextBounds(text, 0, text.length(), rect);
        canvas.drawText(text, scr_width / 2 - rect.width() / 2, endLine, p);
    }

    /**
     * Set once normalize has scaled ecgdataallList2; never cleared here.
     */
    boolean normalized = false;

    /**
     * Divides every processed sample by 1.2 in place, so 600 becomes 500; the flag makes later
     * calls return at once, so the scaling is applied at most once per fragment.
     */
    private void normalize() {
        if (normalized)
            return;
        normalized = true;
        int n = ecgdataallList2.size();
        for (int i = 0; i < n; i++) {
            ecgdataallList2.set(i, ecgdataallList2.get(i) / 1.2f);
        }
    }
}
