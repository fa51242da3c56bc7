/*
 * Builds a non-cancelable confirmation dialog that shows how many memos will be deleted, worded by
 * device language. The yes button calls deleteMemo on the host activity and then closes the
 * dialog, while the no button only closes it.
 */
package app.renrirel.showdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.renrirel.RenrirelActivity;
import app.renrirel.R;

public class DeleteMemoDialog extends DialogFragment {
    /**
     * Static, so it keeps the last count whenever the dialog is created without an arguments
     * bundle.
     */
    private static int mCount=0;

    private DeleteMemoListener rtListener;

    public static DeleteMemoDialog newInstance() {
        return new DeleteMemoDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle bundle = getArguments();
        if(bundle != null) mCount = bundle.getInt("count");

        // The host activity must implement DeleteMemoListener, otherwise this cast throws
        // ClassCastException.
        rtListener = (DeleteMemoListener) context;
        View dialogView = View.inflate(context, R.layout.dialog_delete_memo,null);

        String text;
        // Korean puts the count first, e.g. 3 followed by the gae string and then the question,
        // while other languages end with the count, as in the question followed by 3 note(s).
        if(RenrirelActivity.deviceLanguage.equals("한국어")) {
            text = mCount + context.getResources().getString(R.string.gae) + " " + context.getResources().getString(R.string.doyoudelete);
        }
        else {
            text = context.getResources().getString(R.string.doyoudelete) + " " + mCount + " note(s)";
        }
        ((TextView) dialogView.findViewById(R.id.message)).setText(text);

        ((Button) dialogView.findViewById(R.id.yeBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host performs the deletion first, and dismiss then closes the dialog.
                rtListener.deleteMemo();
                dismiss();
            }
        });

        ((Button) dialogView.findViewById(R.id.anioBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Not cancelable, so only the two buttons close the dialog. The fragment's own flag
        // overrides the dialog's, so both are set.
        setCancelable(false);
        return new AlertDialog.Builder(context, R.style.TransparentDialog)
                .setView(dialogView)
                .setCancelable(false)
                .create();
    }

    public interface DeleteMemoListener {
        void deleteMemo();
    }
}
