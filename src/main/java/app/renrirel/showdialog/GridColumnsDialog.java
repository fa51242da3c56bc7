/*
 * Shows a dialog with radio buttons for 2, 3 or 4 grid columns and reports the confirmed choice to
 * the host activity. When the dialog is built, the activity is cast to OnColumnsChangedListener,
 * and the button matching MemoGridAdapter.numColumns is preselected. Confirm reads the radio
 * buttons, reports the count and dismisses the dialog. Cancel dismisses it without reporting
 * anything.
 */
package app.renrirel.showdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.renrirel.MemoGridAdapter;
import app.renrirel.R;

public class GridColumnsDialog extends DialogFragment {
    /**
     * Implemented by the host activity, which hears from the dialog only when confirm is pressed.
     */
    public interface OnColumnsChangedListener {
        /**
         * Receives the newly selected column count (2, 3 or 4).
         */
        public void changeGridNumColumns(int newNumColumns);
    }

    private OnColumnsChangedListener rtListener;

    public static GridColumnsDialog newInstance() {
        return new GridColumnsDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // The host activity must implement the interface, or this cast throws ClassCastException
        // while the dialog is being built.
        rtListener = (OnColumnsChangedListener)activity;

        final View view = View.inflate(activity, R.layout.dialog_grid_numcolumns, null);

        RadioButton btn = null;
        int numColumns = MemoGridAdapter.numColumns;
        // Any count other than 2 or 4 preselects three; for example, numColumns 5 checks the three
        // button.
        switch (numColumns) {
            case 2:
                btn = (RadioButton)view.findViewById(R.id.twoRadio);
                break;
            default:
                btn = (RadioButton)view.findViewById(R.id.threeRadio);
                break;
            case 4:
                btn = (RadioButton)view.findViewById(R.id.fourRadio);
                break;
        }
        btn.setChecked(true);

        Button confirmBtn = (Button)view.findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts at 4, so if neither two nor three is checked, four is reported.
                int selectedNumColumn = 4;
                if (((RadioButton)view.findViewById(R.id.twoRadio)).isChecked()) selectedNumColumn = 2;
                else if (((RadioButton)view.findViewById(R.id.threeRadio)).isChecked()) selectedNumColumn = 3;

                rtListener.changeGridNumColumns(selectedNumColumn);
                dismiss();
            }
        });

        Button cancelBtn = (Button)view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Not cancelable, so back presses and outside touches do nothing. The dialog closes only
        // through confirm, which reports a count, or cancel, which reports nothing. The
        // fragment's own flag overrides the dialog's, so both are set.
        setCancelable(false);
        return new android.app.AlertDialog.Builder(activity, R.style.TransparentDialog)
                .setView(view).setCancelable(false).create();
    }
}
