/*
 * Robolectric tests of the version check the splash runs at start. Two tests point server_url at a
 * second StubServer whose versions.json lists release 2018112902. With updateFlag 0 the prompt's
 * "later" leads on to LoginActivity; with updateFlag 1 the prompt cannot be cancelled and "now"
 * queues a download of the listed apk. A third test points at a socket that accepts connections
 * but never answers, and checks the splash waits without blocking the main looper. stopNewer stops
 * the extra server after each test.
 */
package com.braveto.w22.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.braveto.testing.StubServerRule;
import com.braveto.w22.utils.PrefUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    /**
     * Null unless promptForNewerApp started a server; stopNewer only stops it when set.
     */
    private StubServer newer;

    /**
     * Kept so tests can read which activity the splash started.
     */
    private WelcomeActivity welcome;

    @After
    public void stopNewer() {
        if (newer != null) {
            newer.stop();
        }
    }

    /** The splash against a server of its own offering app 2018112902 with this updateFlag; returns the update prompt. */
    private AlertDialog promptForNewerApp(int updateFlag) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 2018112902 is one above 2018112901, the newest release the shared server lists, so it
        // reads as an update; updateFlag is spliced into the JSON unchanged.
        Files.write(new File(files.getRoot(), "versions.json").toPath(), ("[{\"appType\": \"9\", \"versionCode\": 2018112902,"
                + " \"versionName\": \"2018112902\", \"filename\": \"app-2018112902.apk\", \"updateFlag\": " + updateFlag + ","
                + " \"description\": \"newer\", \"appCode\": 9}]").getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port, read back through port().
        newer = StubServer.start(0, files.getRoot());
        // Written before the activity is built so the start-up check asks this server.
        PrefUtils.setString(app, "server_url", "http://127.0.0.1:" + newer.port() + "/");
        welcome = Robolectric.buildActivity(WelcomeActivity.class, new Intent(app, WelcomeActivity.class)).setup().get();
        // Advances the main looper's clock by a second so the splash's delayed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The prompt follows a network round trip, so the test polls for it.
        StubServerRule.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(prompt).getMessage().toString().contains("2018112902"));
        return prompt;
    }

    /**
     * At start the server has a newer app (a server of its own: the shared one keeps the installed release) →
     * the update prompt → "later" → the flow goes on to sign-in.
     */
    @Test
    public void newerAppIsOfferedAndLaterGoesOnToSignIn() throws Exception {
        AlertDialog prompt = promptForNewerApp(0);
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StubServerRule.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // Choosing "later" leaves notify false; the default of true passed to the read means the
        // value was written.
        assertFalse(PrefUtils.getBoolean(welcome, "notify", true));
    }

    /** A server slow to answer the version check → the splash waits without holding the main thread, then goes on to sign-in. */
    @Test
    public void slowVersionCheckDoesNotHoldTheSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A listening socket that is never written to; try-with-resources closes it at the end of
        // the block.
        try (ServerSocket silent = new ServerSocket(0)) {
            PrefUtils.setString(app, "server_url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            welcome = Robolectric.buildActivity(WelcomeActivity.class, new Intent(app, WelcomeActivity.class)).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // A second of main-looper time passes with nothing started, so the splash is still
            // waiting, and the looper ran while the request was open.
            assertEquals(null, shadowOf(welcome).peekNextStartedActivity());
            // Accepts the pending connection and closes it at once, so the check gets no answer
            // and the flow moves on.
            silent.accept().close();
        }
        StubServerRule.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    /** A forced update at start → a prompt without "later" → "now" downloads the server's apk and the flow waits. */
    @Test
    public void forcedUpdateHasNoLaterAndDownloads() throws Exception {
        AlertDialog prompt = promptForNewerApp(1);
        // updateFlag 1 makes the prompt non-cancelable.
        assertFalse(shadowOf(prompt).isCancelable());
        // A forced update hides the "later" button.
        assertEquals(android.view.View.GONE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's work reach DownloadManager before the requests are counted.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DownloadManager dm = (android.app.DownloadManager) welcome.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Exactly one download request was queued.
        assertEquals(1, shadowOf(dm).getRequestCount());
        android.database.Cursor c = dm.query(new android.app.DownloadManager.Query());
        assertTrue(c.moveToFirst());
        // The queued URI ends with the filename from versions.json.
        assertTrue(c.getString(c.getColumnIndex(android.app.DownloadManager.COLUMN_URI)).endsWith("app-2018112902.apk"));
        // Nothing was started: the flow stays on the splash while the download runs.
        assertEquals(null, shadowOf(welcome).peekNextStartedActivity());
    }
}
