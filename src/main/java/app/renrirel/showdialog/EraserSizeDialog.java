/*
 * Shows a dialog whose slider sets an eraser width, redrawing a live preview in eraserSizeView and
 * reporting the chosen width to the host activity through EraserSizeListener on confirm. The width
 * sits in a static field, so showDialog seeds it before a fresh instance is created, and
 * onCreateDialog reads it through setListener to place the slider and the preview. The fragment is
 * shown through a transaction pushed on the back stack.
 */
package app.renrirel.showdialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;

import app.renrirel.R;
import app.renrirel.newMemoActivity;

public class EraserSizeDialog extends DialogFragment {

    private EraserSizeListener rtListener;
    eraserSizeView eraserSizeView;
    /**
     * Static and shared by every instance; the slider writes it on each change, so even after
     * cancel the next dialog opens at the last slider value.
     */
    static float eraserSize;

    public static EraserSizeDialog newInstance() {
        return new EraserSizeDialog();
    }


    private void setListener(View view) {
        eraserSizeView = view.findViewById(R.id.eraserSizeView);
        eraserSizeView.invalidateEraserWidth(eraserSize);

        SeekBar seekBar = view.findViewById(R.id.seekBar);
        // Progress runs 0 to 100 as a percentage of maxEraserSize; e.g. a size of 20 with a
        // maximum of 50 gives 40, and the int cast drops any fraction.
        seekBar.setProgress((int) (eraserSize/newMemoActivity.maxEraserSize*100));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of the mapping above: progress 40 with a maximum of 50 gives 0.4 × 50 =
                // 20.
                eraserSize = (float) progress/100 * newMemoActivity.maxEraserSize;
                eraserSizeView.invalidateEraserWidth(eraserSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        Button confirm = view.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The int cast truncates, so 19.8 is reported as 19.
                rtListener.setEraserSize((int)eraserSize);
                dismiss();
            }
        });

        Button cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity ();
        // Without a host activity there is nothing to inflate into or report to, so no dialog is
        // built.
        if(activity == null) return null;

        rtListener = (EraserSizeListener) activity;

        View dialogView = View.inflate(activity, R.layout.dialog_eraser_size, null);
        setListener(dialogView);

        // The translucent no-title theme plus a transparent window background leave only the
        // inflated layout visible.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(cd);

        dialog.getWindow().setContentView(dialogView);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;

        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // show(FragmentTransaction, String) adds the fragment, commits and keeps the back stack id,
        // so dismiss pops that entry instead of removing the fragment apart and leaving the entry.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.addToBackStack(null);
        show(transaction, tag);
    }


    public void showDialog(Context context, int eraserSize) {
        // Writes the static field, so the instance created next starts with this size; context
        // must be an Activity for the cast below.
        this.eraserSize = eraserSize;
        DialogFragment dialog = EraserSizeDialog.newInstance();
        dialog.show(((Activity)context).getFragmentManager(), "dialog");
    }



    public interface EraserSizeListener {
        void setEraserSize(int size);
    }
}
