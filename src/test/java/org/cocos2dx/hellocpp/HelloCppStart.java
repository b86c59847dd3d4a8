/*
 * Launches HelloCpp under Robolectric and replays a script against it. run reads each line and
 * acts on it by posting a game message, clicking, changing the microphone amplitude, moving the
 * clock, answering a permission request, or setting the volume. After each line it calls report.
 * report drains the main looper and prints only what changed since the last report. It compares
 * against the shownDialog, shownRequest and shownVolume fields and pops every started activity.
 * The permission intent that report captures is what answerPermissionRequest later answers, so an
 * "allow" or "deny" line must come after the line that caused the request.
 */
package org.cocos2dx.hellocpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.selsatec.soundeighthnew.shadows.ShadowMicrophoneMediaRecorder;

import org.cocos2dx.lib.CLog;
import org.cocos2dx.lib.Cocos2dxUser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

/**
 * The start: HelloCpp in its host, driven by the native game's messages. They are read from the file
 * named by -Dmessages, one "type,value1,value2" a line; "click N" clicks item N of the dialog on
 * screen and "click ok" its positive button. The host's part has lines too: "mic N" (the microphone
 * hears amplitude N), "wait MS" (time passes), "allow" / "deny" (the system's answer to the app's last
 * permission request), "volume N" and "key up" / "key down" (the player's music volume and volume
 * keys). After each line it prints what the app did: the activities it started, the dialog it shows,
 * the permissions it asked for, the music volume when it changed, and the log. When the file ends,
 * it closes the app.
 */
@RunWith(RobolectricTestRunner.class)
public class HelloCppStart {

