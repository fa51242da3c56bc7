/*
 * Shows a dialog asking whether to save the memo and reports which control was pressed to the host
 * activity as an integer code. When the dialog is built, the activity is cast to SaveMemoListener.
 * Each of the three controls reports its code and then dismisses the dialog, so the host gets
 * exactly one answer per showing.
 */
package app.renrirel.showdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.renrirel.R;

/**
 * 메모 저장 다이얼로그
 */
public class SaveMemoDialog extends DialogFragment {
    public interface SaveMemoListener {
        /**
         * @param check - 1 : 예,  2 : 아니오,  3 : 취소
         */
        void saveMemo(int check);
    }

    public static SaveMemoDialog newInstance() {
        return new SaveMemoDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        // The host activity must implement SaveMemoListener, or this cast throws
        // ClassCastException. The reference is final so the click handlers below can capture it.
        final SaveMemoListener rtListener = (SaveMemoListener)activity;

        final View view = View.inflate(activity, R.layout.dialog_save_memo, null);

        TextView message = (TextView)view.findViewById(R.id.message);
        // The question text comes from a string resource set here, not from the layout.
        message.setText(R.string.doyousavememo);

        Button yeBtn = (Button)view.findViewById(R.id.yeBtn);
        yeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports first and dismisses afterwards, so the listener is called while the
                // fragment is still attached.
                rtListener.saveMemo(1);
                dismiss();
            }
        });

        Button anioBtn = (Button)view.findViewById(R.id.anioBtn);
        anioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rtListener.saveMemo(2);
                dismiss();
            }
        });

        ImageView close = (ImageView)view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon gives a third answer, separate from no, so the host can tell
                // "don't save" from "back out".
                rtListener.saveMemo(3);
                dismiss();
            }
        });

        // Not cancelable, so the dialog closes only through the yes, no or close controls, and
        // each reports a code. The fragment's own flag overrides the dialog's, so both are set.
        setCancelable(false);
        return new android.app.AlertDialog.Builder(activity, R.style.TransparentDialog)
                .setView(view).setCancelable(false).create();
    }
}
