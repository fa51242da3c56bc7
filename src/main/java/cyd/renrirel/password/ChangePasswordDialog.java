/*
 * Shows a dialog that replaces the stored password: the user types the current password once and
 * the new one twice. On confirm, the current entry is checked with PasswordStore.comparePassword
 * against the signature on file. The new entry must then be non-empty and match its repeat, and
 * only then is it signed and saved with savePasswordToFile. A failed step shows a centered toast
 * and returns, leaving the dialog open for another try, while success shows a toast and dismisses.
 * Cancel dismisses without touching the file.
 */
package cyd.renrirel.password;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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

public class ChangePasswordDialog extends DialogFragment {

    /**
     * The three inputs are bound in onCreateDialog and are read only when confirm is pressed.
     */
    EditText currentPasswordInput;
    EditText newPasswordInput;
    EditText newPasswordCheckInput;
    private Activity mActivity;
    public static ChangePasswordDialog newInstance() {
        return new ChangePasswordDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Dialog d = getDialog();
        if (d == null) {
            return;
        }
        Window w = d.getWindow();
        if (w == null) {
            return;
        }

        // Asks for the soft keyboard to appear together with the dialog window, so the user can
        // type at once.
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept for the click handlers, which run later and need a context for PasswordStore and
        // the toasts.
        mActivity = getActivity();
        View dialogView = View.inflate(mActivity, R.layout.dialog_change_password, null);

        currentPasswordInput = dialogView.findViewById(R.id.passwordChangeValue1);
        newPasswordInput = dialogView.findViewById(R.id.passwordChangeValue2);
        newPasswordCheckInput = dialogView.findViewById(R.id.passwordChangeValue3);

        Button confirm_btn = dialogView.findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PasswordStore ps = new PasswordStore();
                final String currentPassword = currentPasswordInput.getText().toString();
                final String newPassword = newPasswordInput.getText().toString();
                final String newPasswordCheck = newPasswordCheckInput.getText().toString();

                Toast mToast;
                // The current password is checked first, so a wrong entry stops before the new
                // values are looked at; EQUAL falls through to the default and continues.
                switch(ps.comparePassword(mActivity,currentPassword)){
                    // Key, signing and file failures share one long toast, since in these cases
                    // the stored password cannot be checked at all.
                    case PasswordStore.ENCRYPTION_KEY_ERROR:
                    case PasswordStore.ENCRYPTION_ERROR:
                    case PasswordStore.PASSWORD_FILE_ERROR:
                        mToast =  Toast.makeText(mActivity, R.string.passwordfileerror, Toast.LENGTH_LONG);
                        mToast.setGravity(Gravity.CENTER, 0, 0);
                        mToast.show();
                        return;

                    case PasswordStore.NOT_EQUAL:
                        mToast =  Toast.makeText(mActivity, R.string.passworderror, Toast.LENGTH_SHORT);
                        mToast.setGravity(Gravity.CENTER, 0, 0);
                        mToast.show();
                        return;
                    default:
                }

                // An empty new password is refused before the match test, so two empty fields
                // never pass as a match.
                if(newPassword.isEmpty()){
                    mToast = Toast.makeText(mActivity, R.string.passwordinput, Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                    return;
                }
                  if(!newPassword.equals(newPasswordCheck)){
                    mToast = Toast.makeText(mActivity, R.string.passwordcheck, Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                    return;
                }
                // savePasswordToFile returns true on failure, so this branch reports the save
                // error and keeps the dialog open.
                if(ps.savePasswordToFile(mActivity,newPassword)){
                    mToast = Toast.makeText(mActivity, R.string.passwordsaveerror, Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                    return;
                }
                mToast = Toast.makeText(mActivity, R.string.passwordchangesuccess, Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.show();
                // The dialog closes only after the new signature has been written.
                dismiss();
            }
        });

        Button cancel_btn = dialogView.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The dialog body is the inflated layout, shown in a window with the TransparentDialog
        // style.
        return new AlertDialog.Builder(mActivity,R.style.TransparentDialog)
                .setView(dialogView)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
