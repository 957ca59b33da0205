/*
 * Takes an email address, checks it on the device and reports the outcome with toasts. A click on
 * the fab goes through onClick to getForgotPasswordData, which hides the keyboard, rejects an
 * empty or malformed entry and passes a valid one to callForgotPassword. That method accepts only
 * one hard-coded address: it shows a success toast and closes the screen. Any other address gets a
 * not-registered toast.
 */
package sylevan.sayri.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import sylevan.sayri.R;
import sylevan.sayri.Utils.Globals;

public class ForgotPasswordActivity extends Activity implements View.OnClickListener {

    private TextView for_password, text_forgot;
    private Button fab;
    private EditText et_forg_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forgot_password);
        setInitViews();
    }

    /**
     * Applies the app-wide fonts from Globals and registers this activity as the fab's click
     * listener.
     */
    private void setInitViews() {
        for_password = findViewById(R.id.for_password);
        for_password.setTypeface(Globals.AppsBoldFont);
        fab = findViewById(R.id.fab);
        fab.setTypeface(Globals.AppsBoldFont);

        text_forgot = findViewById(R.id.text_forgot);
        text_forgot.setTypeface(Globals.AppsBoldFont);
        et_forg_email = findViewById(R.id.et_forg_email);
        et_forg_email.setTypeface(Globals.AppsSemiBoldFont);

        fab.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fab) {
            getForgotPasswordData();

        } else if (id == R.id.back_press) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();

        }

    }

    private void getForgotPasswordData() {
        Globals.hideSoftKeyboard(this);

        String reg_email = et_forg_email.getText().toString();
        // An empty field gets the prompt toast. A non-empty entry that fails
        // Globals.emailValidator gets the invalid toast. Neither case reaches callForgotPassword.
        if (!TextUtils.isEmpty(reg_email)) {
            if (Globals.emailValidator(reg_email)) {
                callForgotPassword(reg_email);
            } else {
                Toast.makeText(this, getResources().getString(R.string.hi_invalid_email), Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(this, getResources().getString(R.string.hi_email_likhe), Toast.LENGTH_SHORT).show();
        }
    }


    private void callForgotPassword(String email) {
        // The comparison ignores case, so the same address typed in capitals also succeeds. After
        // the toast, finish returns to the previous screen.
        if (email.equalsIgnoreCase("user@mail.example")) {
            Toast.makeText(this, getResources().getString(R.string.hi_succ_otp), Toast.LENGTH_SHORT).show();
            finish();

        } else {
            Toast.makeText(this, getResources().getString(R.string.hi_email_not_regs), Toast.LENGTH_SHORT).show();
        }

    }
}
