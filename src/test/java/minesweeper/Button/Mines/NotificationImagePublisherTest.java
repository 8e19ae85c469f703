/*
 * Exercises the reminder path end to end under Robolectric. A game launched from the start screen
 * is paused and stopped, and the alarms it leaves are read back from the shadow AlarmManager. One
 * alarm's saved broadcast is then handed directly to NotificationImagePublisher, and the
 * notification it posts is checked for the screen it opens and for its text. Last, reminders are
 * switched off in the preferences and the same game is stopped again, which must leave no alarm
 * scheduled. Static app state is reset before the test, because Robolectric keeps it from one test
 * to the next.
 */
package minesweeper.Button.Mines;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.List;

import Dalmelix.Button.Mines.R;
import minesweeper.Button.Mines.structure.PlayActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationImagePublisherTest {
    /**
     * Application context shared by the alarm, notification and preference lookups below.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.resetApp();
    }

    @Test
    public void stoppingTheGameSchedulesRemindersThatOpenTheStartScreen() {
        BoardViewActivity start = Robolectric.buildActivity(BoardViewActivity.class).setup().get();
        // The game intent is taken from the start screen's started activities, so PlayActivity is
        // built exactly as the start screen launches it.
        start.onNewGameClick(null);
        Intent game = shadowOf(start).getNextStartedActivity();
        ActivityController<PlayActivity> play = Robolectric.buildActivity(PlayActivity.class, game).setup();
        // Pausing and stopping the game is the step that schedules the reminders read below.
        play.pause().stop();

        // rc_notify_string of the remote config defaults, "1111111": one reminder a day for a week.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(7, scheduled.size());
        // Only the earliest alarm is checked for lying in the future.
        assertTrue(alarms.getNextScheduledAlarm().triggerAtTime > System.currentTimeMillis());
        PendingIntent operation = scheduled.get(0).operation;
        // getSavedIntent returns the broadcast intent the PendingIntent carries; onReceive is
        // called with it directly, as the system would do when the alarm fires.
        Intent fired = shadowOf(operation).getSavedIntent();
        assertEquals(NotificationImagePublisher.class.getName(), fired.getComponent().getClassName());

        // The alarm fires later, in a process where the start screen is not running.
        BoardViewActivity.isAppRunning = false;
        new NotificationImagePublisher().onReceive(app, fired);
        // Idling the main looper runs any work onReceive posted before the posted notifications
        // are read.
        shadowOf(getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(BoardViewActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The notification's RemoteViews are inflated to read its text; the text is one of five
        // strings, so any of them passes, and the actual text is the failure message.
        View shown = n.contentView.apply(app, null);
        String text = ((TextView) shown.findViewById(R.id.notificationText)).getText().toString();
        List<String> texts = Arrays.asList(app.getString(R.string.notify11), app.getString(R.string.notify12),
                app.getString(R.string.notify13), app.getString(R.string.notify14), app.getString(R.string.notify15));
        assertTrue(text, texts.contains(text));

        // With reminders switched off in the settings, the next stop cancels them.
        MinesweeperPreferenceManager.getInstance(app).edit()
                .putBoolean(MinesweeperPreferenceManager.KEY_NOTIFICATIONS, false).commit();
        // The same activity goes through another restart-to-stop cycle so that its stop handling
        // runs again with reminders off.
        play.restart().resume().pause().stop();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
