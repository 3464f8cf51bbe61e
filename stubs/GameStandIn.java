// Stand-in for the game that hosts this plug-in: a host program, not rebuilt here. It does the game's
// part and no more: installs the game's package, writes the timers, starts MyService as Android does,
// runs the main looper a second at a time and prints what the service did. Started from the README as
//   mvn -q test -Dtest=GameStandIn -Dtimers=2500,3,4,5,6,7 [-Dseconds=60] [-DstopAt=N]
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
import com.melviren.fuelPushManager.MyService;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GameStandIn {
    static final String[] KEYS = {"TimeInMilis", "ReminderCallDuration", "healthTimer",
            "dailyLeaderBoardTimer", "weaklyLeaderBoardTimer", "MonthlyLeaderBoardTimer"};

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<MyService> controller = Robolectric.buildService(MyService.class);
        MyService service = controller.get();
        String game = service.PackageName;

        PackageInfo info = new PackageInfo();
        info.packageName = game;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = game;
        info.applicationInfo.icon = 0x7f020000;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(game, game + ".MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        SharedPreferences prefs = app.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String[] timers = System.getProperty("timers", "").split(",", -1);
        for (int i = 0; i < Math.min(timers.length, KEYS.length); i++) {
            String value = timers[i].trim();
            if (!value.isEmpty()) editor.putInt(KEYS[i], Integer.parseInt(value));
        }
        editor.commit();

        controller.create().startCommand(0, 1);
        int seconds = Integer.getInteger("seconds", 60);
        int stopAt = Integer.getInteger("stopAt", -1);
        // The run ends after the given number of seconds even if the service is still going,
        // unlike Android, where a started service keeps running until it or the system stops it.
        for (int passed = 0; passed < seconds && !shadowOf(service).isStoppedBySelf(); passed++) {
            if (passed == stopAt) MyService.StopService = true;
            // Time here is Robolectric's simulated clock: each pass advances it by one second and
            // runs due messages at once, where a device's looper would wait in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        for (int id = 1; id <= 6; id++) {
            Notification push = notifications.getNotification(id);
            if (push == null) continue;
            System.out.println("push " + id + ": " + push.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + push.extras.getCharSequence(Notification.EXTRA_TEXT).toString().replace("\n", " ")
                    + " | icon 0x" + Integer.toHexString(push.icon)
                    + " | opens " + shadowOf(push.contentIntent).getSavedIntent().getComponent());
        }
        for (String key : KEYS) System.out.println(key + " = " + prefs.getInt(key, 0));
        System.out.println("stopped itself: " + shadowOf(service).isStoppedBySelf());
    }
}
