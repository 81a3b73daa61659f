/*
 * Runs the password change as a chain started by the button: a local check that the new and
 * confirmation fields match, then re-authentication with the current password, then the update.
 * Each asynchronous step starts only from the previous step's success callback. Any failure stops
 * the chain and shows a dialog, while success shows a short message through L.sT.
 */
package com.branelio.avtar.gurtek.wisenger.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseUser;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.utils.L;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

/**
 * Screen with fields for the current, new and confirmation passwords, plus an update button that
 * changes the signed-in user's password once the current one is confirmed.
 */
public class ChangePasswordActivity extends BaseActivity {

    private TextInputEditText mCurrentPasswordEdt, mNewPasswordEdt, mConfirmPasswordEdt;
    private AppCompatButton mUpdateBtn;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chnage_password);
        init();
    }

    private void init() {
        mCurrentPasswordEdt = (TextInputEditText) findViewById(R.id.current_password_edt);
        mNewPasswordEdt = (TextInputEditText) findViewById(R.id.new_pass_edt);
        mConfirmPasswordEdt = (TextInputEditText) findViewById(R.id.confirm_pass_edt);
        mUpdateBtn = (AppCompatButton) findViewById(R.id.update_btn);


        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        setTitle("Change Password");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, "abc123" and "abc124" stop here with the mismatch dialog. Two empty
                // fields pass, since only equality is checked.
                final String password = mNewPasswordEdt.getText().toString();
                if (!password.equals(mConfirmPasswordEdt.getText().toString())) {
                    Utils.showDialog(getString(R.string.error_pass_not_match), ChangePasswordActivity.this);
                    // Returning here means no Firebase call is made for mismatched input.
                    return;
                }
                // Firebase asks for a recent sign-in before a password change: the current
                // password is checked by signing in again with it.
                final FirebaseUser user = FireBaseAuthUtils.getInstance().getCurrentuser();
                // Registering the listener with the activity ties it to that activity, so the Task
                // delivers no callback after the activity stops.
                user.reauthenticate(EmailAuthProvider.getCredential(user.getEmail(), mCurrentPasswordEdt.getText().toString()))
                        .addOnCompleteListener(ChangePasswordActivity.this, new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // Any reauthentication failure, a network error included, is
                                // reported as a wrong current password.
                                if (!task.isSuccessful()) {
                                    Utils.showDialog(getString(R.string.error_current_password), ChangePasswordActivity.this);
                                    return;
                                }
                                // password is the final local captured at click time, so later
                                // edits to the field do not change what is sent.
                                user.updatePassword(password).addOnCompleteListener(ChangePasswordActivity.this, new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            L.sT(ChangePasswordActivity.this, "Password Updated");
                                        } else {
                                            // Every failure of the update is shown as the
                                            // weak-password message, whatever its actual cause.
                                            Utils.showDialog(getString(R.string.weakpassword), ChangePasswordActivity.this);
                                        }
                                    }
                                });
                            }
                        });
            }
        });
    }
}
