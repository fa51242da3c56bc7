/*
 * Runs a lock screen that asks for the password and hands the outcome back to the caller as an
 * activity result. The typed text goes to PasswordStore.comparePassword. A match finishes with
 * RESULT_OK, lock true and password "ok". A key or file error also finishes with RESULT_OK and
 * lock true, but with password "damaged". A wrong password only shows a toast, while back and the
 * cancel button both finish with RESULT_CANCELED and lock false.
 */
package cyd.renrirel.password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import app.renrirel.R;

public class lockActivity extends Activity  {

    EditText passwordInput;

    @Override
    public void onBackPressed() {
        // Back sets the same result as the cancel button before the activity closes.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("lock", false);
        setResult(RESULT_CANCELED, resultIntent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_confirm);
        passwordInput = findViewById(R.id.passwordConfirmValue1);

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast mToast;
                PasswordStore ps = new PasswordStore();
                final String password = passwordInput.getText().toString();
                Intent resultIntent;
                switch (ps.comparePassword(lockActivity.this,password)) {
                    // When the store cannot be checked the activity still finishes, and the
                    // "damaged" extra lets the caller tell this case from a real match.
                    case PasswordStore.ENCRYPTION_KEY_ERROR:
                    case PasswordStore.ENCRYPTION_ERROR:
                    case PasswordStore.PASSWORD_FILE_ERROR:
                        resultIntent = new Intent();
                        resultIntent.putExtra("lock", true);
                        resultIntent.putExtra("password", "damaged");
                        setResult(RESULT_OK, resultIntent);
                        finish();
                        return;

                    case PasswordStore.EQUAL:
                        resultIntent = new Intent();
                        resultIntent.putExtra("lock", true);
                        resultIntent.putExtra("password", "ok");
                        setResult(RESULT_OK, resultIntent);
                        finish();
                        return;

                    case PasswordStore.NOT_EQUAL:
                        // The activity stays open after a wrong password, so the user can try
                        // again.
                        mToast = Toast.makeText(lockActivity.this, R.string.passwordmistake, Toast.LENGTH_SHORT);
                        mToast.setGravity(Gravity.CENTER, 0, 0);
                        mToast.show();
                        return;
                    default:
                }
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("lock", false);
                setResult(RESULT_CANCELED, resultIntent);
                finish();
            }
        });
        // The keyboard opens with the screen so the password can be typed at once.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
