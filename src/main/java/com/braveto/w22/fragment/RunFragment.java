/*
 * Runs a workout screen that times a session, shows live steps, heart rate, distance and calories
 * from a connected device, and plays local MP3 files. Start, pause and stop clicks move
 * current_state through NONE, START, PAUSE and STOP, drive the chronometer, and tell the device
 * through WriteToDevice to begin or end dynamic measurement. DynamicReceiver is registered only
 * between onResume and onPause, and it turns step and heart-rate broadcasts into counts for
 * updateUI while the state is START. Stopping a started session opens
 * SessionCompleteDialogFragment, whose save button calls back into saveSession to store the steps
 * locally and post them to the server. The music controls share mp, songList and currentSongIndex
 * with onCompletion and with a handler task that refreshes the seek bar every 100 ms.
 */
package com.braveto.w22.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.silvestrpredko.dotprogressbar.DotProgressBar;
import com.braveto.hekaplus.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.AsyncTaskHelper;
import com.braveto.w22.utils.GetLatAndLng;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.Song;
import com.braveto.w22.utils.Task;
import com.braveto.w22.utils.UserInformationUtils;
import com.braveto.w22.utils.Utilities;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own listener for song completion, seek-bar drags, the three session buttons and
 * network callbacks.
 */
public class RunFragment extends Fragment implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, NetWorkAccessTools.RequestTaskListener<JSONObject> {
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    Handler handler;
    Button start, pause, stop;
    String type;
    long MillisecondTime, StartTime, TimeBuff,
            UpdateTime = 0L;
    private Chronometer chronometer;
    private TextView tv_up_data;//step
    private TextView tv_distance;
    private TextView tv_distance_text;
    private TextView tv_distance_text_mile, tv_distance_text_mile1;
    private TextView hr;
    private TextView tv_calorie;
    private DynamicReceiver dynamicReceiver;
    /**
     * stepsCount holds the steps counted since the baseline in last_steps, not the device's
     * running total, and it is cleared only after a session is saved.
     */
    private int stepsCount, hrCount;
    IntentFilter intentFilter;
    private int Seconds, Minutes, MilliSeconds;
    private TextView timer;

    /**
     * The session phase is read by the receiver, the stop button and onDestroy; only START lets
     * broadcasts update the screen.
     */
    State current_state;
    Animation animBlink;
    DotProgressBar dot_progress_bar;
    /**
     * While paused this holds base minus now, so it is zero or negative, and adding it to the
     * clock on resume restores the elapsed time.
     */
    long timeWhenStopped = 0l;
    /**
     * Holds the device step total seen at the first broadcast, or after that total dropped; zero
     * means there is no baseline yet.
     */
    private int last_steps = 0;
    private String TAG = RunFragment.class.getSimpleName();


    private ImageButton btnPlay;
    private ImageButton btnNext;
    private ImageButton btnPrevious;


