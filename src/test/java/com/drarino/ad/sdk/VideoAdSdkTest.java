/*
 * Runs the SDK the way an app's Activity would, under Robolectric, with a local BackEnd loaded
 * from stubs/apps.json. Tests share the singleton SDK, so tearDown destroys it after each one. A
 * single Recorder serves as both init and ad listener and logs every callback as a string, and
 * await idles the main looper until the expected list has arrived. The viewer's clicks,
 * completions and closes are played by calling the listeners the DSP classes expose, such as
 * MTGRewardVideoHandler.playing.
 */
package com.drarino.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.centrixlink.SDK.Centrixlink;
import com.drarino.ad.sdk.adapter.VideoAdSdkImpl;
import com.drarino.ad.sdk.config.ConfigManager;
import com.drarino.ad.sdk.rewardvideo.MintegralAdapter;
import com.drarino.ad.sdk.rewardvideo.NgaAdapter;
import com.drarino.ad.sdk.rewardvideo.TouTiaoAdapter;
import com.mintegral.msdk.out.MTGRewardVideoHandler;

import cn.alletia.nga.properties.NGAVideoController;
import example.tracker.BackEnd;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The SDK as an app's Activity calls it, against the stand-ins of the DSPs and the back end. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdSdkTest {

    /**
     * One process-wide instance, so whatever a test leaves running or loaded carries into the next
     * unless tearDown destroys it.
     */
    private final VideoAdSdkImpl sdk = VideoAdSdkImpl.getInstance();
    private final Recorder recorder = new Recorder();
    private Activity activity;

    @BeforeClass
    public static void startBackEnd() throws Exception {
        // Started once for the whole class, so reports from every test collect in the same
        // BackEnd; report filters by slot for that reason.
        BackEnd.start(new File("stubs/apps.json"));
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Without destroy, the next test's init would be refused as already running, as
        // initIsRefusedOffTheMainThreadWithoutActivityAndWhenAlreadyRunning shows.
        sdk.destroy();
    }

    @Test
    public void versionIsThree() {
        assertEquals(3, sdk.getVersionCode());
    }

    @Test
    public void initAsksForPermissionsFetchesConfigAndInitsEveryDsp() {
        sdk.init(activity, "demo-app", true, recorder);

        // The app activity has neither permission, so init starts PermissionRequestActivity;
        // building it from the captured intent runs its onCreate, which makes the request checked
        // below.
        Intent started = shadowOf(activity).getNextStartedActivity();
        PermissionRequestActivity permissions = Robolectric.buildActivity(PermissionRequestActivity.class, started).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));
        // new int[2] holds two zeros, which is PERMISSION_GRANTED, though the activity finishes
        // whatever the results are.
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[2]);
        assertTrue(permissions.isFinishing());

        await("onSuccess");
        List<String> keys = new ArrayList<>();
        for (ConfigManager.DspConfig dsp : ConfigManager.getInstance().getDspList()) {
            keys.add(dsp.key);
        }
        // The order is the config's order, kept by ConfigManager's LinkedHashMap.
        assertEquals(Arrays.asList("mobvista", "toutiao", "jiuyou", "yinyi"), keys);
        assertEquals("tt-code", ConfigManager.getInstance().getSlot("video-toutiao").dspSlots.get("toutiao").slotId);
    }

    @Test
    public void initIsRefusedOffTheMainThreadWithoutActivityAndWhenAlreadyRunning() throws Exception {
        Thread background = new Thread(new Runnable() {
            @Override
            public void run() {
                sdk.destroy();
                sdk.init(activity, "demo-app", false, recorder);
            }
        });
        background.start();
        background.join();
        sdk.init(null, "demo-app", false, recorder);
        sdk.init(activity, "demo-app", false, recorder);
        sdk.init(activity, "demo-app", false, recorder);
        // Three refusals are recorded before the calls return: the init on the background thread,
        // the one with a null activity, and the second main-thread call while the first still
        // runs. The first call's onSuccess arrives only once await runs the looper.
        assertEquals(Arrays.asList("onFailed", "onFailed", "onFailed"), recorder.events);
        await("onFailed", "onFailed", "onFailed", "onSuccess");
    }

    @Test
    public void initFailsForAnUnknownAppOrAFailingDspAndCanRunAgain() {
        // Each failed init leaves the SDK free for the next one: an app the back end does not
        // know, one whose DSP fails to init, and one whose config names an unknown DSP. demo-app's
        // final success shows this.
        sdk.init(activity, "no-such-app", false, recorder);
        await("onFailed");
        sdk.init(activity, "broken-dsp-app", false, recorder);
        await("onFailed", "onFailed");
        sdk.init(activity, "unknown-dsp-app", false, recorder);
        await("onFailed", "onFailed", "onFailed");
        sdk.init(activity, "demo-app", false, recorder);
        await("onFailed", "onFailed", "onFailed", "onSuccess");
    }

    @Test
    public void mintegralLoadsShowsAndReportsUnderThePlatformSlot() {
        loadAndShow("video-mobvista");
        MTGRewardVideoHandler.playing.onVideoAdClicked("mtg-unit");
        // A first argument of false gives no onAdComplete; loadAndShowReportToTheTracker passes
        // true and gets a cplt report.
        MTGRewardVideoHandler.playing.onAdClose(false, "coin", 10);
        assertAdEvents("video-mobvista", "onAdClick", "onAdClose");
    }

    @Test
    public void toutiaoLoadsShowsAndReportsUnderThePlatformSlot() {
        loadAndShow("video-toutiao");
        TTRewardVideoAd.playing.onAdVideoBarClick();
        TTRewardVideoAd.playing.onVideoComplete();
        // Once shown, the Toutiao ad counts as used, so hasAd is false before any close.
        assertFalse(sdk.hasAd("video-toutiao"));
        assertAdEvents("video-toutiao", "onAdClick", "onAdComplete");
    }

    @Test
    public void ngaLoadsShowsAndReportsUnderThePlatformSlot() {
        loadAndShow("video-jiuyou");
        NGAVideoController.playing.onClickAd();
        NGAVideoController.playing.onCompletedAd();
        NGAVideoController.playing.onCloseAd();
        assertAdEvents("video-jiuyou", "onAdClick", "onAdComplete", "onAdClose");
    }

    @Test
    public void centrixlinkLoadsShowsAndReportsUnderThePlatformSlot() {
        loadAndShow("video-yinyi");
        Map<String, Object> extra = new HashMap<>();
        // An action with an empty extra map reports nothing. The close then reports click and
        // completion from its isClick and playFinished flags, before onAdClose.
        Centrixlink.sharedInstance().listeners.get(0).centrixLinkVideoADAction(extra);
        extra.put("playFinished", true);
        extra.put("isClick", true);
        Centrixlink.sharedInstance().listeners.get(0).centrixLinkVideoADClose(extra);
        assertAdEvents("video-yinyi", "onAdClick", "onAdComplete", "onAdClose");
    }

    @Test
    public void loadAndShowFailUnderThePlatformSlot() {
        sdk.setAdListener(recorder);
        sdk.loadAd("video-mobvista");
        sdk.showAd("video-mobvista");
        assertEquals(Arrays.asList("onAdLoadFailed video-mobvista please init first",
                "onAdShowFailed video-mobvista please init first"), recorder.events);
        recorder.events.clear();

        init();
        sdk.loadAd("no-such-slot");
        sdk.loadAd("video-no-weight");
        sdk.showAd("video-toutiao");
        sdk.loadAd("video-mobvista");
        sdk.loadAd("video-mobvista");
        // The no-fill failure comes with an empty errMsg, so the expected string ends in a space.
        sdk.loadAd("video-no-fill");
        // The refusals appear in call order: an unknown slot, video-no-weight, a show before any
        // load, and the second video-mobvista load while the first is still loading. The first
        // load's success and the no-fill failure arrive later, from the looper, so they come last.
        await("onSuccess", "onAdLoadFailed no-such-slot load ad failed, slot id is wrong",
                "onAdLoadFailed video-no-weight load ad failed",
                "onAdShowFailed video-toutiao no ad to show, please load ad first",
                "onAdLoadFailed video-mobvista is loading ad",
                "onAdLoadSuccess video-mobvista",
                "onAdLoadFailed video-no-fill ");
        recorder.events.clear();

        sdk.destroy();
        // destroy comes first, since a second init would otherwise be refused.
        sdk.init(activity, "unplayable-app", false, recorder);
        await("onSuccess");
        sdk.setAdListener(recorder);
        sdk.loadAd("video-unplayable");
        await("onSuccess", "onAdLoadFailed video-unplayable ");
    }

    @Test
    public void loadAndShowReportToTheTracker() throws Exception {
        init();
        sdk.loadAd("video-tracked");
        await("onSuccess", "onAdLoadSuccess video-tracked");
        sdk.showAd("video-tracked");
        MTGRewardVideoHandler.playing.onVideoAdClicked("mtg-tracked");
        // true here is what produces the cplt report checked below.
        MTGRewardVideoHandler.playing.onAdClose(true, "coin", 10);

        JSONObject request = report("req");
        // u is DeviceInfo's MD5 id; si has the same 32-hex form, and every later report must
        // repeat both values.
        assertTrue(request.getString("u").matches("[0-9a-f]{32}"));
        assertTrue(request.getString("si").matches("[0-9a-f]{32}"));
        assertEquals("demo-app", request.getString("a"));
        // ds holds mobvista's key, app id and slot id, separated by commas and ended by |.
        assertEquals("mobvista,mtg-app,mtg-tracked|", request.getString("ds"));
        // Each later event names the DSP that served it: ds is now the bare slot id, and the key
        // and app id move to dk and da.
        for (String event : Arrays.asList("resp", "reqimpr", "impr", "clk", "cplt", "cls")) {
            JSONObject report = report(event);
            assertEquals(event, request.getString("u"), report.getString("u"));
            assertEquals(event, request.getString("si"), report.getString("si"));
            assertEquals(event, "demo-app", report.getString("a"));
            assertEquals(event, "mobvista", report.getString("dk"));
            assertEquals(event, "mtg-app", report.getString("da"));
            assertEquals(event, "mtg-tracked", report.getString("ds"));
        }
    }

    @Test
    public void destroyReleasesEveryAdapterAndInitRunsAgain() {
        init();
        for (String slot : Arrays.asList("video-mobvista", "video-toutiao", "video-jiuyou", "video-yinyi")) {
            sdk.loadAd(slot);
            await("onSuccess", "onAdLoadSuccess " + slot);
            // Drops this slot's onAdLoadSuccess so the list is back to just onSuccess, and the
            // next await expects the same two-item shape.
            recorder.events.remove(1);
        }
        // The adapters are queried under their own DSP slot ids, not the platform ones.
        assertTrue(MintegralAdapter.getInstance().hasAd("mtg-unit"));

        sdk.destroy();
        assertFalse(MintegralAdapter.getInstance().hasAd("mtg-unit"));
        assertFalse(TouTiaoAdapter.getInstance().hasAd("tt-code"));
        assertFalse(NgaAdapter.getInstance().hasAd("nga-pos"));
        assertTrue(Centrixlink.sharedInstance().listeners.isEmpty());
        assertFalse(sdk.hasAd("video-mobvista"));

        sdk.init(activity, "demo-app", false, recorder);
        // The recorder is never cleared in this test, so the second onSuccess is this init's.
        await("onSuccess", "onSuccess");
    }

    private void init() {
        sdk.init(activity, "demo-app", false, recorder);
        // Every caller therefore expects onSuccess as the first recorded event, with ad events
        // after it.
        await("onSuccess");
        sdk.setAdListener(recorder);
    }

    private void loadAndShow(String slot) {
        init();
        assertFalse(sdk.hasAd(slot));
        sdk.loadAd(slot);
        await("onSuccess", "onAdLoadSuccess " + slot);
        assertTrue(sdk.hasAd(slot));
        sdk.showAd(slot);
        // No await: onAdShowSuccess is already present at index 2, right after onSuccess and
        // onAdLoadSuccess at indexes 0 and 1.
        assertEquals("onAdShowSuccess " + slot, recorder.events.get(2));
    }

    private void assertAdEvents(String slot, String... events) {
        List<String> expected = new ArrayList<>(Arrays.asList("onSuccess", "onAdLoadSuccess " + slot, "onAdShowSuccess " + slot));
        for (String event : events) {
            expected.add(event + " " + slot);
        }
        assertEquals(expected, recorder.events);
    }

    /** Waits, running the main looper, until the events are the expected ones. */
    private void await(String... expected) {
        // Stops once the count is reached and then compares the whole list, so a wrong or extra
        // early event fails; events that arrive after this point are left for the next await.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recorder.events.size() >= expected.length;
            }
        });
        assertEquals(Arrays.asList(expected), recorder.events);
    }

    /** The one report of this event on the slot video-tracked, once it has arrived. */
    private JSONObject report(final String event) throws Exception {
        final List<JSONObject> reports = new ArrayList<>();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                reports.clear();
                // The list is rebuilt on every poll, because received returns all reports of this
                // event so far; only those for video-tracked are kept.
                for (JSONObject report : BackEnd.received(event)) {
                    if ("video-tracked".equals(report.getString("s"))) {
                        reports.add(report);
                    }
                }
                return !reports.isEmpty();
            }
        });
        assertEquals(event, 1, reports.size());
        return reports.get(0);
    }

    private static void waitFor(Callable<Boolean> condition) {
        try {
            // At most 1000 polls 10 ms apart, about ten seconds; idling the main looper between
            // polls runs the callbacks that the SDK and DSP classes post there. On timeout it
            // returns quietly, and the caller's assertion shows what arrived.
            for (int i = 0; i < 1000 && !condition.call(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Exceptions from the condition, such as a JSONException in report, fail the test.
            throw new AssertionError(e);
        }
    }

    private static class Recorder implements InitListener, AdListener {
        /**
         * Synchronized because callbacks can come from other threads, as with the init refused on
         * the background thread above.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onSuccess() {
            events.add("onSuccess");
        }

        @Override
        public void onFailed() {
            events.add("onFailed");
        }

        @Override
        public void onAdLoadSuccess(String adSlotId) {
            events.add("onAdLoadSuccess " + adSlotId);
        }

        @Override
        public void onAdLoadFailed(String adSlotId, int errCode, String errMsg) {
            events.add("onAdLoadFailed " + adSlotId + " " + errMsg);
        }

        @Override
        public void onAdShowSuccess(String adSlotId) {
            events.add("onAdShowSuccess " + adSlotId);
        }

        @Override
        public void onAdShowFailed(String adSlotId, int errCode, String errMsg) {
            events.add("onAdShowFailed " + adSlotId + " " + errMsg);
        }

        @Override
        public void onAdClick(String adSlotId) {
            events.add("onAdClick " + adSlotId);
        }

        @Override
        public void onAdClose(String adSlotId) {
            events.add("onAdClose " + adSlotId);
        }

        @Override
        public void onAdComplete(String adSlotId) {
            events.add("onAdComplete " + adSlotId);
        }
    }
}
