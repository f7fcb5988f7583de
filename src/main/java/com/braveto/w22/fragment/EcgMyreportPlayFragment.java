/*
 * Shows one stored ECG measurement. A worker thread fetches the compressed recording from the
 * server and decompresses it. The recording is then replayed on a DemoView in blocks of five
 * samples, each block passed through the Data_Process filters, with a sleep between blocks. A
 * second worker filters the whole recording once into ecgdataallList2, which feeds the EcgPdfView
 * preview and the PDF writers. Worker threads touch no views; they post numbered messages to
 * mhandler, which updates widgets. The usual order is fetch result (4), playback blocks (2),
 * playback end (3) and PDF data ready (7).
 */
package com.braveto.w22.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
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
import com.braveto.w22.activity.NewReportActivity;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.RetroJson;
import com.braveto.w22.net.RetrofitObject;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;
import com.braveto.w22.utils.ZipUtil;
import com.braveto.w22.utils.ecgAlgorithm.Data_Process;
import com.braveto.w22.view.DemoView;
import com.braveto.w22.view.EcgPdfView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import retrofit2.Retrofit;

/**
 * The fragment's arguments must carry "measureData", "ecgId" and "timeStamp". The host activity is
 * cast to EcgReportNavigator for the back action and to NewReportActivity for sharing, so it must
 * implement or extend both.
 */
public class EcgMyreportPlayFragment extends  Fragment{

    private DemoView demoView;
    private RetroJson retroJson;
    private ImageView replay;
    private Retrofit retrofit;
    private RetrofitObject retrofitObject;
    private Data_Process data_process;
    private UserInformationUtils.UserInfo userInfoFromSP;
    private Handler mainHandler;

    private TextView req_analysis, user_info_date, health_report_txt;
    /**
     * Message codes for mhandler. The handler also uses the literal codes 2 (playback block), 3
     * (playback finished), 6 (fetch or parse error) and 7 (PDF data filtered).
     */
    private static final int GETDATAFROMSERVER = 4;
    private static final int NOINTERNETCONN = 5;
    private LinearLayout dwldpdf_lay;
    private DemoView ecg2;
    private AppCompatButton btnUpload;
    private AppCompatButton btnDownload;
    private AppCompatButton btnShare;
    TextView tvBack;
    private LinearLayout pdf_ll;
    private LinearLayout play_ll;
    private RelativeLayout ecg_pdf_share;
    private ProgressDialog pDialog;

