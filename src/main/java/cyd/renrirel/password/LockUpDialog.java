/*
 * Shows the lock settings dialog, with an on/off toggle and a change-password entry. Turning the
 * toggle on opens MakePasswordDialog with this dialog as its listener, and cancelMakePassword or
 * confirmMakePassword then sets the toggle and hides or shows the change row. Turning it off only
 * greys and hides that row. The toggle state is written to preferences only on confirm, so cancel
 * leaves the saved lock flag as it was, while a password made in the meantime stays on file.
 */
package cyd.renrirel.password;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.renrirel.R;

public class LockUpDialog extends DialogFragment implements MakePasswordDialog.MakePasswordListener{
    private Activity mActivity;

    RelativeLayout changePasswordLayout;

    TextView changePasswordText;
    ToggleButton passwordOnOff;

    public static LockUpDialog newInstance() {
        return new LockUpDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mActivity = getActivity();
        View dialogView = View.inflate(mActivity, R.layout.dialog_password_lockup, null);
        passwordOnOff = dialogView.findViewById(R.id.lockupPassword);
        LockPreferences preferences = new LockPreferences(mActivity);
        // The toggle starts from the saved lock flag, which is false when it was never saved.
        if(preferences.isLockUpSharedPreference()){
            passwordOnOff.setChecked(true);
        }
       else
            passwordOnOff.setChecked(false);

        changePasswordText = dialogView.findViewById(R.id.changePassword);
        changePasswordLayout = dialogView.findViewById(R.id.changePasswordLayout);

        passwordOnOff.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChecked already reflects the click, so true means the user just turned the
                // lock on; the toggle stays checked until the make-password dialog reports back.
                if (passwordOnOff.isChecked()) {
                    final MakePasswordDialog makeDialog = MakePasswordDialog.newInstance();
                    makeDialog.show(((FragmentActivity)mActivity).getSupportFragmentManager(), "dialog");
                    // The listener is set after show; the dialog itself is built later, when the
                    // fragment transaction runs, and it can also fall back to the target fragment.
                    makeDialog.setReturnListener(LockUpDialog.this);

                } else {
                    // Grey text and no click handling make the change entry inert while the lock
                    // is off.
                    changePasswordText.setTextColor(0xffaaaaaa);
                    changePasswordText.setClickable(false);
                    changePasswordLayout.setVisibility(View.GONE);
                }
            }
        });

        changePasswordText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final ChangePasswordDialog changeDialog = ChangePasswordDialog.newInstance();
                // Shown through the same activity's fragment manager, so it opens on top of this
                // dialog.
                changeDialog.show(((FragmentActivity)mActivity).getSupportFragmentManager(), "changePW");
            }
        });

        // Gives the change row its first look from the saved flag, matching the toggle set above.
        if(passwordOnOff.isChecked()) {
            changePasswordLayout.setVisibility(View.VISIBLE);
            changePasswordText.setTextColor(Color.BLACK);
            changePasswordText.setClickable(true);
        }
        else
            changePasswordLayout.setVisibility(View.GONE);

        Button confirm_btn = dialogView.findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isOnOff = passwordOnOff.isChecked();
                // The widget-password flag is written as false here, whatever it held before.
                preferences.saveLockUpSharedPreference(isOnOff, false);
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

        final AlertDialog dialog = new AlertDialog.Builder(mActivity, R.style.TransparentDialog)
                .setView(dialogView)
                .create();
        // Touching outside closes the dialog like cancel, without saving the toggle.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void cancelMakePassword(){
        // Called when making a password is abandoned, so the toggle the user turned on goes back
        // to off.
        passwordOnOff.setChecked(false);
        changePasswordLayout.setVisibility(View.GONE);
    }

    @Override
    public void confirmMakePassword(){
        passwordOnOff.setChecked(true);
        changePasswordLayout.setVisibility(View.VISIBLE);
        changePasswordText.setTextColor(Color.BLACK);
        changePasswordText.setClickable(true);
    }
}
