/*
 * Lets the user pick a new date and time for a memo alarm and hands the result to the hosting
 * activity. The caller's arguments fill static fields that seed the date and time pickers, and
 * date changes are copied into those fields as they happen. The confirm button reads the time
 * picker, rejects any moment not after now, converts the hour to a 12-hour value with an AM/PM
 * flag and calls setAlimTime on the host. Kind, id and fileDate are not edited here and are passed
 * back as received.
 */
package app.renrirel.alim;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.renrirel.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AlimTimeDialog extends DialogFragment {
    private OnAlimTimeSetListener rtListener;
    Context mContext;
    TimePicker timePicker;
    /**
     * Shared by every instance and kept between shows, so without arguments the pickers start from
     * the last values used.
     */
    static int Kind, ID, Year, Month, Day, amORpm, Hour, Minute;
    static long fileDate;

    public static AlimTimeDialog newInstance() {
        return new AlimTimeDialog();
    }

    public interface OnAlimTimeSetListener {
        void setAlimTime(int kind, int id, long fileDate, int year, int month, int day, int am_pm, int hour, int minute);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContext = getActivity();
        Bundle args = getArguments();

        if(args != null) {
            Kind = args.getInt("kind");
            ID = args.getInt("id");
            fileDate = args.getLong("filedate");
            Year = args.getInt("year");
            Month = args.getInt("month");
            Day = args.getInt("day");
            amORpm=args.getInt("am_pm");
            Hour = args.getInt("hour");
            Minute = args.getInt("minute");
        }

        // The hosting activity must implement OnAlimTimeSetListener, or this cast throws
        // ClassCastException.
        rtListener = (OnAlimTimeSetListener) mContext;
        View confirmView = View.inflate(mContext, R.layout.dialog_alim_time, null);

        DatePicker datePicker = confirmView.findViewById(R.id.datePicker);
        datePicker.init(Year, Month, Day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                AlimTimeDialog.Year = year;
                AlimTimeDialog.Month = monthOfYear;
                AlimTimeDialog.Day = dayOfMonth;
            }
        });

        timePicker = confirmView.findViewById (R.id.timePicker);
        // The stored hour comes in 12-hour form with an AM/PM flag; the result of
        // AlarmScheduler.getHour is passed to setCurrentHour, which takes 0 to 23.
        int hour = AlarmScheduler.getHour(amORpm,Hour);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(Minute);

        Button btn = confirmView.findViewById(R.id.confirm_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus makes the picker commit a value still being typed into its fields
                // before it is read.
                timePicker.clearFocus();

                Hour = timePicker.getCurrentHour();
                Minute = timePicker.getCurrentMinute();


                // current time
                Calendar cal = new GregorianCalendar();
                // chosen alarm time
                Calendar set_time = new GregorianCalendar();

                // set keeps the milliseconds of the current moment, so a time in the current
                // minute fails the check below: at 10:30:20 a choice of 10:30 gives 10:30:00 plus
                // those milliseconds, which is earlier than now.
                set_time.set(Year, Month, Day, Hour, Minute, 0);

                long setTimeMilli = set_time.getTimeInMillis();

                long currentTimeMilli = cal.getTimeInMillis();


                if(setTimeMilli - currentTimeMilli > 0) {
                    // convert the 24-hour value to a 12-hour value with an am/pm flag
                    switch(Hour) {
                        case 0:
                            Hour = 12;
                            amORpm = Calendar.AM;
                            break;
                        case 12:
                            amORpm = Calendar.PM;
                            break;
                        default:
                            if(Hour>12) {
                                Hour -= 12;
                                amORpm = Calendar.PM;
                            }
                            else amORpm = Calendar.AM;
                            break;
                    }
                    rtListener.setAlimTime(Kind, ID, fileDate, Year, Month, Day, amORpm, Hour, Minute);
                    dismiss();
                }
                else {
                    Toast toast = Toast.makeText(mContext, R.string.earlier_than_current_date, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0,0);
                    toast.show();
                    return; // the dialog stays open so that the time can be corrected
                }
                dismiss();
            }
        });
        Button cancel_btn = confirmView.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return new AlertDialog.Builder(mContext, R.style.TransparentDialog)
                .setView(confirmView)
                .create();
    }
}
