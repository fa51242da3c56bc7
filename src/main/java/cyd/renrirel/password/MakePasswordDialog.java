/*
 * Shows a dialog that creates the first password: the entry must be non-empty and typed the same
 * twice, then PasswordStore signs it and writes the signature file. The outcome goes back through
 * MakePasswordListener. confirmMakePassword follows a successful save, and cancelMakePassword
 * follows the cancel button or a cancel by back or an outside touch. Failed checks or a failed
 * save show a toast and keep the dialog open.
 */
package cyd.renrirel.password;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.renrirel.R;

public class MakePasswordDialog extends DialogFragment {

    View dialogView;

    EditText passwordInput;
    EditText passwordCheckInput;
    private Activity mActivity;
    /**
     * Set by setReturnListener or recovered from the target fragment; every button path calls it,
     * so it must hold a MakePasswordListener before the user can act.
     */
    private MakePasswordListener rtListener;

    public static MakePasswordDialog newInstance() {
        return new MakePasswordDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Dialog d = getDialog();
        if (d == null)
            return;
        Window w = d.getWindow();
        if (w == null)
            return;
        // Opens the soft keyboard along with the dialog window.
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mActivity = getActivity();
        // After a recreation setReturnListener is not called again, so the listener comes from the
        // target fragment set earlier; the cast throws if that fragment does not implement the
        // interface.
        if (rtListener == null)
            rtListener = (MakePasswordListener) getTargetFragment();
        dialogView = View.inflate(mActivity, R.layout.dialog_make_password, null);
        passwordInput = dialogView.findViewById(R.id.passwordMakeValue1);
        passwordCheckInput = dialogView.findViewById(R.id.passwordMakeValue2);

        Button confirm_btn = dialogView.findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final String password = passwordInput.getText().toString();
                final String passwordCheck = passwordCheckInput.getText().toString();

                Toast mToast;
                // Empty input is rejected first, so two empty fields never count as a match.
                if (password.isEmpty()) {
                    mToast = Toast.makeText(mActivity, R.string.passwordinput, Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                    return;
                }
                if (!password.equals(passwordCheck)) {
                    mToast = Toast.makeText(mActivity, R.string.passwordcheck, Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                    return;
                }
                PasswordStore ps = new PasswordStore();
                // savePasswordToFile returns false on success, hence the negation.
                if (!ps.savePasswordToFile(mActivity, password)) {
                    mToast = Toast.makeText(mActivity, R.string.password_setting_success, Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                    // The listener is told before dismiss, and LockUpDialog then keeps its toggle
                    // on and shows its change row.
                    rtListener.confirmMakePassword();
                    dismiss();
                } else {
                    mToast = Toast.makeText(mActivity, R.string.passwordsaveerror, Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                    return;
                }

            }
        });

        Button cancel_btn = dialogView.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle is reverted by the listener; this dialog only closes itself.
                rtListener.cancelMakePassword();
                dismiss();
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(mActivity, R.style.TransparentDialog)
                .setView(dialogView)
                .create();
        // An outside touch cancels the dialog, which runs onCancel and so also reports
        // cancelMakePassword.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    // Touching outside or pressing back cancels the dialog like its cancel button.
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        rtListener.cancelMakePassword();
    }

    // The listener is also kept as the target fragment, so a fragment recreated after a rotation
    // finds the recreated LockUpDialog again.
    public void setReturnListener(LockUpDialog listener) {
        this.rtListener = listener;
        setTargetFragment(listener, 0);
    }

    public interface MakePasswordListener {
        void cancelMakePassword();
        void confirmMakePassword();
    }
}