    private ActivityController<HelloCpp> controller;
    private HelloCpp activity;
    /**
     * Last dialog seen by report, compared by identity so the same dialog is printed only once.
     */
    private AlertDialog shownDialog;
    /**
     * Last permission request seen by report, kept so a request already printed is not printed
     * again.
     */
    private ShadowActivity.PermissionsRequest shownRequest;
    /**
     * The system permission intent report pulled from the started activities. It is held until an
     * allow or deny line answers it.
     */
    private Intent permissionDialog;
    /**
     * Music volume at the last report; a change is printed as old -> new.
     */
    private int shownVolume;

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to standard output, so the app's log appears between the
        // script lines.
        ShadowLog.stream = System.out;
        CLog.m_LogOn = true;
        // setup drives the activity through create, start and resume, so the game screen exists
        // before any line is read.
        controller = Robolectric.buildActivity(HelloCpp.class).setup();
        activity = controller.get();
        // Baseline for the volume comparison, so the first report does not print a change.
        shownVolume = audioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        // Prints what launching alone did, before any message is sent.
        report();
        String file = System.getProperty("messages");
        if (file == null) {
            System.out.println("No -Dmessages=FILE given: HelloCpp launched, nothing sent.");
            return;
        }
        // All lines are read up front; a missing or unreadable file throws and ends the run.
        for (String line : Files.readAllLines(Paths.get(file))) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            if (line.startsWith("click ")) {
                click(line.substring("click ".length()).trim());
            } else if (line.startsWith("mic ")) {
                // Applies from the next read onward, so a level shows only after the app samples
                // the microphone again.
                ShadowMicrophoneMediaRecorder.heardAmplitude = Integer.parseInt(line.substring("mic ".length()).trim());
            } else if (line.startsWith("wait ")) {
                // idleFor moves the main looper's clock forward and runs every task that falls due
                // within that span. For example, "wait 300" runs any poll scheduled within the
                // next 300 ms.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(line.substring("wait ".length()).trim())));
            } else if (line.equals("allow") || line.equals("deny")) {
                answerPermissionRequest(line.equals("allow"));
            } else if (line.startsWith("volume ")) {
                audioManager().setStreamVolume(AudioManager.STREAM_MUSIC, Integer.parseInt(line.substring("volume ".length()).trim()), 0);
            } else if (line.equals("key up") || line.equals("key down")) {
                // Down then up, like a real press. Both events reach the activity's
                // dispatchKeyEvent.
                int key = line.equals("key up") ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN;
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            } else {
                // The limit of three keeps commas inside value2. "user,share" gives value2 as the
                // empty string, and "Buy,gold,1,2" gives value2 "1,2".
                String[] parts = line.split(",", 3);
                Cocos2dxUser.ccMessageInfo(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
            }
            // Report after every line, so each line's output follows it and any new permission
            // intent is captured before the next line.
            report();
        }
        System.out.println("> (end of file: the app closes)");
        // Ends the lifecycle in Android's order, so the app sees pause, stop and destroy as it
        // would on close.
        controller.pause().stop().destroy();
        report();
    }

    private AudioManager audioManager() {
        return (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    private void answerPermissionRequest(boolean allow) {
        // Null until report has captured a request, and null again after one is answered, so stray
        // answers are only noted.
        if (permissionDialog == null) {
            System.out.println("no permission request to answer");
            return;
        }
        // As the system's dialog does: it grants, then hands the answer back as the request's result.
        String[] permissions = permissionDialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Grants before replying, so a permission check made by the app's result handler agrees
        // with the answer.
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        }
        // One result per requested permission, all the same. For two permissions, "deny" gives
        // [DENIED, DENIED].
        int[] results = new int[permissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        shadowOf(activity).receiveResult(permissionDialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        // Cleared, so each request is answered at most once.
        permissionDialog = null;
    }

    private void click(String what) {
        // Only the most recent dialog is considered; an older one still on screen cannot be
        // clicked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            System.out.println("no dialog on screen");
        } else if (what.equals("ok")) {
            // "ok" presses the positive button. Any other word is parsed as an item index, and a
            // non-number throws NumberFormatException and stops the run.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else {
            shadowOf(dialog).clickOnItem(Integer.parseInt(what));
        }
    }

    private void report() {
        // Runs work the line posted to the main thread, so the checks below see its effects.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // getNextStartedActivity removes each intent it returns. The loop therefore prints every
        // start once, in order, and leaves none behind.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                permissionDialog = started; // the system's permission dialog: printed below as the request
            } else if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
                System.out.println("started: chooser \"" + started.getStringExtra(Intent.EXTRA_TITLE) + "\" around "
                        + describe((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)));
            } else {
                System.out.println("started: " + describe(started));
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Printed only when the dialog is a different object from last time and is actually
        // showing.
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            ShadowAlertDialog shadow = shadowOf(dialog);
            System.out.println("dialog: \"" + shadow.getTitle() + "\""
                    + (TextUtils.isEmpty(shadow.getMessage()) ? "" : " \"" + shadow.getMessage() + "\"")
                    + (dialog.getListView() != null ? " items " + Arrays.toString(shadow.getItems()) : ""));
        }
        // Recorded even when null or dismissed, so the next report compares against the current
        // state.
        shownDialog = dialog;
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Compared by identity, because a repeated request with the same contents is still a new
        // request.
        if (request != null && request != shownRequest) {
            System.out.println("permission request: " + Arrays.toString(request.requestedPermissions) + " code " + request.requestCode);
        }
        shownRequest = request;
        // Read after the other checks, so a cap applied while handling the line shows here, e.g.
        // "music volume: 10 -> 6".
        int volume = audioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volume != shownVolume) {
            System.out.println("music volume: " + shownVolume + " -> " + volume);
        }
        shownVolume = volume;
    }

    private static String describe(Intent intent) {
        // Builds "action data type key="value" ..." and leaves out data, type or extras when
        // absent, so each started intent fits on one line.
        StringBuilder text = new StringBuilder(intent.getAction());
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(" type ").append(intent.getType());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(' ').append(key).append("=\"").append(extras.get(key)).append('"');
            }
        }
        return text.toString();
    }
}
