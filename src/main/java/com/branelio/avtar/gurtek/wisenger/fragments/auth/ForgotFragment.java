/*
 * Builds the form and wires the send button in onCreateView, so the click handler reads mEmailEdt
 * directly. valid() gates the call: FireBaseAuthUtils is reached only with a non-empty string that
 * matches Patterns.EMAIL_ADDRESS. Every failure ends in a dialog, and the screen stays open.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

/**
 * Asks for the account's email and sends the password-reset mail. FireBaseAuthUtils shows the
 * outcome in a dialog, including the error for an unknown address.
 */
public class ForgotFragment extends BaseFragment {

    private TextInputEditText mEmailEdt;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_forgot, container, false);
        mEmailEdt = (TextInputEditText) view.findViewById(R.id.email_edt);
        AppCompatButton sendBtn = (AppCompatButton) view.findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (valid()) {
                    // Sends the untrimmed text, which is the same string valid() has just checked.
                    FireBaseAuthUtils.getInstance().sendForgotPassEmail(mEmailEdt.getText().toString(), getActivity());
                }
            }
        });
        return view;
    }

    /**
     * Email present, then matching Patterns.EMAIL_ADDRESS; only the first failure is shown.
     */
    private boolean valid() {
        // TextUtils.isEmpty is true for null or zero length; a string of spaces passes here and is
        // left to the pattern check.
        if (TextUtils.isEmpty(mEmailEdt.getText())) {
            Utils.showDialog(getString(R.string.error_empty_email), getActivity());
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(mEmailEdt.getText().toString()).matches()) {
            Utils.showDialog(getString(R.string.error_enter_valid_email), getActivity());
            return false;
        }
        return true;
    }
}
