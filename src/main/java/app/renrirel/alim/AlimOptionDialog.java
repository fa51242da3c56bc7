/*
 * Shows a non-cancelable dialog with a memo's alarm time and lets the user choose between editing
 * and deleting that alarm. onCreateDialog reads the memo record from the "DB" argument, builds the
 * time label from it, and keeps the radio choice in alimModifyDelete. The confirm button passes
 * that value to the hosting activity through OnAlimChangeListener. The other button closes the
 * dialog without a callback, and the hosting activity must implement the listener.
 */
package app.renrirel.alim;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.renrirel.R;
import app.renrirel.RenrirelActivity;
import app.renrirel.renrirelDB_Data;

public class AlimOptionDialog extends DialogFragment {
    private OnAlimChangeListener rtListener;
    Context mContext;
    /**
     * Static, so a dialog created without arguments shows the record left by an earlier instance,
     * or no time at all if none was ever set.
     */
    static renrirelDB_Data DB;
    int alimModifyDelete;

    public static AlimOptionDialog newInstance() {
        return new AlimOptionDialog();
    }

    /**
     * changeAlim receives ALIM_MODIFY or ALIM_DELETE, the values set in the radio listener
     * below.
     */
    public interface OnAlimChangeListener {
        void changeAlim(int kind);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContext = getActivity();
        Bundle args = getArguments();

        if(args != null) {
            DB = args.getParcelable("DB");
        }

        // Throws ClassCastException if the hosting activity does not implement
        // OnAlimChangeListener.
        rtListener = (OnAlimChangeListener) mContext;
        View confirmView = View.inflate(mContext, R.layout.dialog_alim, null);

        RadioGroup radioGroup = confirmView.findViewById(R.id.radioGroup_alim);

        String alimTimeText = mContext.getString(R.string.alim);
        if(DB != null) {
            int hour = AlarmScheduler.getHour(DB.alim_am_pm, DB.alim_hour);
            // Pads single-digit minutes, so 7 becomes "07" and 30 stays "30".
            String strMinute = DB.alim_minute > 9 ? DB.alim_minute + "" : "0" + DB.alim_minute + "";
            // The stored month is zero-based like Calendar, hence the +1: month 0, day 5 at 9 and
            // minute 7 shows as ".1.5 9:07" after the year.
            alimTimeText += "(" + DB.alim_year + "." + (DB.alim_month + 1) + "." + DB.alim_day + " "
                    + hour + ":" + strMinute + ")";
        }
        TextView alimTime = confirmView.findViewById(R.id.alimTime);
        alimTime.setText(alimTimeText);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known radio ids change the choice; any other checked id leaves the
                // current value in place.
                if(group.getId() == R.id.radioGroup_alim) {

                    switch (checkedId) {
                        case R.id.radioalim_modify:
                            alimModifyDelete = RenrirelActivity.ALIM_MODIFY;
                            break;
                        case R.id.radioalim_delete:
                            alimModifyDelete = RenrirelActivity.ALIM_DELETE;
                            break;
                    }
                }
            }
        });

        // default=edit
        alimModifyDelete = RenrirelActivity.ALIM_MODIFY;
        Button yeBtn = confirmView.findViewById(R.id.yeBtn);
        yeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends ALIM_MODIFY unless the delete button was checked, because the default is
                // set before the dialog is shown.
                rtListener.changeAlim(alimModifyDelete);
                dismiss();
            }
        });

        Button anioBtn = confirmView.findViewById(R.id.anioBtn);
        anioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Not cancelable, so only the two buttons close it; back and outside touches are ignored.
        // The fragment's own flag is set too, since it overrides the dialog's when shown.
        setCancelable(false);
        return new AlertDialog.Builder(mContext, R.style.TransparentDialog)
                .setView(confirmView)
                .setCancelable(false)
                .create();
    }
}
