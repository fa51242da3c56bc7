/*
 * A dialog fragment where the user edits an alarm's sound and vibration settings. onCreateDialog
 * copies the starting values from the arguments bundle into static fields, inflates the layout and
 * wires the buttons. The sound button starts the system ringtone picker through the host activity,
 * and the activity must pass the chosen tone back through setSoundKindBtn. The vibration button
 * opens VibrationCountDialog, whose answer overwrites vibrationCount. Confirm reports the values
 * to the listener given to setOnConfirmClick, which must be set before confirm is pressed.
 */
package app.renrirel.alim;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.renrirel.R;
import app.renrirel.RenrirelActivity;

public class AlarmConfigDialog extends DialogFragment {
    private FragmentActivity mActivity;
    private AlarmConfigListener rtListener;
    ToggleButton soundToggleButton, vibrationToggleButton;
    Button soundKindBtn, vibrationCountBtn;

    /**
     * Static, so these values are shared by every instance and outlive a dialog; without
     * arguments, onCreateDialog shows whatever the last dialog left here.
     */
    static boolean headOnOff, soundOnOff, vibrationOnOff;
    static Uri soundKindUri;
    static int vibrationCount;

    public static AlarmConfigDialog newInstance() {
        return new AlarmConfigDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mActivity = getActivity();
        Bundle bundle= getArguments();
        if (bundle != null) {
            soundKindUri = Uri.parse(bundle.getString("uri"));
            vibrationCount = bundle.getInt("count");
            soundOnOff = bundle.getBoolean("soundonoff");
            // headOnOff is forced false whenever arguments are present, so in that case the head
            // section is hidden and onlyOrAllWork is not called.
            headOnOff=false;
            vibrationOnOff=bundle.getBoolean("vibrationonoff");
        }

        @SuppressLint("InflateParams") View alimConfigDialog = View.inflate(mActivity,R.layout.dialog_alim_config,null);

        if(headOnOff) onlyOrAllWork(alimConfigDialog);
        else {
            LinearLayout headLinear= alimConfigDialog.findViewById(R.id.head);
            headLinear.setVisibility(View.GONE);
        }

        soundToggleButton=alimConfigDialog.findViewById(R.id.soundToggleButton);
        soundKindBtn=alimConfigDialog.findViewById(R.id.soundKindBtn);

        vibrationToggleButton =alimConfigDialog.findViewById(R.id.vibrationToggleButton);
        vibrationCountBtn=alimConfigDialog.findViewById(R.id.vibrationCountBtn);

        soundToggleButton.setChecked(soundOnOff);
        vibrationToggleButton.setChecked(vibrationOnOff);
        // When the stored URI resolves to no ringtone, the button shows the "none" string and
        // soundKindUri is cleared, which later makes confirm report sound as off.
        Ringtone ringtone = RingtoneManager.getRingtone(mActivity, soundKindUri);
        String soundKindStr;
        if (ringtone != null) {
            soundKindStr = ringtone.getTitle(mActivity);

        } else {
            soundKindStr=mActivity.getResources().getString(R.string.none);
            soundKindUri = null;
        }
        soundKindBtn.setText(soundKindStr);
        soundKindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, soundKindUri);
                // The picker is started from the activity, so its result arrives in the activity
                // under SELECT_ALIM_SOUND, not in this fragment. setSoundKindBtn is how a chosen
                // tone gets back into this dialog.
                mActivity.startActivityForResult(intent, RenrirelActivity.SELECT_ALIM_SOUND);
            }
        });

        // The label is the bare number followed by the hoi string, with no space added; the child
        // dialog's callback uses the same format.
        vibrationCountBtn.setText(vibrationCount+getResources().getString(R.string.hoi));
        vibrationCountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VibrationCountDialog dialog = VibrationCountDialog.newInstance();
                Bundle ba = new Bundle();
                ba.putInt("count", vibrationCount);
                dialog.setArguments(ba);
                dialog.show(mActivity.getSupportFragmentManager(), "dialog");
                dialog.setOnConfirmClick(new VibrationCountDialog.VibrationCountListener() {
                    @Override
                    public void setVibrationCount(int count) {
                        // Writes the static field, so a later confirm in this dialog reports the
                        // count chosen in the child dialog.
                        vibrationCount = count;
                        vibrationCountBtn.setText(vibrationCount+getResources().getString(R.string.hoi));
                    }
                });
            }
        });

        Button confirmButton = alimConfigDialog.findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean sound_onoff=soundToggleButton.isChecked();
                String sound_uri;
                // With no tone selected, sound is reported as off and the URI as an empty string,
                // whatever the toggle shows.
                if (AlarmConfigDialog.soundKindUri != null) {
                    sound_uri = AlarmConfigDialog.soundKindUri.toString();
                } else {
                    sound_onoff = false;
                    sound_uri = "";
                }
                boolean vibration_onoff= vibrationToggleButton.isChecked();

                // rtListener is only set by setOnConfirmClick; if it was never called, this line
                // throws NullPointerException before dismiss runs.
                rtListener.setAlimValue(sound_onoff, sound_uri, vibration_onoff, vibrationCount);
                dismiss();
            }
        });

        Button cancelButton = alimConfigDialog.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(mActivity, R.style.TransparentDialog);
        alertDlgBuilder.setView(alimConfigDialog);

        return alertDlgBuilder.create();
    }

    /**
     * Empty; reached only when headOnOff is true at creation.
     */
    public void onlyOrAllWork(View view) {
    }

    public void setOnConfirmClick(AlarmConfigListener rtListener) {
        this.rtListener = rtListener;
    }

    /**
     * soundKindBtn is assigned in onCreateDialog, so this must only be called after the dialog has
     * been created.
     */
    public void setSoundKindBtn(Uri soundKindUri, String name) {
        AlarmConfigDialog.soundKindUri = soundKindUri;
        soundKindBtn.setText(name);
    }

    public interface AlarmConfigListener {
        void setAlimValue(boolean sound_onoff, String sound_uri, boolean vibration_onoff, int vibration_count);
    }
}