    private TextView tvStatus;
    private TextView tvDay;
    private TextView tvMonth;
    private TextView tvTime;
    /**
     * Server id of the measurement, sent as a string in the download request.
     */
    long ecgId;
    /**
     * Measurement time in seconds since the epoch; updateUI multiplies it by 1000 before handing
     * it to Calendar.
     */
    long timeStamp;
    String measureData;
    private ImageView pdfvw;
    EcgPdfView ecgPdfView;
    /**
     * Built in updateUI from the measurement time. Both PDF writers return early when this file
     * already exists, so each measurement time yields at most one file.
     */
    File destinationFile;
    /**
     * Posts delayed work on the thread that runs onCreateView.
     */
    Handler pdfHandler;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userInfoFromSP = UserInformationUtils.getUserInfoFromSP(getActivity());
        Bundle bundle = getArguments();
        // measureData must be non-null, because updateUI calls equals on it. Any value other than
        // exactly "Normal" is shown as abnormal.
        measureData = bundle.getString("measureData");
        ecgId = bundle.getLong("ecgId");
        timeStamp = bundle.getLong("timeStamp");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.report_ecg_list_item,null,false);
        // Created before initView so that the click handlers set up there can use it.
        pdfHandler = new Handler();
        initView(view);
        return view ;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // updateUI must run after initView has found the text views and before any PDF is written,
        // because it also sets destinationFile.
        updateUI();
        // Starts the fetch. Everything else, from playback to PDF readiness, follows from the
        // message this thread posts.
        getECGDataFromServer();
    }

    private void updateUI() {

        Calendar myCal = Calendar.getInstance();
        // Seconds to milliseconds. For example, 1500000000 becomes 1500000000000 ms, which
        // Calendar shows in the device time zone.
        myCal.setTimeInMillis(timeStamp * 1000);

        String dayOfMonth = Integer.toString(myCal.get(Calendar.DATE));
        tvDay.setText(dayOfMonth);

        String month = getMonthFromCalendar(myCal.get(Calendar.MONTH));
        tvMonth.setText(month);

        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        String time = sdfTime.format(myCal.getTime());
        tvTime.setText(time);
        // Reads as, for example, "<month> 5 At 09:30", using the localized month string.
        user_info_date.setText(month+" "+dayOfMonth+" "+"At "+time);


        if(measureData.equals("Normal")){
            tvStatus.setText("NORMAL");
            tvStatus.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
            // A normal result uses primary-colored text on the white selector; any other result
            // uses white text on the orange selector.
            tvStatus.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ecg_selector_white));

        }else{
            tvStatus.setText("ABNORMAL");
            tvStatus.setTextColor(Color.WHITE);
            tvStatus.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ecg_selector_orange));
        }


        File path = new File(Environment.getExternalStorageDirectory() + File.separator + "helo");
        if (!path.exists()) {
            // The mkdirs result is not checked. If the folder cannot be created, the later
            // FileOutputStream in the PDF writers throws, and they return false.
            path.mkdirs();
        }
        SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyyHHmmss");
        // Second-level precision in the name: a measurement taken on 5 March 2021 at 09:30:07 maps
        // to ecggraph05032021093007.pdf.
        destinationFile = new File(path.getAbsolutePath() + File.separator + "ecggraph" + formatter.format(myCal.getTime()) + ".pdf");


    }

    /**
     * Maps Calendar.MONTH, which is zero-based (0 is January), to a localized string. Values
     * outside 0..11 fall through the switch and return an empty string.
     */
    private String getMonthFromCalendar(int month){

        String monthStr = "";

        switch(month){
            case 0 :
                monthStr = getString(R.string.jan);
            break;
            case 1 :
                 monthStr = getString(R.string.feb);
            break;
            case 2 :
                monthStr = getString(R.string.mar);
            break;
            case 3 :
                monthStr = getString(R.string.apr);
            break;
            case 4 :
                monthStr = getString(R.string.may);
            break;
            case 5 :
                monthStr = getString(R.string.jun);
            break;
            case 6 :
                 monthStr = getString(R.string.jul);
            break;
            case 7 :
                monthStr = getString(R.string.aug);
            break;
            case 8 :
                monthStr = getString(R.string.sep);
            break;
            case 9 :
                monthStr = getString(R.string.oct);
            break;
            case 10 :
                monthStr = getString(R.string.nov);
            break;
            case 11 :
                monthStr = getString(R.string.dec);
            break;
        }

        return monthStr;
    }


    private void initView(View view) {
        data_process = new Data_Process();
        play_ll = ((LinearLayout) view.findViewById(R.id.play_ll));
        pdf_ll = ((LinearLayout) view.findViewById(R.id.pdf_ll));
        ecg_pdf_share = ((RelativeLayout) view.findViewById(R.id.ecg_pdf_share));
        health_report_txt = ((TextView) view.findViewById(R.id.health_report_txt));
        user_info_date = ((TextView) view.findViewById(R.id.user_info_date));
        // Playback is shown first. pdf_ll only appears through showPdfView, and tvBack hides it
        // again.
        play_ll.setVisibility(View.VISIBLE);
        pdf_ll.setVisibility(View.GONE);
        ecgPdfView = ((EcgPdfView) view.findViewById(R.id.pdf_vw));
        dwldpdf_lay = ((LinearLayout) view.findViewById(R.id.dwldpdf_lay));
        pdfvw = ((ImageView) view.findViewById(R.id.pdfvw));
        pdfvw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // ecgdataallList2 is only filled by the background filter thread, so until that
               // thread has produced samples this shows the "no data" toast instead of an empty
               // preview.
               if(ecgdataallList2.size()>0){
                   showPdfView(false);
               }
                else{
                    UIToastUtil.setMRLongToast(getActivity(),getString(R.string.pdf_no_data));
               }
            }
        });
        demoView = ((DemoView) view.findViewById(R.id.demoEcg));
        req_analysis = ((TextView) view.findViewById(R.id.req_analysis));
        btnShare = (AppCompatButton)view.findViewById(R.id.btnshare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePDF();
            }
        });
        tvBack = (TextView) view.findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Back works in two levels. From the PDF layout it returns to playback and
                // restores the label; from playback it leaves the report through the host
                // activity.
                if(pdf_ll.getVisibility() == View.VISIBLE){
                    pdf_ll.setVisibility(View.GONE);
                    play_ll.setVisibility(View.VISIBLE);
                    tvBack.setText(getString(R.string.back_to_list));

                }else{
                    ((EcgReportNavigator)getActivity()).onEcgBack();
                }

            }
        });
        replay = ((ImageView) view.findViewById(R.id.ivPlay));
        // Hidden until playback posts message 3, so a replay cannot start while the playback
        // thread is still running.
        replay.setVisibility(View.INVISIBLE);
        replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset clears the parsed samples and the playback buffer. showUI then
                // re-parses the string kept in ecgStr. ecgdataallList2 is left filled, so the PDF
                // filter thread is not started again.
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

        // Both stay invisible until the data is ready. Message 7 reveals the download layout and
        // message 3 reveals the share button.
        dwldpdf_lay.setVisibility(View.INVISIBLE);
        btnShare.setVisibility(View.INVISIBLE);

        // PRDownloader must be initialized before downloadPdf starts a download, and this is the
        // only place that does it.
        PRDownloader.initialize(getContext());

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ecgdataallList2.size()>0){
                    showPdfView(true);
                }
                else{
                    UIToastUtil.setMRLongToast(getActivity(),getString(R.string.pdf_no_data));
                }
            }
        });

    }

    /**
     * Swaps to the PDF layout and hands the filtered recording and the user-info line, built in
     * message 7, to the EcgPdfView.
     */
    private void showPdfView(boolean isImageView) {
        play_ll.setVisibility(View.GONE);
        pdf_ll.setVisibility(View.VISIBLE);
        ecgPdfView.setData(ecgdataallList2);
        health_report_txt.setText(userInfo);
        tvBack.setText(getString(R.string.back));
        if(isImageView){
            pdfHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            },1000);

        }

    }

    /**
     * Snapshots a view that is already laid out, using its drawing cache. It returns null when the
     * view cannot build a cache, for example when it has no size.
     */
    private Bitmap getViewBitmap(View view) {
        view.clearFocus();
        view.setPressed(false);

        // Store current values to restore later on
        final boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);
        final int color = view.getDrawingCacheBackgroundColor();
        // A zero background makes the cache transparent. The old cache is thrown away first when a
        // non-zero color was set, so the rebuild uses the new background.
        view.setDrawingCacheBackgroundColor(0);
        if (color != 0) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }

        // Create a copy of the bitmap
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        // Restore initial values
        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    /**
     * Lays the view out at exactly the given size and draws it onto a new ARGB bitmap. Unlike
     * getViewBitmap, this does not depend on the view's current layout.
     */
    private Bitmap viewToBitmap(View view, int widht, int height) {
        Bitmap bitmap = Bitmap.createBitmap(widht, height, Bitmap.Config.ARGB_8888);
        view.layout(0, 0, widht, height);
        Canvas c = new Canvas(bitmap);
        c.drawColor(Color.TRANSPARENT);
        c.save();
        c.translate(0, 0);
        view.draw(c);
        c.restore();
        return bitmap;
    }

    /**
     * Writes a single 1000x1700 page: the user line centered at baseline 60, the view snapshot
     * stretched to 1000x1400 and drawn from y=100 to y=1500, red rules at both edges of the image,
     * and a footer at baseline 1600. It returns true when the file exists or was written, and
     * false when the snapshot or the write fails.
     */
    private boolean  viewToPdf(View view) {
        if (destinationFile.exists()){
            UIToastUtil.setMRLongToast(getActivity(),getString(R.string.pdf_dwlded_location).replace("###", destinationFile.getName()));
            return  true;
        }


        PdfDocument document = new PdfDocument();
        PdfDocument.PageInfo
                pageInfo = new PdfDocument.PageInfo.Builder(1000, 1700, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas mcanvas = page.getCanvas();
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        drawTopText(mcanvas,pageInfo.getPageWidth(),userInfo);
        Bitmap bitmap2 = getViewBitmap(view);
        if (bitmap2 == null) {
            // The document is closed on this early return too, so its native resources are
            // released.
            document.close();
            return false;
        }

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap2,1000,1400,false);
        // The original snapshot is no longer needed once the scaled copy exists.
        bitmap2.recycle();
        mcanvas.drawBitmap(scaledBitmap, 0, 100, paint);
        Paint paint1 = new Paint();
        paint1.setColor(Color.RED);
        paint1.setStrokeWidth(1);
        paint1.setStyle(Paint.Style.STROKE);
        mcanvas.drawLine(0,100,1000,100,paint1);
        mcanvas.drawLine(0,1500,1000,1500,paint1);

       // The footer carries the time the PDF is generated, not the measurement time. The "hh"
       // pattern is a 12-hour clock with no AM/PM marker.
       String s= DateFormat.format("yyyy-MM-dd hh:mm:ss",new Date().getTime()).toString();
        drawBottomText(mcanvas, pageInfo.getPageWidth(),"Gain: 10mm/mv Walking speed:25mm/s Date: "+s);

        // finish the page
        document.finishPage(page);

        try {
            try (FileOutputStream out = new FileOutputStream(destinationFile)) {
                document.writeTo(out);
            }
            UIToastUtil.setMRLongToast(getActivity(), getString(R.string.pdf_dwlded).replace("###", destinationFile.getName()));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing in finally releases the document whether or not the write succeeded.
            document.close();
        }

         return  true;

    }

    private void sharePDF() {
        // The cast requires the host to be a NewReportActivity. Sharing goes through its
        // sharePicture with the ecg_pdf_share layout.
        NewReportActivity reportActivity = (NewReportActivity) getActivity();
        reportActivity.sharePicture(ecg_pdf_share,getActivity());
    }

    private void getECGDataFromServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This blocking network call runs off the main thread. A null result is treated
                // like a decompression failure and posts message 6.
                String ecgStr = HttpUrlRequest.getInstance().ecgDataYSFromServer(getActivity(),
                        Long.toString(ecgId), Integer.toString(GlobalData.USER_ID), "/ecg/ecgVedioDownload.action");
                if (ecgStr != null) {
                    try {
                        // The server payload is compressed. Only the uncompressed comma-separated
                        // text goes on to the handler as message 4.
                        String strDe = ZipUtil.uncompress(ecgStr);
                        Message message = new Message();
                        message.what = GETDATAFROMSERVER;
                        message.obj = strDe;
                        mhandler.sendMessage(message);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mhandler.sendEmptyMessage(6);
                    }
                }
                else{
                    mhandler.sendEmptyMessage(6);
                }
            }
        }).start();
    }
    private Thread mThread;
    /**
     * Runs on the main thread from message 4 and from replay. A null string does nothing, so a
     * failed fetch leaves the buttons hidden.
     */
    private void showUI(String ecgValue) {
        if (ecgValue != null) {
            replay.setVisibility(View.INVISIBLE);
            btnShare.setVisibility(View.INVISIBLE);

            String[] split = ecgValue.split(",");
            for (int i = 0; i < split.length; i++) {
                // Empty tokens and literal "null" tokens are skipped. Any other token has embedded
                // "null" text removed and must then parse as a float, or parseFloat throws.
                if ("null".equals(split[i]) || "".equals(split[i])) {
                    continue;
                }
                split[i] = split[i].replace("null", "");
                float ecg = Float.parseFloat(split[i]);
                ecgdataallList.add(ecg);
            }
            // The list is reversed here, and both workers below walk it from the last index down.
            // They therefore consume samples in the order they were parsed.
            Collections.reverse(ecgdataallList);
            // Guards the one-time filtering. After the first run ecgdataallList2 stays non-empty,
            // so replays skip this thread.
            if (ecgdataallList2.size() == 0) {
                // Filter the whole recording once in the background for the PDF view
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Float> ecgListTemp = new ArrayList<>();
                        // Steps of five from the top index while i >= 4, giving size/5 blocks.
                        // With 12 samples the blocks use indices 7..11 and 2..6, and indices 0 and
                        // 1 are not filtered.
                        for (int i = ecgdataallList.size() - 1; i >= 4 ; i -= 5) {
                            ecgListTemp.add(0, ecgdataallList.get(i));
                            ecgListTemp.add(0, ecgdataallList.get(i - 1));
                            ecgListTemp.add(0, ecgdataallList.get(i - 2));
                            ecgListTemp.add(0, ecgdataallList.get(i - 3));
                            ecgListTemp.add(0, ecgdataallList.get(i - 4));
                            // Each step inserts five values at the front of this local list, so
                            // indices 0..4 hold exactly the block just added (i-4 first). That
                            // block is what listToEcgAlg3 reads.
                            listToEcgAlg3(ecgListTemp);
                        }
                        // Posted after every block has been added to ecgdataallList2. Message 7
                        // then reverses that list into display order.
                        mhandler.sendEmptyMessage(7);
                    }
                }).start();
            }
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reset at the start, so a replay after an earlier stop runs again. onDestroy
                    // sets the flag to end the loop before its next block.
                    exit_thread = false;

                    for (int i = ecgdataallList.size() - 1; i >= 4 && !exit_thread; i -= 5) {
                        // j1 is the index just below the current block. It travels as arg1 and the
                        // handler stores it back into j1.
                        j1 = i - 5;
                        Log.i("sqs", "j1 = " + j1);
                        // Prepending keeps the newest block at indices 0..4 of the shared
                        // ecgListTemp field, which is what listToEcgAlg2 filters.
                        ecgListTemp.add(0, ecgdataallList.get(i));
                        ecgListTemp.add(0, ecgdataallList.get(i - 1));
                        ecgListTemp.add(0, ecgdataallList.get(i - 2));
                        ecgListTemp.add(0, ecgdataallList.get(i - 3));
                        ecgListTemp.add(0, ecgdataallList.get(i - 4));
                       int[] a = listToEcgAlg2();
                        Message message = new Message();
                        message.what = 2;
                        message.arg1 = j1;
                        message.obj = a;
                        mhandler.sendMessage(message);
                        try {
                            // At 20 ms per block of five, playback runs at most about 250 samples
                            // per second, less when filtering takes time.
                            Thread.sleep(threadSleepTime);
                        } catch (InterruptedException e) {
                            mhandler.sendEmptyMessage(6);
                        }
                    }
                    // Sent when the loop ends, whether by reaching the start of the list or
                    // because exit_thread was set.
                    mhandler.sendEmptyMessage(3);
                }
            });
            mThread.start();
        }
    }

    private int j1 = 0;
    private ArrayList<Float> fiveList = new ArrayList<>();
    /**
     * Created at field initialization, so it is bound to the looper of the thread that constructs
     * the fragment. All widget updates posted by the workers happen there.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 2:
                    j1 = msg.arg1;
                    int[] data = (int[]) msg.obj;
                    if (data != null) {
                        for (int i = 0; i < data.length; i++) {
                            // Samples are prepended one at a time, so the list keeps the newest
                            // value first. A block [a,b,c,d,e] added to an empty list becomes
                            // [e,d,c,b,a].
                            if (fiveList.size() == 0) {
                                fiveList.add((float) data[i]);
                            } else {
                                fiveList.add(0, (float) data[i]);
                            }
                        }
                    }
                    // The whole growing list is handed over again for each block, with 600 as the
                    // second setData argument.
                    demoView.setData(fiveList, 600);
                    break;

                case GETDATAFROMSERVER:
                    String ecgData = (String) msg.obj;
                    if(ecgData != null && ecgData.length() > 0){
                        // An empty or null result does not overwrite ecgStr, so replay keeps the
                        // last good recording.
                        ecgStr = ecgData;
                    }
                    showUI(ecgData);
                    break;
                case NOINTERNETCONN:
                    UIToastUtil.setToast(getActivity(), getResources().getString(R.string.text_toast_loginnocnn));
                    break;
                case 6:
                    UIToastUtil.setToast(getActivity(), "Exception in getting data from server");
                    break;
                case 3:
                    // The check skips the updates once the fragment is detached, since this
                    // message can arrive after the view is gone.
                    if(isAdded()){
                    int listSize = ecgdataallList3.size();
                    replay.setVisibility(View.VISIBLE);
                    int listSize4 = ecgdataallList2.size();
                    btnShare.setVisibility(View.VISIBLE);}
                    break;
                case 7:
                    if (ecgdataallList2.size() > 0) {
                        StringBuilder stringBuilder = new StringBuilder();
                        // The header line lists only the profile fields that are non-null. For
                        // example, a name and weight alone give "Name:Ann Weight:60 ", with a
                        // trailing space.
                        if(userInfoFromSP.getName()!=null) {
                            stringBuilder.append("Name:" +userInfoFromSP.getName());
                            stringBuilder.append(" ");
                        }
                        if(userInfoFromSP.getGender()!=null) {
                            stringBuilder.append("Sex:" + userInfoFromSP.getGender());
                            stringBuilder.append(" ");
                        }
                            if(userInfoFromSP.getHeight()!=null) {
                                stringBuilder.append("Height:" + userInfoFromSP.getHeight());
                                stringBuilder.append(" ");
                            }
                        if(userInfoFromSP.getWeight()!=null) {
                            stringBuilder.append("Weight:" + userInfoFromSP.getWeight());
                            stringBuilder.append(" ");
                        }
                        userInfo = stringBuilder.toString();
                        // listToEcgAlg3 prepended each sample, so this reversal puts
                        // ecgdataallList2 back into recording order before the preview or a PDF
                        // uses it.
                        Collections.reverse(ecgdataallList2);
                        dwldpdf_lay.setVisibility(View.VISIBLE);
                    }

                    break;
            }
        }
    };
    private String userInfo = "";


    private boolean exit_thread = false;
    private long threadSleepTime = 20;
    private String ecgStr;
    /**
     * ecgdataallList holds the parsed raw samples in reversed order. ecgdataallList2 holds the
     * filtered whole recording used for the PDFs. ecgListTemp is the playback buffer, with the
     * newest block at the front.
     */
    ArrayList<Float> ecgdataallList = new ArrayList<>();
    ArrayList<Float> ecgdataallList2 = new ArrayList<>();
    ArrayList<Float> ecgdataallList3 = new ArrayList<>();
    ArrayList<Float> ecgListTemp = new ArrayList<>();

    /**
     * Filters the first five entries of ecgListTemp, the block just pushed, through filters,
     * Hpass_Filter and Wave_Show. It returns five display values, or null when the buffer is
     * empty. Values are truncated to int before filtering.
     */
    private int[] listToEcgAlg2() {
        if (ecgListTemp == null || ecgListTemp.size() == 0) {
            return null;
        }
        // A static counter, so it keeps rising across replays and fragment instances. Wave_Show
        // receives the running block count.
        time_ecgAlg++;
        Log.d("sqs", "time ==== " + time_ecgAlg);
        int[] j5 = new int[5];
        int[] data_len = {5};
        for (int i = 0; i < j5.length; i++) {
            j5[i] = (int) ((float) ecgListTemp.get(i));
        }
        int[] filtered = data_process.filters(data_len[0], j5);
        int[] hpassed = data_process.Hpass_Filter(data_len[0], filtered);
        Log.d("sqs", "hpass_Filter" + hpassed[2]);
        j5 = data_process.Wave_Show(data_len[0], hpassed, time_ecgAlg);
        Log.d("sqs", "wave_Show" + j5[2]);
    return  j5;
    }
    static int time_ecgAlg2 = 0;
    /**
     * Same filter chain as listToEcgAlg2, but it reads from the list passed in, uses its own
     * static counter, and prepends the five results to ecgdataallList2.
     */
    private void listToEcgAlg3(ArrayList<Float> ecgListTemp ) {
        if (ecgListTemp == null || ecgListTemp.size() == 0) {
            return;
        }
        time_ecgAlg2++;
        Log.d("sqs", "time ==== " + time_ecgAlg2);
        int[] j5 = new int[5];
        int[] data_len = {5};
        for (int i = 0; i < j5.length; i++) {
            j5[i] = (int) ((float) ecgListTemp.get(i));
        }
        int[] filtered = data_process.filters(data_len[0], j5);
        int[] hpassed = data_process.Hpass_Filter(data_len[0], filtered);
        Log.d("sqs", "hpass_Filter" + hpassed[2]);
        j5 = data_process.Wave_Show(data_len[0], hpassed, time_ecgAlg2);
        Log.d("sqs", "wave_Show" + j5[2]);
        for (int i = 0; i < 5; i++) {
        // Each result goes to index 0, reversing the block. The reversal in message 7 restores the
        // overall order.
        ecgdataallList2.add(0, (float) j5[i]);
        }
    }

    private static int time_ecgAlg = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the playback loop checks this flag. It stops after finishing its current block and
        // sleep.
        exit_thread = true;
    }

    /**
     * Empties the playback state and redraws the DemoView blank. The filtered PDF data in
     * ecgdataallList2 is kept.
     */
    public void resetEcgView() {
        fiveList.clear();
        ecgdataallList.clear();
        ecgListTemp.clear();
        demoView.setData(fiveList, 600);
    }

    /**
     * Returns one of two fixed "PDFView.pdf" paths, chosen by whether that file exists under the
     * data directory or the external storage directory. It falls back to the sdcard0 form when
     * neither check matches.
     */
    public String getFilePath(){
        String path ="";
        if((Environment.getExternalStorageState() == null)){
            File test = new File(Environment.getDataDirectory()+"/heka+/upload/PDFView.pdf");
            if(test.exists()){
                path="/storage/sdcard0/heka+/upload/PDFView.pdf";
            }
        }
        else if(Environment.getExternalStorageState() != null){
              File test = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/heka+/upload/PDFView.pdf");
            String cardPath= Environment.getExternalStorageDirectory().getAbsolutePath();
            if(test.exists()){
                path="/storage/sdcard1/heka+/upload/PDFView.pdf";
            }
        }
        if(path.isEmpty()){
            path="/storage/sdcard0/heka+/upload/PDFView.pdf";
        }
        return  path;
    }

    int downloadId;
    public void downloadPdf(String url, File file){
        // Saves into the directory and file name of the given File. The returned id is kept in
        // downloadId. Only completion is handled, with a toast; start, pause, cancel, progress and
        // error are ignored.
        downloadId =
                PRDownloader.download(url, file.getParent(), file.getName())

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
                            public void onProgress(Progress progress)
                            {

                            }
                        })
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                Log.d("sam","complted");
                                UIToastUtil.setLongToast(getContext(),"Download Finished");
                            }

                            @Override
                            public void onError(com.downloader.Error error) {

                            }
                        });
    }

    /**
     * Set by normalize, so the 1.2 scaling is applied to ecgdataallList2 only once per fragment.
     */
    boolean normalized;
    /**
     * Draws the waveform as vectors on a 2500x3500 page instead of a view snapshot. It returns
     * true when the file exists or was written, and false when the write throws.
     */
    private boolean savePDF(){
        if(destinationFile.exists()){
            UIToastUtil.setMRLongToast(getActivity(),getString(R.string.pdf_dwlded_location).replace("###", destinationFile.getName()));
            return  true;
        }
        PdfDocument document = new PdfDocument();
        PdfDocument.PageInfo
                pageInfo = new PdfDocument.PageInfo.Builder(2500, 3500, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas mCanvas = page.getCanvas();
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // Scaling must happen before plotGraph reads the samples.
        normalize();
        drawTopText(mCanvas,pageInfo.getPageWidth(),userInfo);
        plotGraph(mCanvas,paint,pageInfo.getPageHeight(),pageInfo.getPageWidth());
        // The grid must come after plotGraph, because its bottom edge is taken from maxY1, which
        // plotGraph computes while drawing.
        drawredlines(mCanvas,pageInfo.getPageHeight(),pageInfo.getPageWidth());

        String s= DateFormat.format("yyyy-MM-dd hh:mm:ss",new Date().getTime()).toString();
        drawBottomText(mCanvas, pageInfo.getPageWidth(),"Date: "+s);



        // finish the page
        document.finishPage(page);

        try {
            try (FileOutputStream out = new FileOutputStream(destinationFile)) {
                document.writeTo(out);
            }
            UIToastUtil.setMRLongToast(getActivity(), getString(R.string.pdf_dwlded).replace("###", destinationFile.getName()));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            document.close();
        }

        return  true;

    }

    /**
     * Each row holds 1400 samples across the page width. On the 2500-wide page, one sample is
     * about 1.79 px. Lists shorter than 1400 draw nothing.
     */
    private void plotGraph(Canvas mCanvas,  Paint paint, int pageHeight,int pageWidth){
        // On a 3500-high page, 1400 data units span 3500 px before the divide by 14 below. With
        // k=301, value 0 lands at (3500+301)/14, about 271.5, and value 1400 at 301/14, about
        // 21.5.
        final float heightMultiplier = (float)pageHeight/1400;
        final float widthMultiplier = (float)pageWidth/1400;
        Paint paint1 = new Paint();
        paint1.setColor(Color.BLACK);
        paint1.setStrokeWidth(3);


        int k=TOP_MARGIN + 1;
        float firstGraphData1=0.0f;
        float firstGraphData2=0.0f;
        // An empty or single-sample list draws only a zero-length line, because every segment
        // needs a previous sample at t-1.
        if (ecgdataallList2 == null || ecgdataallList2.size() <= 1) {
            mCanvas.drawLine(0,0,0,0, paint1);
            return;
        }

        int currentlength = 1;
        if (ecgdataallList2 != null && ecgdataallList2.size() >= 1400) {
            int i = 1400;

            // Each row of the graph holds 1400 samples; the last row may be partial
            boolean notfullpage = false;
            if (ecgdataallList2.size() % 1400 != 0) {
                notfullpage = true;
            }
            // The row count is size/1400, plus one for a remainder. For example, 3000 samples give
            // three rows: 1..1399, 1400..2799 and 2800..2999.
            for(int x=0;x<ecgdataallList2.size()/1400+(notfullpage?1:0); x++) {
                if (x < ecgdataallList2.size()/1400 +(notfullpage?1:0) - 1) {
                    for (int t = currentlength; t < i; t++) {
                        // The column is the index within its row. Column 0 is moved to 1, so the
                        // first segment of each row starts at 1.79 px, not 0.
                        int j = t % 1400;
                        if (j == 0) {
                            j = 1;
                        }
                        float firstx = j * widthMultiplier;
                        float secondx = (j + 1) * widthMultiplier;
                        // Each segment joins sample t-1 to sample t, both clamped by GetPoint. Row
                        // 0 starts at t=1, so index 0 is the left end of the first segment.
                        GetPoint point = new GetPoint(firstGraphData1, firstGraphData2, t).invoke();
                        float p1 = point.getData1();
                        float p2 = point.getData2();
                        firstGraphData1 = p1;
                        firstGraphData2 = p2;
                        float firsty= ((pageHeight-firstGraphData1*heightMultiplier)+(k))/14.0f;
                        float secondy= ((pageHeight-firstGraphData2*heightMultiplier)+(k))/14.0f;
                        // These keep the largest y drawn so far, which is the lowest point on the
                        // page. drawredlines uses maxY1 to size the grid.
                        maxY1=firsty<maxY1?maxY1:firsty;
                        maxY2=secondy<maxY2?maxY2:secondy;
                        mCanvas.drawLine(firstx,firsty,secondx,secondy, paint1);
                    }
                } else if (x == (ecgdataallList2.size()/1400 +(notfullpage?1:0) - 1)) {
                    // The last row starts at x*1400, or at 1 when it is also the first row, and
                    // runs to the end of the list.
                    for (int t = Math.max(1, x * 1400); t < ecgdataallList2.size(); t++) {

                        GetPoint point = new GetPoint(firstGraphData1, firstGraphData2, t).invoke();
                        float p1 = point.getData1();
                        float p2 = point.getData2();
                        firstGraphData1 = p1;
                        firstGraphData2 = p2;
                        int j = t % 1400;
                        if (j == 0) {
                            j = 1;
                        }
                        float firstx =j * widthMultiplier ;
                        float secondx =(j + 1) * widthMultiplier;


                        float firsty=((pageHeight-(firstGraphData1*heightMultiplier)+(k))/14.0f);
                        float secondy=((pageHeight-(firstGraphData2*heightMultiplier)+(k))/14.0f);
                        maxY1=firsty<maxY1?maxY1:firsty;
                        maxY2=secondy<maxY2?maxY2:secondy;
                        mCanvas.drawLine(firstx,firsty,secondx,secondy, paint1);
                    }
                }
                currentlength = i;
                i += 1400;
               // Each later row has k larger by 3200, which moves it about 229 px (3200/14)
               // further down the page.
               k+=3200;

            }
        }

    }

    /**
     * The first row's k starts one above this value. The fields after it are running extremes set
     * by plotGraph.
     */
    int TOP_MARGIN=300;
    float maxX1=0,maxX2=0,maxY1=0,maxY2=0;
    private void drawredlines(Canvas canvas, int pageHeight, int pageWidth) {
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        // The grid runs from y=100 down to 125 px below the lowest plotted point. With maxY1 at
        // 271.5, numLines is 396, so horizontal lines fall at 100, 125, ... 375.
        int numLines=(int)maxY1+125;
        for(int i=100;i<=numLines;i+=25){
            canvas.drawLine(0,i,pageWidth,i,paint);
        }
        // Vertical lines every 25 px across the full width, spanning the same vertical range as
        // the horizontal ones.
        for(int i=0;i<pageWidth;i+=25){
            canvas.drawLine(i,100,i,numLines,paint);

        }

    }

    private void drawBottomText(Canvas mCanvas, int pageWidth,String text) {

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1.5f);
        paint.setTextSize(28);
        Rect textBounds = new Rect();
        paint.getTextBounds(text,0,text.length(),textBounds);
        // Right-aligned 20 px from the page edge at a fixed baseline of 1600. The baseline does
        // not follow the page height.
        mCanvas.drawText(text,pageWidth-textBounds.width()-20, 1600, paint);

    }
    private   void   drawTopText(Canvas mCanvas, int pageWidth,String text) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1.5f);
        paint.setTextSize(45);
        Rect textBounds = new Rect();
        paint.getTextBounds(text,0,text.length(),textBounds);
        // Centered horizontally at baseline 60 by subtracting half the measured text width from
        // the page center.
        mCanvas.drawText(text, pageWidth/2-(int)(textBounds.width()/2), 60, paint);

    }
    private void normalize(){
        if(normalized)return;
        normalized=true;
        int y=ecgdataallList2.size();
        for(int i=0;i<y;i++){
            // Divides every filtered sample by 1.2, so a value of 1200 becomes 1000.
            ecgdataallList2.set(i,ecgdataallList2.get(i)/1.2f);
        }
    }
    /**
     * Holds the clamped values of samples i-1 and i for one plotted segment. The values passed in
     * are the previous segment's points.
     */
    private class GetPoint {
        private float data1;
        private float data2;
        private int i;

        public GetPoint(float data1, float data2, int i) {
            this.data1 = data1;
            this.data2 = data2;
            this.i = i;
        }

        public float getData1() {
            return data1;
        }

        public float getData2() {
            return data2;
        }

        // Clamps the two neighbouring samples to the range 0..1400
        public GetPoint invoke() {
            // The three branches cover every value except NaN. A NaN sample leaves the value
            // passed in, so the line continues from the previous point.
            if (ecgdataallList2.get(i - 1) > 1400 || ecgdataallList2.get(i - 1) == 1400) {
                data1 = (1400);
            } else if (ecgdataallList2.get(i - 1) < 0 || ecgdataallList2.get(i - 1) == 0) {
                data1=(0);
            } else if (ecgdataallList2.get(i - 1) > 0 && ecgdataallList2.get(i - 1) < 1400) {
                data1=(ecgdataallList2.get(i - 1));
            }
            if (ecgdataallList2.get(i) > 1400 || ecgdataallList2.get(i) == 1400) {
                data2=( 1400);
            } else if (ecgdataallList2.get(i) < 0 || ecgdataallList2.get(i) == 0) {
                data2=( 0);
            } else if (ecgdataallList2.get(i) > 0 && ecgdataallList2.get(i) < 1400) {
                data2=( ecgdataallList2.get(i));
            }
            return this;
        }
    }
}
