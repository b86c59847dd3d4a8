/*
 * Checks HelloCpp's behaviour by driving it the way the native game does, with
 * Cocos2dxUser.ccMessageInfo, and watching Robolectric's records. Those records are started
 * activities, shown dialogs, permission requests, logs and shared preferences, plus shadow classes
 * that capture the language, rewards and audio levels handed back to the game. freshProcess resets
 * all static state before each test, because the singletons and shadow fields would otherwise
 * carry over between tests. A test calls launch and then send. Both drain the main looper, so
 * posted work has finished before the assertions read its results.
 */
package org.cocos2dx.hellocpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.selsatec.soundeighthnew.R;
import com.selsatec.soundeighthnew.shadows.ShadowCocos2dxAudio;
import com.selsatec.soundeighthnew.shadows.ShadowCocos2dxUser;
import com.selsatec.soundeighthnew.shadows.ShadowMicrophoneMediaRecorder;

import org.cocos2dx.lib.Cocos2dxAudio;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxUser;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** What HelloCpp does, driven as the native game drives it: through Cocos2dxUser.ccMessageInfo. */
@RunWith(RobolectricTestRunner.class)
public class HelloCppTest {

    /**
     * The page the game's links to itself are expected to open; the rate and game-link tests
     * compare against it.
     */
    private static final String THIS_GAME = "https://www.taptap.com/app/66969";

    private ActivityController<HelloCpp> controller;
    private HelloCpp activity;

    @Before
    public void freshProcess() throws Exception {
        // The singletons outlive a test in Robolectric's class loader; a new process starts without them.
        clear(YomobAd.class, "m_instance");
        clear(OneWayAd.class, "m_instance");
        clear(UnityAd.class, "m_instance");
        clear(Cocos2dxAudio.class, "m_instance");
        // No message receiver is registered until a launch sets one, which the unknown-message
        // test relies on.
        Cocos2dxUser.userInferface = null;
        // Shadow state that records what the app handed to the game, the audio levels and the
        // microphone's behaviour, emptied so each test counts only its own.
        ShadowCocos2dxUser.reset();
        ShadowCocos2dxAudio.levels.clear();
        ShadowMicrophoneMediaRecorder.heardAmplitude = 0;
        ShadowMicrophoneMediaRecorder.microphoneTaken = false;
        // The microphone permission starts denied, so each microphone test grants it explicitly or
        // goes through the request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
    }

    private static void clear(Class<?> type, String name) throws Exception {
        // Works only on static fields, since set is given a null target. A misspelt name throws
        // NoSuchFieldException and fails the test in setup.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private void launch() {
        controller = Robolectric.buildActivity(HelloCpp.class).setup();
        activity = controller.get();
        // Runs whatever onCreate posted to the main thread, such as the SDK setup these tests
        // later read from the logs.
        idle();
    }

