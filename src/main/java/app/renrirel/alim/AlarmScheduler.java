/*
 * Schedules and cancels one-shot broadcast alarms that deliver a memo record to notiReceiver at
 * that record's alarm time. setAlarmMessage turns the stored 12-hour time into 24-hour time with
 * getHour, builds the trigger instant and schedules only times still in the future. Each alarm's
 * PendingIntent uses the record id as its request code, so cancelAlarmMessage given the same id
 * matches and removes it. The AlarmManager is a static field that every constructor overwrites.
 */
package app.renrirel.alim;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.renrirel.renrirelDB_Data;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AlarmScheduler {
    final int WIDGETID = -100;

    final boolean SOLAR = true;
    final boolean LUNAR = false;

    static AlarmManager alarmManager;
    private final Context mContext;

    public AlarmScheduler(Context context) {
        mContext = context;
        alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
    }
    /**
     * Converts a 12-hour clock to 24-hour: AM 12 gives 0, AM 7 gives 7, PM 12 gives 12, PM 3 gives
     * 15. Any ampm value other than Calendar.AM is treated as PM.
     */
    public static int getHour(int ampm, int hour) {
        if(ampm == Calendar.AM) { // 오전
            if(hour==12) hour=0;
        } else { // 오후
            if(hour==12) hour=12;
            else hour+=12;
        }

        return hour;
    }

    private PendingIntent getNotiIntent(renrirelDB_Data item) {
        Intent notifyIntent = new Intent(mContext, notiReceiver.class);
        notifyIntent.putExtra("REQUEST CODE", item.id);
        // A copy of the record travels in the intent; FLAG_UPDATE_CURRENT makes rescheduling the
        // same id replace the extras of the existing PendingIntent instead of keeping the old
        // record.
        notifyIntent.putExtra("dbData", new renrirelDB_Data(item));

        return PendingIntent.getBroadcast(mContext, item.id,
                notifyIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void setNotiAlarm(int alarmType, long triggerAtMillis, PendingIntent operation) {
        try {
            // From P on, the alarm-clock API is used and the same broadcast doubles as the show
            // intent. Without the exact-alarm permission either call throws SecurityException,
            // and an inexact alarm, which needs no permission, is set instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(
                        triggerAtMillis, operation);
                alarmManager.setAlarmClock(info, operation);
            } else {
                alarmManager.setExactAndAllowWhileIdle(alarmType, triggerAtMillis, operation);
            }
        } catch (SecurityException e) {
            alarmManager.setAndAllowWhileIdle(alarmType, triggerAtMillis, operation);
        }
    }

    public void cancelAlarmMessage(int request_code) {
        // PendingIntent matching ignores extras, so the same component and request code are enough
        // to find the alarm that setAlarmMessage registered.
        Intent deleteIntent = new Intent(mContext, notiReceiver.class);
        deleteIntent.putExtra("REQUEST CODE", request_code);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, request_code,
                deleteIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    public void setAlarmMessage(renrirelDB_Data item) {
        Calendar curr = new GregorianCalendar();
        Calendar alarm = new GregorianCalendar();

        int alim_hour=AlarmScheduler.getHour(item.alim_am_pm,item.alim_hour);

        // The month is passed straight to Calendar and so must be zero-based. Seconds are zeroed,
        // but milliseconds keep the current time's value because set does not clear them.
        alarm.set(item.alim_year, item.alim_month, item.alim_day, alim_hour,
                item.alim_minute, 0);
        long diffTimeMillis=alarm.getTimeInMillis()-curr.getTimeInMillis();
        // An alarm time that is already past, or exactly now, is skipped without any error.
        if(diffTimeMillis>0) {
            PendingIntent intent = getNotiIntent(item);
            setNotiAlarm(AlarmManager.RTC_WAKEUP, alarm.getTimeInMillis(), intent);
        }
    }
}