    private SeekBar songProgressBar;
    private TextView songTitleLabel;
    private TextView songCurrentDurationLabel;
    private TextView songTotalDurationLabel;
    private ImageView mImgSong;
    private MediaPlayer mp;
    private Handler mHandler = new Handler();
    private Utilities utils;
    private int seekForwardTime = 5000; // 5000 milliseconds
    private int seekBackwardTime = 5000; // 5000 milliseconds
    /**
     * Index into songList of the track in use, or -1 when none is chosen; the buttons and
     * onCompletion all read and move it.
     */
    private int currentSongIndex = -1;
    private boolean isShuffle = false;
    private boolean isRepeat = false;
    private ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
    /**
     * Filled once by getSongList in onCreateView, and every index in currentSongIndex refers to
     * this list.
     */
    private ArrayList<Song> songList;
    /**
     * Refreshes both time labels and the seek bar from mp, then reposts itself every 100 ms, so
     * once posted it keeps running until it is removed from mHandler. If either getter throws
     * IllegalStateException, the catch logs it and skips the repost, which ends the loop.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                long totalDuration = mp.getDuration();
                long currentDuration = mp.getCurrentPosition();

                // Displaying Total Duration time
                songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration));
                // Displaying time completed playing
                songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentDuration));

                // Updating progress bar
                int progress = utils.getProgressPercentage(currentDuration, totalDuration);
                // playSong sets the bar's maximum to 100, so this value is read on a 0 to 100
                // scale.
                songProgressBar.setProgress(progress);
                // Running this thread after 100 milliseconds
                mHandler.postDelayed(this, 100);
            } catch (IllegalStateException e) {
                Log.e("getDuration", e.toString(), e);
            }

        }
    };

    /**
     * Builds the view, wires the session buttons and the chronometer display, and sets up the
     * player. The song list is read from the media store synchronously here, before the player
     * buttons get their listeners.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.run_fragment, container, false);

        // Every new view starts with no session, so stop does not offer the save dialog until
        // start has been pressed.
        current_state = State.NONE;
        type = getActivity().getString(R.string.str_Measurestep);
        dynamicReceiver = new DynamicReceiver();
        intentFilter = new IntentFilter();
        // Both actions go to the same DynamicReceiver, and the filter is only registered in
        // onResume.
        intentFilter.addAction("com.braveto.connector.DYNAMIC_STEPS_MEASUREMENT");
        intentFilter.addAction("com.braveto.connector.DYNAMIC_HR_MEASUREMENT");


        start = rootView.findViewById(R.id.start);
        pause = rootView.findViewById(R.id.pause);
        stop = rootView.findViewById(R.id.stop);
        dot_progress_bar = rootView.findViewById(R.id.dot_progress_bar);

        animBlink = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
        start.setOnClickListener(this);
        pause.setOnClickListener(this);
        stop.setOnClickListener(this);

        handler = new Handler();

        chronometer = rootView.findViewById(R.id.chrono);
        String mFormat = "kk:mm:ss";
        SimpleDateFormat df = new SimpleDateFormat(mFormat);

        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer cArg) {
                // Formats the time since the chronometer's base as HH:MM:SS. For 3,725,000 ms, h =
                // 1, m = 125,000 / 60,000 = 2 and s = 5,000 / 1,000 = 5, which gives 01:02:05.
                // Hours are not wrapped at 24.
                long time = SystemClock.elapsedRealtime() - cArg.getBase();
                int h = (int) (time / 3600000);
                int m = (int) (time - h * 3600000) / 60000;
                int s = (int) (time - h * 3600000 - m * 60000) / 1000;
                String hh = h < 10 ? "0" + h : h + "";
                String mm = m < 10 ? "0" + m : m + "";
                String ss = s < 10 ? "0" + s : s + "";
                timer.setText(hh + ":" + mm + ":" + ss);
            }
        });
        // timer is looked up after the tick listener is set, and the listener reads it only when a
        // tick fires.
        timer = rootView.findViewById(R.id.timer);
        tv_up_data = rootView.findViewById(R.id.tv_detail_stepstotal);
        tv_distance = rootView.findViewById(R.id.tv_detail_steps_distance);
        hr = rootView.findViewById(R.id.tv_detail_steps_kll_day1);
        tv_calorie = rootView.findViewById(R.id.tv_detail_steps_kll_day);
        tv_distance_text = rootView.findViewById(R.id.tv_detail_rangedata_text);
        tv_distance_text_mile = rootView.findViewById(R.id.tv_detail_steps_distance_mile_data);
        tv_distance_text_mile1 = rootView.findViewById(R.id.tv_detail_steps_distance_mile);


        btnPlay = rootView.findViewById(R.id.btnPlay);
        btnNext = rootView.findViewById(R.id.btnNext);
        btnPrevious = rootView.findViewById(R.id.btnPrevious);
        songProgressBar = rootView.findViewById(R.id.songProgressBar);
        songTitleLabel = rootView.findViewById(R.id.songTitle);
        songCurrentDurationLabel = rootView.findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = rootView.findViewById(R.id.songTotalDurationLabel);
        mImgSong = rootView.findViewById(R.id.mImgSong);

        songList = new ArrayList<Song>();


        // Mediaplayer
        mp = new MediaPlayer();
        utils = new Utilities();

        // Listeners
        songProgressBar.setOnSeekBarChangeListener(this); // Important
        // Without this listener onCompletion would never run, so tracks would not advance on their
        // own.
        mp.setOnCompletionListener(this); // Important


        // This must run before the player buttons can be used, because they index into songList.
        getSongList();

        /**
         * Play button click event
         * plays a song and changes button to pause image
         * pauses a song and changes button to play image
         */
        btnPlay.setOnClickListener(new View.OnClickListener() {

            // Toggles pause and resume on mp. With no track chosen yet (index -1) it starts index
            // 0 if there are any songs, and otherwise shows a toast.
            @Override
            public void onClick(View arg0) {
                // check for already playing
                if (mp.isPlaying()) {
                    if (mp != null) {
                        mp.pause();
                        // Changing button image to play button
                        btnPlay.setImageResource(R.drawable.player_play);
                    }
                } else {
                    // Resume song
                    if (mp != null) {
                        if (currentSongIndex == -1) {
                            if (songList.size() > 0) {
                                playSong(0);
                                // playSong does not change currentSongIndex, so every caller sets
                                // the index itself after the call.
                                currentSongIndex = 0;
                                btnPlay.setImageResource(R.drawable.player_pause);
                            } else {
                                MyApplication.getInstance().showToast("You don't have any music to play!");
                            }
                        } else {
                            mp.start();
                            // Changing button image to pause button
                            btnPlay.setImageResource(R.drawable.player_pause);
                        }

                    }
                }

            }
        });

