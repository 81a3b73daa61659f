package com.branelio.avtar.gurtek.wisenger.activities;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.utils.L;

/**
 * Screen with fields for the current, new and confirmation passwords, plus an update button.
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
        // The toolbar becomes the action bar first, so the setTitle call below shows on it. The
        // title colour is set directly on the toolbar.
        setSupportActionBar(mToolbar);
        setTitle("Change Password");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                L.sT(ChangePasswordActivity.this, "Password Updated");
            }
        });
    }
}
