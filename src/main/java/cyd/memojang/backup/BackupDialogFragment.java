/*
 * Builds a dialog where the user picks a backup method from a spinner, sees help text for that
 * method, and starts either a backup or a restore. The chosen spinner position is read from the
 * "sendMethod" preferences under "method" and written back on each selection, so the last choice
 * comes back next time. Position 0 zips the app's matching files and hands them to a mail chooser
 * through BackupManager, and position 1 has BackupManager open a directory picker. The restore
 * button opens a directory picker itself with request code 1. The backup, restore and close
 * buttons each dismiss the dialog; picker results arrive in the host Activity, which is why the
 * context is cast to Activity.
 */
package cyd.memojang.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.renrirel.R;

import java.io.File;

public class BackupDialogFragment extends DialogFragment {

    /**
     * Inflated in onCreateDialog; setHelpText reads its child views, so it must not run before
     * that.
     */
    View dialogView;
    Context mContext;
    /**
     * Spinner position: 0 is mail, 1 is SD card. Any other value leaves the help text and button
     * label as they are and makes the backup button do nothing but dismiss.
     */
    int backupMethod = 0;

    public static BackupDialogFragment newInstance() {
        return new BackupDialogFragment();
    }


    /**
     * Mail uses all three help lines while SD card hides the third, so the mail case has to make
     * it visible again when the user switches back.
     */
    private void setHelpText() {
        TextView helpText1 = dialogView.findViewById(R.id.help1);
        TextView helpText2 = dialogView.findViewById(R.id.help2);
        TextView helpText3 = dialogView.findViewById(R.id.help3);
        Button backupBtn = dialogView.findViewById(R.id.backupBtn);

        switch (backupMethod) {
            case 0:
                helpText1.setText(R.string.tomailtext2);
                helpText2.setText(R.string.tomailtext3);
                helpText3.setText(R.string.tomailtext4);
                helpText3.setVisibility(View.VISIBLE);
                backupBtn.setText(R.string.backupbymail);
                break;
            case 1:
                helpText1.setText(R.string.tosdtext2);
                helpText2.setText(R.string.tosdtext3);
                helpText3.setVisibility(View.GONE);
                backupBtn.setText(R.string.backup_sdcard);
                break;
            default:
                break;
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflated with no parent because AlertDialog.setView attaches it later.
        dialogView = View.inflate(getActivity(), R.layout.dialog_backup_restore, null);

        mContext = getActivity();

        Spinner spinner = dialogView.findViewById(R.id.sendSpinner);
        // Used instead of a plain ArrayAdapter so that both the closed spinner and its dropdown
        // rows use 20dip text; positions follow the order of send_array.
        MethodSpinnerAdapter spinnerAdapter = new MethodSpinnerAdapter(mContext,
                android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.send_array));
        spinner.setAdapter(spinnerAdapter);


        SharedPreferences preferences = mContext.getSharedPreferences("sendMethod", Context.MODE_PRIVATE);
        // Defaults to 0 (mail) when nothing was saved yet. setHelpText runs only from the listener
        // below, so the help text follows whatever selection the spinner reports.
        backupMethod = preferences.getInt("method", 0);
        spinner.setSelection(backupMethod);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as the method, so the order of send_array must
                // match the cases in setHelpText and the backup click handler.
                backupMethod = position;

                setHelpText();

                // 보내기 방식 데이터 저장.
                SharedPreferences preferences = mContext.getSharedPreferences("sendMethod", Context.MODE_PRIVATE);
                // apply writes in the background; the value is read back the next time the dialog
                // is created.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("method", backupMethod);
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        Button backupBtn = dialogView.findViewById(R.id.backupBtn);
        Button restoreBtn = dialogView.findViewById(R.id.restoreBtn);

        backupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BackupManager backupManager = new BackupManager(mContext);

                switch (backupMethod) {
                    case 0:     // mail
                        // makefile(MAIL) must come first because toMail attaches the zip it writes
                        // under the downloads path; if zipping fails a toast is shown but toMail
                        // still runs.
                        backupManager.makefile(backupManager.MAIL);
                        backupManager.toMail();
                        break;
                    case 1:     // SD카드
                        // Only starts a directory picker with BackupManager's SDCARD request code;
                        // no zip is written here.
                        backupManager.toSDcard();
                        break;
                    default:
                        break;
                }

                // getDialog can be null when the fragment has no dialog, so dismiss is guarded.
                final Dialog dialog = getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        restoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File externalStorageDir = Environment.getExternalStorageDirectory();
                // Request code 1 differs from BackupManager's SDCARD (11) and MAIL (12), so the
                // Activity's result handler can tell a restore pick from a backup pick.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // EXTRA_INITIAL_URI exists only from API 26 (O); older versions open the picker at
                // its default location.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.fromFile(externalStorageDir));
                }
                ((Activity) mContext).startActivityForResult(intent, 1);

                final Dialog dialog = getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });


        ImageView dismissBtn = dialogView.findViewById(R.id.close);
        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The TransparentDialog style frames the dialog; all visible content comes from
        // dialogView.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext, R.style.TransparentDialog);
        alertDialog.setView(dialogView);

        return alertDialog.create();
    }


    // 보내기 방식 선택 스피너 어댑터
    // 드랍다운 내부 글자 크기 조정 위해 제작
    public class MethodSpinnerAdapter extends ArrayAdapter<String> {
        /**
         * The same array that goes to super; both view methods index into it directly by position.
         */
        String[] items = new String[]{};
        Context context;

        public MethodSpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            this.context = context;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A recycled dropdown row is reused as it is, and only a null convertView is inflated.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(
                        android.R.layout.simple_spinner_dropdown_item, parent, false);
            }

            TextView tv = convertView.findViewById(android.R.id.text1);
            tv.setText(items[position]);
            // Set on every call, so recycled rows also keep the 20dip size.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Same reuse rule as the dropdown, but with the compact simple_spinner_item layout for
            // the closed spinner.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(
                        android.R.layout.simple_spinner_item, parent, false);
            }

            TextView tv = convertView.findViewById(android.R.id.text1);
            tv.setText(items[position]);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            return convertView;
        }
    }

}
