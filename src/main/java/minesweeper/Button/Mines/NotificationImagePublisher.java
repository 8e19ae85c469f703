/*
 * Schedules and shows the game's reminder notifications. resetNotificationsByString turns a string
 * of per-day digits into one-shot alarms on the system AlarmManager. Each alarm is a broadcast
 * back to this receiver with its own request code, counted upward from 1, and stopNotifications
 * cancels those same codes. When an alarm fires, onReceive decides whether to post, and
 * showNotification builds a custom-layout notification whose text comes either from the day streak
 * or from random resource strings. The request-code numbering is the shared contract: cancelling
 * works because both sides build the same explicit intent and walk codes upward from 1.
 */
package minesweeper.Button.Mines;

import Dalmelix.Button.Mines.R;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import minesweeper.Button.Mines.DayStreak.DayStreakPreference;

public class NotificationImagePublisher extends BroadcastReceiver {

    /**
     * Channel ID used both when the channel is registered and when each notification is built; on
     * API 26 and later the two must match for the notification to appear.
     */
    protected static final String CHANNEL_ID = "minesweeper.Button.Mines";
    /**
     * Fixed notification ID, so each new reminder replaces the one still shown instead of
     * stacking.
     */
    protected static final int notificationId = 1193482;

    /**
     * Spacing between scheduled days: 24 hours normally, or one hour divided by 120 (30 seconds)
     * in demo mode, so a whole schedule can be watched quickly.
     */
    private static final long MY_INTERVAL_DAY = MinesweeperPreferenceManager.DEMO ? AlarmManager.INTERVAL_HOUR / 120 : AlarmManager.INTERVAL_HOUR * 24;
    /**
     * Base unit for spacing within a day; alarms use twice this, so two hours normally and 20
     * seconds in demo mode (3,600,000 / 360 = 10,000 ms, doubled).
     */
    private static final long MY_INTERVAL_HOUR = MinesweeperPreferenceManager.DEMO ? AlarmManager.INTERVAL_HOUR / 360 : AlarmManager.INTERVAL_HOUR;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Posts only when the board activity's static isAppRunning flag is false, except in demo
        // mode where every alarm posts; the user's notification setting is checked after that.
        if (MinesweeperPreferenceManager.DEMO || !BoardViewActivity.isAppRunning) {
            if (MinesweeperPreferenceManager.isNotificationsEnabled(context)) {
                showNotification(context);
            }
        }
    }

    public static void resetNotificationsByString(Context context, String notifyDays)
    {
        // vals[0] is the total alarm count across all days and vals[1] the largest per-day count,
        // e.g. "203" gives {5, 3}.
        int[] vals = sumOfNumbers(notifyDays);
        // Cancels previously scheduled alarms first, so codes that the new schedule does not reuse
        // do not still fire.
        stopNotifications(context, vals[0]);

        Calendar calendar = Calendar.getInstance();
        // Capped at 7, so the window shift below is at most (7 - 1) * 2 = 12 hours.
        int maxPerDay = Math.min(vals[1], 7);

        // Before 10:00 the base time moves to 10:00 sharp; its minute, second and millisecond are
        // then zero, so the 22:00 check below cannot trigger.
        if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
            calendar.set(Calendar.HOUR_OF_DAY, 10);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Calling getTimeInMillis makes the Calendar recompute from the fields just set before
            // they are read back.
            calendar.getTimeInMillis();
        }

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours the day's alarms span after the first: with maxPerDay 3 the alarms sit at +0, +2
        // and +4 hours, so this is 4.
        int additionMinmax = (maxPerDay - 1) * 2;
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int miliSecond = calendar.get(Calendar.MILLISECOND);
        // Example: maxPerDay 3 at 19:30 gives 19 + 4 = 23, so the base becomes 22:00 and then
        // moves back 4 hours to 18:00. A base exactly on the hour is left unchanged.
        if (!MinesweeperPreferenceManager.DEMO && hour + additionMinmax >= 22 && (minute > 0 || second > 0 || miliSecond > 0)) {
            // the last notification of the day must not go past 22:00
            calendar.set(Calendar.HOUR_OF_DAY, 22);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.getTimeInMillis();
            if (maxPerDay > 1) {
                // several notifications a day: start earlier so all of them fit
                calendar.add(Calendar.HOUR_OF_DAY, -additionMinmax);
            }
        }

        // Base instant for the whole schedule; each day's alarms are offset from it.
        long dailyInMillis = calendar.getTimeInMillis();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Creates an explicit intent for the BroadCast Receiver, in this case it is the current class
        Intent intentAlarm = new Intent(context, NotificationImagePublisher.class);
        // Request codes run 1, 2, 3 and so on over all alarms, matching the range
        // stopNotifications cancels. A distinct code keeps each PendingIntent separate; otherwise
        // set would replace the previous alarm.
        int rqCode = 0;
        // Example: "203" from a base of 11:00 schedules codes 1 and 2 at 11:00 and 13:00 one day
        // later, nothing two days later, and codes 3, 4 and 5 at 11:00, 13:00 and 15:00 three days
        // later.
        for (int i = 0; i < notifyDays.length(); i++) {
            // The day offset is added before scheduling, so the first digit's alarms fall one day
            // after the base, the second's two days after, and so on.
            dailyInMillis += MY_INTERVAL_DAY;
            // Each character is that day's alarm count. A 0, or a character whose numeric value is
            // negative, schedules nothing but still advances the day.
            int cnt = Character.getNumericValue(notifyDays.charAt(i));

            // notifications of one day are spaced two hours apart
            long alarmTime = dailyInMillis;
            for (int j = 0; j < cnt; j++) {
                rqCode++;
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, rqCode, intentAlarm, PendingIntent.FLAG_IMMUTABLE);
                // RTC_WAKEUP uses wall-clock time and wakes the device; set creates a one-shot
                // alarm, so nothing repeats until this method runs again.
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                alarmTime += (MY_INTERVAL_HOUR * 2);
            }
        }
    }

    /**
     * Cancels as many codes as the given string would schedule, with a minimum of 21.
     */
    public static void stopNotifications(Context context, String notifyDays)
    {
        int[] vals = sumOfNumbers(notifyDays);
        stopNotifications(context, vals[0]);
    }

    public static void stopNotifications(Context context, int len)
    {
        Intent intentAlarm = new Intent(context, NotificationImagePublisher.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Codes 1 through 21 are cancelled on every call, and more when the total count is larger;
        // cancelling a code with no alarm does nothing.
        int cnt = Math.max(21, len);
        for (int i = 1; i <= cnt; i++) {
            // Must rebuild the same explicit intent and request code used when scheduling, because
            // AlarmManager matches alarms by their PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, intentAlarm, PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);
        }
    }


    public void showNotification(Context context) {
        // Registering on every post is harmless, because creating a channel with an existing ID
        // keeps it and only updates its name and description.
        createNotificationChannel(context);
        Resources res = context.getResources();
        // layout customization
        RemoteViews collapsedView = new RemoteViews(context.getPackageName(),
                R.layout.image_notificatoin);

        String notificationText1 = "";
        String notificationText2 = "";
        // The streak reminder takes priority over the random texts whenever the streak module
        // reports one is due today.
        if (DayStreakPreference.checkIsStreakNeedNotifyToday(context)) {
            int streakDays = DayStreakPreference.getStreakCount(context);
            notificationText1 = res.getString(R.string.notifyStreak1, streakDays);//for Day streak
            notificationText2 = res.getString(R.string.notifyStreak2);
        }
        else {
            notificationText1 = getNotificationText1(res);
            notificationText2 = getNotificationText2(res);
        }

        collapsedView.setTextViewText(R.id.notificationText, notificationText1);
        collapsedView.setTextViewText(R.id.notificationText2, notificationText2);

        // init the required intents
        Intent notificationIntent = new Intent(context, BoardViewActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing board activity to the front instead of
        // stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single content PendingIntent across
        // notifications.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // assemble the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context, CHANNEL_ID).setSmallIcon(R.mipmap.ic_launcher)
                .setCustomContentView(collapsedView).setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // send the notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat
                .from(context);
        // Same ID on every post, so this replaces any reminder still shown.
        notificationManager.notify(notificationId, builder.build());
    }


    public static String getNotificationText1(Resources res)
    {
        // The initial value equals case 0. nextInt(5) yields 0 to 4 and each of those has a case,
        // so every call picks one of five strings with equal odds.
        String nt = res.getString(R.string.notify11);
        Random rnd = new Random();
        int rndInt = rnd.nextInt(5);
        switch (rndInt) {
            case 0:
                nt = res.getString(R.string.notify11);
                break;
            case 1:
                nt = res.getString(R.string.notify12);
                break;
            case 2:
                nt = res.getString(R.string.notify13);
                break;
            case 3:
                nt = res.getString(R.string.notify14);
                break;
            case 4:
                nt = res.getString(R.string.notify15);
                break;
        }
        return nt;
    }

    public static String getNotificationText2(Resources res)
    {
        // Same five-way random pick as getNotificationText1, over the second line's strings; the
        // two lines are chosen independently.
        String nt = res.getString(R.string.notify21);
        Random rnd = new Random();
        int rndInt = rnd.nextInt(5);
        switch (rndInt) {
            case 0:
                nt = res.getString(R.string.notify21);
                break;
            case 1:
                nt = res.getString(R.string.notify22);
                break;
            case 2:
                nt = res.getString(R.string.notify23);
                break;
            case 3:
                nt = res.getString(R.string.notify24);
                break;
            case 4:
                nt = res.getString(R.string.notify25);
                break;
        }
        return nt;
    }

    /**
     * Returns {sum, max} over the characters' numeric values, counting only positive ones; an
     * empty string gives {0, 0}.
     */
    public static int[] sumOfNumbers(String numbersString) {
        int sum = 0;
        int maxVal = 0;


        for (int i = 0; i < numbersString.length(); i++) {
            char currentChar = numbersString.charAt(i);
            int number = Character.getNumericValue(currentChar);

            // Skips zero and characters with no numeric value, for which getNumericValue returns
            // -1.
            if (number > 0) {
                sum += number;
                if (maxVal < number)
                {
                    maxVal = number;
                }
            }
        }

        int[] vals = new int[2];//0 - sum, 1 - max
        vals[0] = sum;
        vals[1] = maxVal;
        return vals;
    }

    public static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Resources res = context.getResources();
            CharSequence name = res.getString(R.string.channel_name_notific);
            String description = res.getString(R.string.channel_description_notific);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Debug helper that logs a given instant, its request code and the two-hour in-day spacing
     * under the "MyLogs" tag.
     */
    public static void logAlarms(long dailyInMillis, int rqCode)
    {
        // Calendar in the default timezone
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dailyInMillis);

        // Convert the Calendar to a human-readable format
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // Uses the calendar's default time zone, so the logged clock time matches the local time
        // the alarm was computed in.
        sdf.setTimeZone(calendar.getTimeZone());
        sdf.setCalendar(calendar);
        String readableTime = sdf.format(calendar.getTime());

        // Log the time with the specified timezone
        Log.d("MyLogs", "dailyInMillis="+dailyInMillis+" requestCode="+rqCode+" MY_INTERVAL_HOUR="+ MY_INTERVAL_HOUR * 2);
        Log.d("MyLogs", "alarm set to " + readableTime);
        Log.d("MyLogs", "timezone=" + calendar.getTimeZone());
    }
}
