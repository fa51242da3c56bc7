/*
 * A dialog for picking a vibration count with plus and minus buttons. The count starts from the
 * "count" argument, lives in a static field and is clamped to the range 1 to 30 whenever a button
 * changes it. Confirm hands it to the listener given to setOnConfirmClick. Cancel only dismisses,
 * yet the static field keeps the edited value.
 */
package app.renrirel.alim;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.renrirel.R;

public class VibrationCountDialog extends DialogFragment {
    /**
     * Static and shared across instances; if no arguments are given, the value left by the
     * previous dialog is shown.
     */
    static int Count;
    private VibrationCountListener rtListener;

    public static VibrationCountDialog newInstance() {
        return new VibrationCountDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity mActivity;
        mActivity = getActivity();
        Bundle bundle= getArguments();
        if (bundle != null) {
            // The starting count is not clamped, so an out-of-range value is shown as given until
            // a button press pulls it back, e.g. 0 with minus becomes -1 and then 1.
            Count = bundle.getInt("count");
        }

        @SuppressLint("InflateParams") View view = View.inflate(mActivity,R.layout.dialog_vibration_count,null);

        TextView countText =view.findViewById(R.id.count_text);
        countText.setText(Count +getResources().getString(R.string.hoi));

        ImageView plus = view.findViewById(R.id.plus);
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Count++;
                // Upper bound: at 30, plus gives 31, which is set back to 30.
                if(Count> 30) {
                    Count = 30;
                }
                TextView countText = view.findViewById(R.id.count_text);
                countText.setText(Count +getResources().getString(R.string.hoi));
            }
        });

        ImageView minus = view.findViewById(R.id.minus);
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Count--;

                if(Count<1) {
                    Count = 1;
                }
                TextView countText = view.findViewById(R.id.count_text);
                countText.setText(Count +getResources().getString(R.string.hoi));
            }
        });

        Button confirmButton = view.findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // rtListener must have been set through setOnConfirmClick, otherwise this throws
                // NullPointerException.
                rtListener.setVibrationCount(Count);
                dismiss();
            }
        });

        Button cancelButton = view.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.TransparentDialog);
        builder.setView(view);
        return builder.create();
    }

    public void setOnConfirmClick(VibrationCountListener rtListener) {
        this.rtListener = rtListener;
    }

    public interface VibrationCountListener {
        void setVibrationCount(int count);
    }
}