        /**
         * Next button click event
         * Plays next song by taking currentSongIndex + 1
         * */

        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // check if next song is there or not

                if (currentSongIndex == -1) {
                    // An unchosen index is treated as 0, so with three songs the first press of
                    // next plays index 1, not index 0.
                    currentSongIndex = 0;
                }


                if (currentSongIndex < (songList.size() - 1)) {

                    playSong(currentSongIndex + 1);
                    currentSongIndex = currentSongIndex + 1;
                } else {
                    // At the last track a one-song list replays it, while a longer list only sets
                    // the index to -1 and leaves the current track playing. An empty list also
                    // ends here: the index goes -1 → 0, the size check fails, and it returns to
                    // -1.
                    if (songList.size() == 1) {
                        playSong(0);
                        currentSongIndex = 0;
                    } else {
                        currentSongIndex = -1;
                    }
                }

            }
        });

        /**
         * Back button click event
         * Plays previous song by currentSongIndex - 1
         * */
        btnPrevious.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (currentSongIndex == -1) {
                    // This mirrors next. From -1 or 0 with several songs the index becomes -1 and
                    // nothing new plays, and with one song index 0 replays.
                    currentSongIndex = 0;
                }

                if (currentSongIndex > 0) {

                    playSong(currentSongIndex - 1);
                    currentSongIndex = currentSongIndex - 1;
                } else {
                    if (songList.size() == 1) {
                        playSong(0);
                        currentSongIndex = 0;
                    } else {
                        currentSongIndex = -1;
                    }
                }

            }
        });


        return rootView;
    }

    /**
     * Reads MP3 tracks from shared storage into songList, each paired with the album-art path of
     * its album. Album rows are loaded first into a map from album id to art path. Both cursors
     * are closed whether or not any rows were read.
     */
    public void getSongList() {
        //retrieve song info
        ContentResolver musicResolver = getActivity().getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // Only rows whose mime_type equals the type MimeTypeMap gives for mp3 are selected.
        String mimeType = mime.getMimeTypeFromExtension("mp3");

        Cursor musicCursor = musicResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "mime_type=?", new String[]{mimeType}, null);
        Cursor AlbumCursor = musicResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, null, null, null);

        // Both cursors need a first row, so an empty album table leaves songList empty even when
        // tracks exist.
        if (musicCursor != null && musicCursor.moveToFirst() && AlbumCursor != null && AlbumCursor.moveToFirst()) {
            //get columns
            int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int albumImage = AlbumCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
            int albumIdColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            int albumKeyColumn = AlbumCursor.getColumnIndex(MediaStore.Audio.Albums._ID);
            HashMap<Long, String> albumArts = new HashMap<Long, String>();
            do {
                // A repeated album id overwrites the earlier entry. A track whose album is absent
                // gets a null art path here.
                albumArts.put(AlbumCursor.getLong(albumKeyColumn), AlbumCursor.getString(albumImage));
            }
            while (AlbumCursor.moveToNext());

            //add songs to list
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                // The art path comes from the album row whose id matches the track's album. The
                // loop covers every track row.
                String thisSongImage = albumArts.get(musicCursor.getLong(albumIdColumn));
                songList.add(new Song(thisId, thisTitle, thisArtist, thisSongImage));
            }
            while (musicCursor.moveToNext());
        }
        if (musicCursor != null) {
            musicCursor.close();
        }
        if (AlbumCursor != null) {
            AlbumCursor.close();
        }
    }

    /**
     * Loads and starts songList[songIndex] synchronously. It resets mp, points it at the track's
     * media-store URI built from the id, prepares and starts it, and then updates the title,
     * cover, play button and seek bar. An out-of-range index, a bad player state or an I/O error
     * is caught and printed, and the remaining updates are skipped.
     */
    public void playSong(int songIndex) {
        // Play song
        try {
            // reset puts the player back in the idle state, which setDataSource requires when a
            // track is already loaded.
            mp.reset();

            Song currentSong = songList.get(songIndex);
            long currSong = currentSong.getID();
            Uri trackUri = ContentUris.withAppendedId(
                    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    currSong);
            try {
                // A failure to set the source is only logged. prepare below then fails on the idle
                // player, and the outer catches end the method.
                mp.setDataSource(getActivity(), trackUri);
            } catch (Exception e) {
                Log.e("MUSIC SERVICE", "Error setting data source", e);
            }


            // prepare blocks the calling thread until the file is ready, and the callers here run
            // on the UI thread.
            mp.prepare();
            mp.start();
            // Displaying Song title


            StringBuilder builder = new StringBuilder();
            // The artist and a separator are prefixed only when the artist is non-empty and not
            // the media store's <unknown> marker. For example, artist A and title T show "A | T",
            // and otherwise only "T" appears.
            if (!TextUtils.isEmpty(currentSong.getArtist()) && !currentSong.getArtist().contains("<unknown>")) {
                builder.append(currentSong.getArtist());
                builder.append(" | ");
            }
            builder.append(currentSong.getTitle());
            songTitleLabel.setText(builder.toString());

            try {
                Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
                        currSong);

                // A null art path from getSongList shows the default image, and any exception
                // while loading the art also falls back to it.
                if (currentSong.getSongImage() == null) {
                    mImgSong.setImageResource(R.drawable.musicdefault);
                } else {
                    mImgSong.setImageBitmap(BitmapFactory.decodeFile(currentSong.getSongImage()));
                }


            } catch (Exception ex) {
                Log.e("Exception Occured", ex.toString(), ex);
                mImgSong.setImageResource(R.drawable.musicdefault);
            }


            btnPlay.setImageResource(R.drawable.player_pause);

            // set Progress bar values
            songProgressBar.setProgress(0);
            songProgressBar.setMax(100);


            // Updating progress bar
            updateProgressBar();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // Starts the refresh loop after 100 ms, and from then on the task reposts itself.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * When user starts moving the progress handler
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * When user stops moving the progress hanlder
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Updates stop during the seek so the task cannot move the bar before mp has jumped.
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mp.getDuration();
        // The bar's 0 to 100 progress and the track length in ms are passed to
        // utils.progressToTimer, and its result is the seek position in ms.
        int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        mp.seekTo(currentPosition);

        // update timer progress again
        updateProgressBar();
    }

    /**
     * On Song Playing completed
     * plays the next song, or resets the player after the last one
     */
    @Override
    public void onCompletion(MediaPlayer arg0) {
        // With three songs, index 0 moves on to index 1, while index 2 resets the button to play
        // and the index to -1. If next or previous had set -1 while a track was playing, its end
        // makes -1 < size - 1 true, so index 0 plays.
        if (currentSongIndex < (songList.size() - 1)) {
            playSong(currentSongIndex + 1);
            currentSongIndex = currentSongIndex + 1;
        } else {
            btnPlay.setImageResource(R.drawable.player_play);
            currentSongIndex = -1;
        }

    }

    /**
     * Drags are applied only on release in onStopTrackingTouch, so intermediate progress values
     * are ignored.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the receiver is registered only while the fragment is resumed,
        // and broadcasts sent while it is paused are missed.
        getActivity().unregisterReceiver(dynamicReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(dynamicReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {


        // The Task is built with whether a session is in START state. The background code casts
        // getObject() to Boolean to decide whether to end the device measurement.
        Task runningSessionTask = new Task(current_state == State.START) {

            @Override
            protected Void doInBackground(Void... params) {

                // The player is shut down off the UI thread, and any exception from stop or
                // release is ignored.
                try {
                    if (mp.isPlaying()) {
                        mp.stop();
                    }
                    mp.release();
                } catch (Exception e) {
                }


                // Only a session still in START sends 0 to the device and clears
                // GlobalData.isDynamic. A paused or stopped session already did both through
                // enableDisableDYnamic(false).
                if ((Boolean) getObject()) {
                    WriteToDevice.dynamicStepsHeartRateMeasure(getActivity(), 0);
                    GlobalData.isDynamic = false;
                }

                return null;
            }
        };

        AsyncTaskHelper.execute(runningSessionTask);

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Start resumes from the stored chronometer offset, which stopChrono sets to zero.
        if (v == start) {
            current_state = State.START;
            startChronometer();
            start.setVisibility(View.GONE);
            pause.setVisibility(View.VISIBLE);
            enableDisableDYnamic(true);
        } else if (v == pause) {
            // The pause button's label holds the toggle state. PAUSE pauses and relabels the
            // button RESUME, RESUME resumes and relabels it PAUSE, so any other text makes the
            // click do nothing.
            switch (pause.getText().toString()) {
                case "PAUSE":
                    current_state = State.PAUSE;
                    pauseChrono();
                    pause.setText("RESUME");
                    enableDisableDYnamic(false);
                    break;
                case "RESUME":
                    current_state = State.START;
                    startChronometer();
                    pause.setText("PAUSE");
                    enableDisableDYnamic(true);
                    break;
                default:
                    break;
            }

        } else if (v == stop) {
            // This is read before the state is overwritten. Stop in NONE skips the dialog, while
            // stop after start, pause or an earlier stop shows it.
            boolean sessionStarted = current_state != State.NONE;
            current_state = State.STOP;
            stopChrono();
            pause.setVisibility(View.GONE);
            pause.setText("PAUSE");
            start.setVisibility(View.VISIBLE);
            if (sessionStarted)
                showSessionDialog();
            enableDisableDYnamic(false);
        }
    }

    private void startChronometer() {
        timer.clearAnimation();
        // The base moves back by the stored offset. A pause after 30 s leaves timeWhenStopped =
        // -30,000, so on resume the base is now minus 30 s and the display continues from
        // 00:00:30.
        chronometer.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
        chronometer.start();
    }

    private void pauseChrono() {
        // The timer text blinks while paused, and both startChronometer and stopChrono clear that
        // animation.
        timer.startAnimation(animBlink);
        timeWhenStopped = chronometer.getBase() - SystemClock.elapsedRealtime();
        chronometer.stop();
    }

    private void stopChrono() {
        timer.clearAnimation();
        // Resetting the base and the offset makes the next start count from zero.
        chronometer.setBase(SystemClock.elapsedRealtime());
        timeWhenStopped = 0;
        chronometer.stop();
    }

    /**
     * Switches the device's dynamic step and heart-rate mode on or off and returns whether the
     * device write succeeded. Enabling first shows the dot animation in place of the heart rate
     * and requests a steps reading. GlobalData.isDynamic becomes true only when enabling succeeds,
     * and it is always false after a disable call, even if that write failed.
     */
    public boolean enableDisableDYnamic(boolean status) {
        if (status) {
            showdotView();
            startMeasureStep();
        }
        boolean ret = WriteToDevice.dynamicStepsHeartRateMeasure(getActivity(), status ? 1 : 0);
        if (ret) {
            GlobalData.isDynamic = status;
        }

        if (!status) {
            GlobalData.isDynamic = false;
        }

        return ret;
    }

    /**
     * Returns true only when WriteToDevice.getSteps reports 1.
     */
    private boolean startMeasureStep() {
        return WriteToDevice.getSteps(getActivity()) == 1;

    }

    @Override
    public void onRequestStart(int requestCode) {

    }

    @Override
    public void onRequestLoading(int requestCode, long total, long loadTotal) {

    }

    /**
     * These callbacks for requests that use this fragment as their listener only log.
     */
    @Override
    public void onRequestSuccess(JSONObject result, int requestCode) {
        Log.i(TAG, "" + result.toString());
    }

    @Override
    public void onRequestFail(int requestCode) {
        String result = Integer.toString(requestCode);
        Log.i(TAG, "onRequestFail " + requestCode);

    }

    @Override
    public void onRequestFinish() {

    }

    private void showdotView() {
        // Hides the heart-rate value behind the dot animation until the first heart-rate broadcast
        // swaps them back.
        dot_progress_bar.setVisibility(View.VISIBLE);
        hr.setVisibility(View.GONE);
    }

    private boolean isInStartState() {
        return current_state == State.START;
    }

    /**
     * Recomputes calories and distance from stepsCount alone, using 0.762 m per step and 0.621
     * miles per km. For 1,000 steps, calories = 1000 × 4.5 × 1.75 / 4 / 2 × 75 / 1800 ≈ 41.0,
     * which shows as 41. The distance is 762 m, under 1 km, so 762 is shown and the mile field
     * gets (int)(0.762 × 0.621 × 5280) = 2498.
     */
    private void updateUI() {

        tv_up_data.setText(Integer.toString(stepsCount));
        double calories;
        calories = (double) ((stepsCount * 4.5 * 1.75 / 4 / 2) * 75D / 1800F);
        int car = (int) calories;
        //update ui
        String distance_test_mile;
        float dmeter = (float) (stepsCount * 0.762);
        double dKm = dmeter / 1000F;
        double dMile = dKm * 0.621;
        if (dmeter < 1000) {
            tv_distance.setText("" + (int) dmeter);

            distance_test_mile = "" + (int) (dMile * 5280);
            tv_distance_text_mile.setText("" + distance_test_mile);
        } else {
            // From 1,000 m upward, the km and mile values get one decimal and their labels switch
            // to km and miles. For example, 2,000 steps give 1,524 m, which shows as 1.5 and 0.9.
            DecimalFormat format = new DecimalFormat("0.0");
            String dis = format.format(dKm);
            tv_distance_text.setText("" + getResources().getString(R.string.mainclick_utils_kmtext));
            tv_distance.setText("" + dis);

            distance_test_mile = format.format(dMile);

            tv_distance_text_mile1.setText("" + getResources().getString(R.string.mainclick_utils_miles));
            tv_distance_text_mile.setText("" + distance_test_mile);
        }
        tv_calorie.setText("" + car);
    }

    /**
     * Turns device broadcasts into heart rate and step counts, and drops every broadcast unless
     * the session is in START. Both extras arrive as strings and go through Integer.parseInt,
     * which throws NumberFormatException when the value is missing or not a number.
     */
    public class DynamicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isInStartState())
                return;
            if (intent.getAction().equals("com.braveto.connector.DYNAMIC_HR_MEASUREMENT")) {
                hrCount = Integer.parseInt(intent.getStringExtra("HR_MEASUREMENT"));
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first heart-rate value replaces the dot animation that showdotView
                        // put in its place.
                        if (dot_progress_bar.getVisibility() == View.VISIBLE) {
                            dot_progress_bar.setVisibility(View.GONE);
                            hr.setVisibility(View.VISIBLE);
                        }
                        hr.setText(Integer.toString(hrCount));
                    }
                });

            } else if (intent.getAction().equals("com.braveto.connector.DYNAMIC_STEPS_MEASUREMENT")) {
                int currentSteps = Integer.parseInt(intent.getStringExtra("STEPS_MEASUREMENT"));
                // The first reading only sets the baseline, and later readings give stepsCount =
                // current − baseline, so readings of 500 then 620 give 120. A reading below the
                // baseline, as when the device count restarts, becomes the new baseline and leaves
                // stepsCount unchanged.
                if (last_steps == 0 || last_steps > currentSteps) {
                    last_steps = currentSteps;
                } else {
                    stepsCount = (currentSteps - last_steps);
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                    }
                });

            }
        }
    }

    /**
     * NONE until the first start, then START, PAUSE or STOP as the session buttons are pressed.
     */
    enum State {NONE, START, PAUSE, STOP}

    /**
     * Stores this session's steps in the local database and posts them to the server, but only
     * when a user id is stored in preferences. The local row holds stepsCount plus the value of
     * the first Steps record returned for GlobalData.USER_ID, while the upload sends stepsCount
     * alone. For example, 120 new steps over a stored 3,000 save 3,120 locally and send 120.
     */
    private void saveStepsinDB() {
        String userIdStr = PrefUtils.getString(MyApplication.getInstance(), "User_Info_UserId", "");
        if (!userIdStr.equals("")) {
            // parseInt throws if the stored id is not a number.
            int userId = Integer.parseInt(userIdStr);
            ArrayList<Person> datas = new ArrayList<Person>();
            @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = df.format(new Date(System.currentTimeMillis()));
            String measuretype = MyApplication.getInstance().getString(R.string.str_Measurestep);
            DBManager dbm = new DBManager(getActivity().getApplicationContext());
            int totalsteps = stepsCount;

            List<Person> stepList = dbm.queryFromOneType(GlobalData.USER_ID + "", "Steps", 0);
            if (stepList.size() > 0) {
                Person person = stepList.get(0);
                int dbsteps = 0;
                try {
                    // A stored value that cannot be parsed counts as 0.
                    dbsteps = Integer.parseInt(person.measureData);
                } catch (Exception e) {
                }
                totalsteps += dbsteps;
            }

            Person person = new Person(userId, formattedDate, measuretype, "" + totalsteps, PrefUtils.getString(MyApplication.getInstance(), "Target", ""));
            datas.add(person);
            dbm.add(datas);

            // Latitude and longitude are read from saved preferences as the first two array
            // elements.
            String[] yt = GetLatAndLng.getLatAndLngFromSp(MyApplication.getInstance());
            String latitude = yt[0];
            String longitude = yt[1];

            String[] parameterName = {"userID", "measuredate", "measuretype", "measureData", "rating", "latitude", "longitude", "extra"};
            String userIdInLocal = UserInformationUtils.getUserIDLocal(MyApplication.getInstance());
            Map<String, String> parameterMap = NetWorkAccessTools.getParameterMap(parameterName, userIdInLocal, formattedDate, measuretype, "" + stepsCount, "1", latitude, longitude, AppUtil.getManualExtra(getActivity()));
            NetWorkAccessTools mNetWorkAccessTools = NetWorkAccessTools.initNetWorkAccessTools(getActivity());
            String add_url = HttpUtil.getURLWithActionNameWrite("add.do");
            // Uses request code 101 and its own listener, whose callbacks only log, so the outcome
            // is neither shown to the user nor retried.
            mNetWorkAccessTools.postRequest(add_url, parameterMap, null, 101, new NetWorkAccessTools.RequestTaskListener() {
                @Override
                public void onRequestStart(int requestCode) {
                    Log.i(TAG, "onRequestStart " + requestCode);
                }

                @Override
                public void onRequestLoading(int requestCode, long total, long loadTotal) {
                    Log.i(TAG, "onRequestLoading " + requestCode);
                }

                @Override
                public void onRequestSuccess(Object result, int requestCode) {
                    int ret = 0;
                    Log.i(TAG, "onRequestSuccess " + requestCode);
                }

                @Override
                public void onRequestFail(int requestCode) {
                    Log.i(TAG, "onRequestFail " + requestCode);
                }

                @Override
                public void onRequestFinish() {
                    Log.i(TAG, "onRequestFinish ");
                }
            });
        } else {
            // Reached when no user id is stored, and then nothing is saved locally or sent.
            Log.i(TAG, "userIdStr =为空 离线数据无效 ");
        }
    }

    private void saveSession() {
        // Does nothing when no steps were counted. Otherwise the save and the reset of stepsCount
        // run in one background task, so the count is cleared only after saveStepsinDB returns,
        // and the reset is skipped if that call throws.
        if (stepsCount > 0) {
            Task mTask = new Task() {

                @Override
                protected Void doInBackground(Void... params) {
                    saveStepsinDB();
                    stepsCount = 0;
                    return null;
                }
            };
            AsyncTaskHelper.execute(mTask);
        }
    }

    public void showSessionDialog() {
        // The dialog gets this fragment as its target so that its save button can call
        // saveSession.
        DialogFragment newFragment = SessionCompleteDialogFragment.newInstance();
        ((SessionCompleteDialogFragment) newFragment).setTargetFragment(RunFragment.this, 1);
        newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    /**
     * Asks whether to save or discard a finished session. Touching outside the dialog and every
     * key are ignored, so it closes only through its close, save or discard controls. Save hands
     * off to the target RunFragment, while discard switches MainActivity to the main content
     * screen without saving.
     */
    public static class SessionCompleteDialogFragment extends DialogFragment {

        public static SessionCompleteDialogFragment newInstance() {
            return new SessionCompleteDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog myDialog = new Dialog(getActivity());
            myDialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog;
            myDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            Rect displayRectangle = new Rect();
            Window window = getActivity().getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_dialog_session_complete, null);
            // The minimum size is 85% of the host window's visible width and half its visible
            // height, so a 1080 × 1920 frame gives at least 918 × 960.
            layout.setMinimumWidth((int) (displayRectangle.width() * 0.85f));
            layout.setMinimumHeight((int) (displayRectangle.height() * 0.5f));
            myDialog.setContentView(layout);
            myDialog.setCanceledOnTouchOutside(false);

            ImageView dialogClose = (ImageView) myDialog.findViewById(R.id.text_close);
            dialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SessionCompleteDialogFragment.this.dismiss();

                }
            });

            TextView txtHeader = myDialog.findViewById(R.id.session_details);
            txtHeader.setText("Do you want to save or discard this session?");

            Button btnDiscard = myDialog.findViewById(R.id.tv_dialog_discard);
            Button btnSave = myDialog.findViewById(R.id.tv_dialog_save);

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SessionCompleteDialogFragment.this.dismiss();
                    // The target is null when none was set, and then saving is skipped.
                    RunFragment newFragment = (RunFragment) getTargetFragment();
                    if (newFragment != null) {
                        newFragment.saveSession();
                    }

                }
            });
            btnDiscard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SessionCompleteDialogFragment.this.dismiss();
                    Fragment myfragment = new NewMainContentFramgment();
                    // getActivity is cast to MainActivity, so this button expects that activity as
                    // its host.
                    MainActivity ma = (MainActivity) getActivity();
                    ma.isShow();
                    GlobalData.isMain = true;
                    ma.switchConent(myfragment, true);
                }
            });

            // Swallows all key events so the dialog cannot be dismissed with the back key
            myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });

            return myDialog;
        }
    }
}
