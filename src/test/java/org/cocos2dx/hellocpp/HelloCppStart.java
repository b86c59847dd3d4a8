package org.cocos2dx.hellocpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import org.cocos2dx.lib.CLog;
import org.cocos2dx.lib.Cocos2dxUser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The start: HelloCpp in its host, driven by the native game's messages. They are read from the file
 * named by -Dmessages, one "type,value1,value2" a line; "click N" clicks item N of the dialog on
 * screen and "click ok" its positive button. After each line it prints what the app did: the
 * activities it started, the dialog it shows, and the log.
 */
@RunWith(RobolectricTestRunner.class)
public class HelloCppStart {

    private HelloCpp activity;
    private AlertDialog shownDialog;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        CLog.m_LogOn = true;
        activity = Robolectric.buildActivity(HelloCpp.class).setup().get();
        report();
        String file = System.getProperty("messages");
        if (file == null) {
            System.out.println("No -Dmessages=FILE given: HelloCpp launched, nothing sent.");
            return;
        }
        for (String line : Files.readAllLines(Paths.get(file))) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            if (line.startsWith("click ")) {
                click(line.substring("click ".length()).trim());
            } else {
                String[] parts = line.split(",", 3);
                Cocos2dxUser.ccMessageInfo(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
            }
            report();
        }
    }

    private void click(String what) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            System.out.println("no dialog on screen");
        } else if (what.equals("ok")) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else {
            shadowOf(dialog).clickOnItem(Integer.parseInt(what));
        }
    }

    private void report() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
                System.out.println("started: chooser \"" + started.getStringExtra(Intent.EXTRA_TITLE) + "\" around "
                        + describe((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)));
            } else {
                System.out.println("started: " + describe(started));
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            ShadowAlertDialog shadow = shadowOf(dialog);
            System.out.println("dialog: \"" + shadow.getTitle() + "\""
                    + (TextUtils.isEmpty(shadow.getMessage()) ? "" : " \"" + shadow.getMessage() + "\"")
                    + (shadow.getItems() != null ? " items " + Arrays.toString(shadow.getItems()) : ""));
        }
        shownDialog = dialog;
    }

    private static String describe(Intent intent) {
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
