/*
 * Exercises MyService under Robolectric: each test seeds six integer timers in the TimeToNotify
 * preferences, starts the service as the system would, moves the main looper clock forward in
 * whole seconds, then reads the timers back or inspects posted notifications. The expected numbers
 * show the first timer falling by 1000 and the others by 1 per second, each timer owning
 * notification id equal to its KEYS position plus one, and the service stopping itself when done
 * or when the static StopService flag is set.
 */
package com.melviren.fuelPushManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    /**
     * Order matters: write() and stored() pair values with keys by index, and index i is checked
     * against notification id i + 1.
     */
    static final String[] KEYS = {"TimeInMilis", "ReminderCallDuration", "healthTimer",
            "dailyLeaderBoardTimer", "weaklyLeaderBoardTimer", "MonthlyLeaderBoardTimer"};
    /**
     * Placed on the installed package so the test can check that pushes carry the game's own icon.
     */
    static final int ICON = 0x7f020001;

    Application app;
    SharedPreferences prefs;
    NotificationManager manager;
    ShadowNotificationManager notifications;
    String game;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
        // The instance is built only to read the package name the service looks for; it is never
        // started.
        game = new MyService().PackageName;
    }

    /**
     * Registers the game with a MAIN/LAUNCHER activity so a launch lookup for it resolves to game
     * + ".Main", which the push test expects as each notification's target.
     */
    void installGame() {
        PackageInfo info = new PackageInfo();
        info.packageName = game;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = game;
        info.applicationInfo.icon = ICON;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(game, game + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Values fill KEYS from the front, so fewer than six leave the later keys absent; commit()
     * writes before the service starts reading.
     */
    void write(int... values) {
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < values.length; i++) editor.putInt(KEYS[i], values[i]);
        editor.commit();
    }

    int[] stored() {
        int[] values = new int[KEYS.length];
        // Integer.MIN_VALUE marks a key the service never wrote.
        for (int i = 0; i < KEYS.length; i++) values[i] = prefs.getInt(KEYS[i], Integer.MIN_VALUE);
        return values;
    }

    MyService start() {
        return starting().get();
    }

    ServiceController<MyService> starting() {
        // Runs onCreate and then onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(MyService.class).create().startCommand(0, 1);
    }

    void tick(int seconds) {
        // Only this advances time, so each second runs whatever the service has due on the main
        // looper in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void countsDownAndWritesAllSixBack() {
        write(2500, 3, 4, 5, 6, 7);
        start();
        tick(2);
        // 2500 loses 1000 per second and the counts 1 each: 2500, 3 become 500, 1 after two
        // seconds.
        assertEquals("[500, 1, 2, 3, 4, 5]", Arrays.toString(stored()));
    }

    @Test
    public void destroyedInstanceStopsTickingAndNewOneResumesFromStoredCounts() {
        write(9000, 9, 9, 9, 9, 9);
        ServiceController<MyService> first = starting();
        tick(1);
        first.destroy();
        start();
        tick(1);
        // 9000 becomes 8000 after one second; had the destroyed instance kept running, the new
        // one's second would leave 6000, not 7000.
        assertEquals("[7000, 7, 7, 7, 7, 7]", Arrays.toString(stored()));
    }

    @Test
    public void postsEachPushOnceAsItsValueCrossesZero() {
        installGame();
        write(2500, 2, 3, 4, 5, 6);
        // A count n posts on tick n + 1: value 2 goes 1, 0, then -1 on tick 3, and 2500 goes 1500,
        // 500, then -500 on tick 3.
        start();
        tick(2);
        assertTrue(notifications.getAllNotifications().isEmpty());
        String[][] expected = {
                {"Energy is Full", "Your Energy is now Full!!\nCome back and take on the enemy soldiers."},
                {"Come Back!", "Come Back! Take on the enemy soldiers."},
                {"Your health is full", "Come Back! Take on the enemy soldiers."},
                {"Daily competition has ended", "Click to Claim Your Reward."},
                {"Weekly competition has ended", "Click to Claim Your Rewards"},
                {"Monthly competition has ended", "Click to Claim Your Rewards"}};
        int[] firstTick = {3, 3, 4, 5, 6, 7};
        for (int second = 3; second <= 8; second++) {
            tick(1);
            for (int id = 1; id <= 6; id++) {
                Notification push = notifications.getNotification(id);
                assertEquals("push " + id + " at second " + second, firstTick[id - 1] == second, push != null);
                if (push == null) continue;
                assertEquals(expected[id - 1][0], push.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
                assertEquals(expected[id - 1][1], push.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
                assertEquals(ICON, push.icon);
                assertEquals(new ComponentName(game, game + ".Main"),
                        shadowOf(push.contentIntent).getSavedIntent().getComponent());
            }
            // Clearing every second means a push found later would be a repost, so the null checks
            // prove each fires exactly once.
            manager.cancelAll();
        }
    }

    @Test
    public void missingKeysFireOnFirstTickEvenWithoutTheGame() {
        start();
        tick(1);
        assertEquals(6, notifications.size());
        // With nothing stored all six fire at once, and without the game installed the push
        // carries icon 0.
        assertEquals(0, notifications.getNotification(2).icon);
    }

    @Test
    public void stopRequestZeroesAllSixPostsNothingAndStops() {
        write(1500, 5, 5, 5, 5, 5);
        MyService service = start();
        tick(1);
        MyService.StopService = true;
        // 500 would cross zero on this tick, yet the stop request wins: everything is zeroed and
        // nothing posts.
        tick(1);
        assertEquals("[0, 0, 0, 0, 0, 0]", Arrays.toString(stored()));
        assertTrue(shadowOf(service).isStoppedBySelf());
        tick(3);
        assertEquals(0, notifications.size());
        assertEquals("[0, 0, 0, 0, 0, 0]", Arrays.toString(stored()));
    }

    @Test
    public void stopsItselfOnceEveryPushHasHadItsTick() {
        write(0, 0, 0, 0, 0, 3);
        MyService service = start();
        // The last count 3 posts on tick 4, so the service is still running here.
        tick(4);
        assertFalse(shadowOf(service).isStoppedBySelf());
        tick(1);
        assertTrue(shadowOf(service).isStoppedBySelf());
        tick(2);
        // The count reached -2 on tick 5 and three more seconds leave it there, so the timers stop
        // once the service stops itself.
        assertEquals(-2, stored()[5]);
    }
}