    private static void send(String type, String value1, String value2) {
        Cocos2dxUser.ccMessageInfo(type, value1, value2);
        // Without this, work the message posted to the main thread would not have run when the
        // test asserts.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Each call removes and returns the oldest started intent, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** What the ad stand-ins logged, in order, from the given tags. */
    private static List<String> logs(String... tags) {
        // Reads every log since the last ShadowLog.clear and keeps their order, so tests clear the
        // log first when only later output matters.
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (Arrays.asList(tags).contains(item.tag)) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    /** The ads that the stand-ins with the given tags showed, in order. */
    private static List<String> shows(String... tags) {
        List<String> shows = new ArrayList<String>();
        for (String message : logs(tags)) {
            // Keeps only "show..." lines, such as "showAd yomob-inter" or "show interstitial
            // onewayinter", and drops the setup and preload lines.
            if (message.startsWith("show")) {
                shows.add(message);
            }
        }
        return shows;
    }

    private int musicVolume() {
        return ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private void setMusicVolume(int volume) {
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    private void grantMicrophone() {
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
    }

    /** The system's answer to the app's last permission request. */
    private void answerPermissionRequest(int result) {
        // Requires that a request was made, otherwise request is null. It answers with one result,
        // so it fits single-permission requests only.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        idle();
    }

    private AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that exists but was dismissed counts as none, so assertNull means nothing is on
        // screen.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    // Launch
    @Test
    public void launchBuildsTheGameScreenAndSetsUpTheGame() {
        launch();
        FrameLayout game = activity.findViewById(R.id.gamelyout);
        // Exactly two children: the edit text at index 0, beneath the GL view at index 1.
        assertEquals(2, game.getChildCount());
        assertTrue(game.getChildAt(0) instanceof Cocos2dxEditText);
        assertTrue(game.getChildAt(1) instanceof Cocos2dxGLSurfaceView);
        assertNotNull(activity.findViewById(R.id.banner_ad_container));
        assertFalse(activity.getSupportActionBar().isShowing());
        // The fullscreen bit must be set in the window flags; other flags do not matter.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // 1 is the non-Chinese value, matching the locale rule checked in the next test.
        assertEquals(1, ShadowCocos2dxUser.language);
        assertSame(activity, Cocos2dxUser.userInferface);
        assertTrue(logs("TGSDK").contains("initialize yomob-app"));
        assertTrue(logs("OnewaySdk").contains("configure oneway-app"));
    }

    @Test
    public void languageIsZeroForChineseOnly() {
        Locale before = Locale.getDefault();
        try {
            // Launches once per locale. The default locale is JVM-wide, so finally restores it for
            // the tests that follow.
            for (Locale locale : new Locale[]{Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.JAPAN}) {
                Locale.setDefault(locale);
                launch();
                // The locale name is the failure message. Both Chinese variants give 0 and
                // Japanese gives 1.
                assertEquals(locale.toString(), locale == Locale.JAPAN ? 1 : 0, ShadowCocos2dxUser.language);
            }
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aPlayerWithoutAdsGetsNoAdSdk() {
        // Set before launch, so the no-ads state is already in place when onCreate runs.
        ShadowCocos2dxUser.setNoAd(1);
        launch();
        assertFalse(logs("TGSDK").contains("initialize yomob-app"));
        assertFalse(logs("TGSDK").contains("preloadAd"));
        assertEquals(Collections.emptyList(), logs("OnewaySdk"));
        // The message receiver is still registered even when the ad SDKs are skipped.
        assertSame(activity, Cocos2dxUser.userInferface);
    }

    // Share
    @Test
    public void shareOpensAChooserAroundTheShareText() {
        launch();
        // Both keys are expected to open the same chooser; the key is used as the failure message.
        for (String key : new String[]{"share", "shareDocumet"}) {
            send("user", key, "");
            Intent chooser = nextStarted();
            assertEquals(key, Intent.ACTION_CHOOSER, chooser.getAction());
            // The title extra is read through toString so it can be compared with the string
            // resource.
            assertEquals(activity.getString(R.string.app_name), chooser.getStringExtra(Intent.EXTRA_TITLE).toString());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("text/plain", share.getType());
            assertEquals(activity.getString(R.string.share_title), share.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals(activity.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    // Market
    @Test
    public void gplayOpensTheShareUrl() {
        launch();
        send("user", "gplay", "");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.share_url)), view.getData());
    }

    // Game links
    @Test
    public void gameLinksFollowTheId() {
        launch();
        send("user", "contact", "1263961284");
        // The id "1263961284" should open a different game's page.
        assertEquals(Uri.parse("https://www.taptap.com/app/66965"), nextStarted().getData());
        send("user", "gplaydown", "42");
        // Another id, such as 42, should fall back to this game's page.
        assertEquals(Uri.parse(THIS_GAME), nextStarted().getData());
    }

    // Interstitials and the banner
    @Test
    public void interstitialsRotateBetweenTgsdkAndOneWay() {
        launch();
        // Cleared after launch, so setup lines do not count among the shows.
        ShadowLog.clear();
        for (int show = 0; show < 5; show++) {
            send("user", "showinters", "");
        }
        List<String> shows = shows("TGSDK", "OnewaySdk");
        String tgsdk = "showAd yomob-inter";
        String oneway = "show interstitial onewayinter";
        // Five requests should show the first SDK at positions 1, 3 and 4 and the second at
        // positions 2 and 5.
        assertEquals(Arrays.asList(tgsdk, oneway, tgsdk, tgsdk, oneway), shows);
        // Interstitials give the game nothing.
        assertEquals(Collections.emptyList(), ShadowCocos2dxUser.rewards);
    }

    @Test
    public void aLoadedBannerShowsTheBannerScene() {
        launch();
        ShadowLog.clear();
        // Calls the banner load directly instead of through a message; idle lets its callback show
        // the banner scene.
        YomobAd.getInstance().loadbanner(activity);
        idle();
        assertEquals(Arrays.asList("showAd yomob-banner"), shows("TGSDK"));
    }

    // Rewarded video and its TGSDK award
    @Test
    public void rewardedVideoGivesTheGameTwenty() {
        launch();
        send("user", "videoreward", "");
        assertTrue(logs("TGSDK").contains("showAd yomob-videoreward"));
        // One completed rewarded video gives a single reward of 20.
        assertEquals(Arrays.asList(20), ShadowCocos2dxUser.rewards);
    }

    // Rate prompt
    @Test
    public void rateGivesKeysOpensTheGameAndRemembersIt() {
        launch();
        // Raises the target SDK, so code that branches on it takes the current Android path.
        activity.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.VANILLA_ICE_CREAM; // as built for today's Android
        send("user", "reviewapp", "0");
        AlertDialog dialog = shownDialog();
        // Two items; index 1 is the one that rates.
        assertEquals(Arrays.asList("我要继续娱乐", "给好评,奖励60个钥匙"), Arrays.asList(shadowOf(dialog).getItems()));
        shadowOf(dialog).clickOnItem(1);
        idle();
        // Score 0 gives six rewards of 10 each, 60 keys in all, matching the item's text.
        assertEquals(Collections.nCopies(6, 10), ShadowCocos2dxUser.rewards);
        assertEquals(Uri.parse(THIS_GAME), nextStarted().getData());
        // The "dogotorate" flag is stored as 1 once the player has gone to rate.
        assertEquals(1, activity.getSharedPreferences("rate", Context.MODE_PRIVATE).getInt("dogotorate", 0));
    }

    @Test
    public void rateKeysFollowTheScore() {
        launch();
        // Each pair is score and expected keys: score 1 gives 80, score 2 gives 100.
        int[][] scoreKeys = {{1, 80}, {2, 100}};
        for (int[] pair : scoreKeys) {
            // Cleared each round, so the keys count only this score's rewards.
            ShadowCocos2dxUser.rewards.clear();
            send("user", "reviewapp", String.valueOf(pair[0]));
            // No idle follows the click, so the keys are expected during the click itself.
            shadowOf(shownDialog()).clickOnItem(1);
            assertEquals("score " + pair[0], pair[1], ShadowCocos2dxUser.keys());
        }
    }

    @Test
    public void rateItemZeroOnlyCloses() {
        launch();
        send("user", "reviewapp", "1");
        shadowOf(shownDialog()).clickOnItem(0);
        idle();
        // Item 0 closes the dialog and changes nothing: no reward, no page, no stored flag.
        assertNull(shownDialog());
        assertEquals(Collections.emptyList(), ShadowCocos2dxUser.rewards);
        assertNull(nextStarted());
        assertEquals(0, activity.getSharedPreferences("rate", Context.MODE_PRIVATE).getInt("dogotorate", 0));
    }

    @Test
    public void onceRatedOnlyLowScoresPromptAgain() {
        launch();
        // commit writes synchronously, so the flag is set before the message is handled.
        activity.getSharedPreferences("rate", Context.MODE_PRIVATE).edit().putInt("dogotorate", 1).commit();
        send("user", "reviewapp", "3");
        // Once rated, score 3 should bring no prompt while score 2 still does.
        assertNull(shownDialog());
        send("user", "reviewapp", "2");
        assertNotNull(shownDialog());
    }

    // Microphone
    @Test
    public void microphoneSendsLevelsAndCapsTheMusicWhileRecording() {
        launch();
        grantMicrophone();
        // Starting from 10, recording should cap the music at 6.
        setMusicVolume(10);
        ShadowMicrophoneMediaRecorder.heardAmplitude = 1000;
        send("audio", "start", "");
        assertEquals(6, musicVolume());
        // Start samples at once: amplitude 1000 is sent as the level 60.
        assertEquals(Arrays.asList(60f), ShadowCocos2dxAudio.levels);
        ShadowMicrophoneMediaRecorder.heardAmplitude = 1;
        // Moving the clock 100 ms brings the next sample, which now reads amplitude 1.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("an amplitude of 1 is no sound", Arrays.asList(60f, 0f), ShadowCocos2dxAudio.levels);

        // Stop restores the volume from before the cap.
        send("audio", "stop", "");
        assertEquals(10, musicVolume());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // No further samples after stop, even 300 ms later.
        assertEquals(2, ShadowCocos2dxAudio.levels.size());

        send("audio", "start", "");
        send("audio", "stop", "");
        // A start followed at once by stop must still undo the cap.
        assertEquals("a stop before any audio came in still puts the music back", 10, musicVolume());
    }

    @Test
    public void aMicrophoneInUseRecordsNothingAndStopsCleanly() {
        launch();
        grantMicrophone();
        setMusicVolume(10);
        // With the microphone busy, start records nothing and stop must leave the volume
        // unchanged.
        ShadowMicrophoneMediaRecorder.microphoneTaken = true;
        send("audio", "start", "");
        send("audio", "stop", "");
        assertEquals(10, musicVolume());
        assertEquals(Collections.emptyList(), ShadowCocos2dxAudio.levels);

        ShadowMicrophoneMediaRecorder.microphoneTaken = false;
        send("audio", "start", "");
        // Busy is not remembered: a later start samples normally.
        assertEquals("the next start records", 1, ShadowCocos2dxAudio.levels.size());
    }

    @Test
    public void volumeCapRules() {
        launch();
        grantMicrophone();
        setMusicVolume(4);
        send("audio", "start", "");
        // The cap only lowers the volume; 4 is below it and stays.
        assertEquals("a low volume stays", 4, musicVolume());

        setMusicVolume(15);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Raising the volume while recording is pulled back to 6 when a volume key is pressed.
        assertEquals("a volume key reapplies the cap", 6, musicVolume());

        send("audio", "stop", "");
        setMusicVolume(15);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // After stop the keys leave any volume alone.
        assertEquals("no cap once stopped", 15, musicVolume());
    }

    // Permission answer
    @Test
    public void deniedMicrophoneShowsTheSettingsDialog() {
        launch();
        send("audio", "start", "");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 1, asking only for RECORD_AUDIO.
        assertEquals(1, request.requestCode);
        assertEquals(Arrays.asList(android.Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));
        assertEquals("nothing is recorded without the permission", Collections.emptyList(), ShadowCocos2dxAudio.levels);
        // Removes the system's permission intent, so the next nextStarted returns the settings
        // screen.
        nextStarted(); // the system's permission dialog

        // A denial brings up the dialog with the andiotitle and andiotext strings.
        answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = shownDialog();
        assertEquals(activity.getString(R.string.andiotitle), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.andiotext), shadowOf(dialog).getMessage().toString());
        assertEquals(Collections.emptyList(), ShadowCocos2dxAudio.levels);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = nextStarted();
        // The positive button should open this app's details page in system settings.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.getData());
        // "AudioCheck" is stored as "1" once the request has been answered.
        assertEquals("1", activity.getSharedPreferences("user", Context.MODE_PRIVATE).getString("AudioCheck", "0"));

        // Empty arrays, as when a request is cancelled, should also show the dialog.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertNotNull("a cancelled request counts as denied", shownDialog());
    }

    @Test
    public void grantedMicrophoneStartsRecording() {
        launch();
        send("audio", "start", "");
        // Granted before the answer arrives, so the app's own permission check agrees and it
        // starts recording: one level at once, no dialog.
        grantMicrophone();
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        assertNull(shownDialog());
        assertEquals(1, ShadowCocos2dxAudio.levels.size());
        assertEquals("1", activity.getSharedPreferences("user", Context.MODE_PRIVATE).getString("AudioCheck", "0"));
    }

    // Preload
    @Test
    public void onlyLoadadTwoPreloads() {
        launch();
        ShadowLog.clear();
        send("loadad", "0", "");
        send("loadad", "1", "");
        // Values 0 and 1 log nothing; only 2 preloads.
        assertEquals(Collections.emptyList(), logs("TGSDK"));
        send("loadad", "2", "");
        assertEquals(Arrays.asList("preloadAd"), logs("TGSDK"));
    }

    // Ad callbacks to the game
    @Test
    public void readyVideosAndCompletedOneWayRewardsReachTheGame() {
        launch();
        // Launch should report two ready videos to the game.
        assertEquals("TGSDK's reward video and OneWay's rewarded ad", 2, ShadowCocos2dxUser.videoInfoCount);
        OneWayAd.getInstance().showRewardVideAd(activity);
        idle();
        // A completed rewarded ad from the second SDK gives the game 20.
        assertEquals(Arrays.asList(20), ShadowCocos2dxUser.rewards);
    }

    // Lifecycle
    @Test
    public void lifecycleReachesTgsdk() {
        launch();
        // resultCode RESULT_OK appears as -1 in the logged line.
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        // subList(2, 8) skips the first two entries logged at launch and checks the next six, in
        // lifecycle order.
        assertEquals(Arrays.asList("onStart", "onResume", "onActivityResult 7 -1", "onPause", "onStop", "onDestroy"),
                logs("TGSDK").subList(2, 8));
    }

    // Unknown messages
    @Test
    public void unknownMessagesDoNothing() {
        // Sent before any launch, while no receiver is registered; it must not throw or start
        // anything.
        send("user", "share", "");
        launch();
        // Cleared after launch, so only the unknown messages' output is checked.
        ShadowLog.clear();
        send("iCloudInit", "", "");
        send("user", "leaderboard", "");
        send("user", "hidebanner", "");
        send("Buy", "gold", "1");
        send("nosuchtype", "share", "");
        send("user", "nosuchkey", "");
        assertNull(nextStarted());
        assertNull(shownDialog());
        assertEquals(Collections.emptyList(), ShadowCocos2dxUser.rewards);
        // None of these messages may reach the ad SDK logs.
        assertEquals(Collections.emptyList(), logs("TGSDK", "OnewaySdk"));
    }

    // Public calls
    @Test
    public void marketLinkOpensTheAppInTheGivenMarket() {
        launch();
        PlantformHelp.getInstance().opengAppOnMarket(activity, "com.example.game", "com.example.market");
        Intent market = nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Builds a market URI from the app id and sets the intent's package to the given market.
        assertEquals(Uri.parse("market://details?id=com.example.game"), market.getData());
        assertEquals("com.example.market", market.getPackage());
        PlantformHelp.getInstance().opengAppOnMarket(activity, "", "com.example.market");
        // An empty app id starts nothing.
        assertNull(nextStarted());
    }
}
