/*
 * Handles email and password sign-in and chooses where the user goes next. onClick acts on the
 * clicked view's id. Forgot-password swaps in ForgotFragment on the auth activity held by App, and
 * sign-up opens the terms screen. Sign-in runs only when Play Services are available and valid()
 * accepts the fields. It then chains two asynchronous calls on the shared helpers, the auth
 * sign-in and a read of the user's own record, with a progress dialog open across both. When the
 * record arrives, the FCM token is registered. The verification flag, the record and the display
 * name then choose between HomeActivity and a numbered SignUpActivity step.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.App;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.HomeActivity;
import com.branelio.avtar.gurtek.wisenger.activities.SignUpActivity;
import com.branelio.avtar.gurtek.wisenger.activities.TermsAndConditionActivity;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.constants.ListHoldKey;
import com.branelio.avtar.gurtek.wisenger.fcmnotification.FcmInstialisationService;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;
import com.branelio.avtar.gurtek.wisenger.pref.FcmPref;
import com.branelio.avtar.gurtek.wisenger.utils.L;
import com.branelio.avtar.gurtek.wisenger.utils.ProgressDlg;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;

public class SignInFragment extends BaseFragment implements View.OnClickListener {
    private ImageView mLogoImage;
    private TextInputEditText mEmailEdt, mPasswordEdt;
    private AppCompatButton mSignInButton;
    private TextView mForgotPassText, mSignUpText;
    private FireBaseAuthUtils mAuth;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The auth helper is a singleton fetched once at attach. It is reused for sign-in and for
        // reading the current user's uid and verification flag.
        mAuth = FireBaseAuthUtils.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signin, container, false);
        // Views are found and their click listeners bound before the view is returned, so all
        // three clickable items route to onClick from the start.
        this.init(view);
        return view;
    }

    private void init(View view) {
        mLogoImage = (ImageView) view.findViewById(R.id.logo_image);
        mEmailEdt = (TextInputEditText) view.findViewById(R.id.email_edt);
        mPasswordEdt = (TextInputEditText) view.findViewById(R.id.password_edt);
        mForgotPassText = (TextView) view.findViewById(R.id.forgot_password_txt);
        mSignInButton = (AppCompatButton) view.findViewById(R.id.signin_btn);
        mSignUpText = (TextView) view.findViewById(R.id.sign_up_text);

        mForgotPassText.setOnClickListener(this);
        mSignInButton.setOnClickListener(this);
        mSignUpText.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forgot_password_txt:
                App.getInstance().getAuthActivity().doFragChange(new ForgotFragment());
                break;

            case R.id.sign_up_text:
                startActivity(new Intent(getActivity(), TermsAndConditionActivity.class));
                break;

            case R.id.signin_btn:
                // The && short-circuits, so valid() and its dialogs run only after Play Services
                // are found to be available.
                if (Utils.checkGooglePlayServicesAvailable(getActivity()) && valid()) {
                    // The dialog opens before the asynchronous sign-in and is dismissed only in
                    // OnDataRecive, after the record read returns.
                    ProgressDlg.showProgressDialog(getActivity(), getString(R.string.authenticating));
                    mAuth.signInUser(mEmailEdt.getText().toString(), mPasswordEdt.getText().toString(), getActivity(),
                            new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                                @Override
                                public void OnCallComplete(Exception exception) {
                                    // The child keys are passed in order, first the user reference
                                    // node and then the signed-in user's uid, to address that
                                    // user's own record. The uid is read here, inside the
                                    // completion callback, after sign-in has run.
                                    ArrayList<String> childs = new ArrayList<>();
                                    childs.add(FireBaseChilds.USER_REFERENCE);
                                    childs.add(mAuth.getCurrentuser().getUid());

                                    FireBaseDataRefrenceUtils.getInstance().getOWnUserData(childs, new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
                                        @Override
                                        public void OnDataRecive(UserDetail userDetail) {
                                            ProgressDlg.dismissProgressDialog();
                                            // This runs for every received record, before any
                                            // routing, using the token stored in FcmPref.
                                            FcmInstialisationService.registerTokenOnServer(FcmPref.getInstance(getActivity()).getFcm());
                                            // For a verified email with an existing record, go to
                                            // Home. Without a record, a display name equal to
                                            // SignUpActivity.INFOUSER selects step "2" and any
                                            // other name, or none, selects "1".
                                            if (mAuth.getCurrentuser().isEmailVerified()) {
                                                if (userDetail != null) {
                                                    // Home is started with CLEAR_TOP and NEW_TASK. Then
                                                    // the host activity and the auth activity that App
                                                    // holds are both finished, so neither sign-in screen
                                                    // stays under Home.
                                                    Intent intent = new Intent(App.getInstance().getAuthActivity(), HomeActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intent);
                                                    getActivity().finish();
                                                    App.getInstance().getAuthActivity().finish();
                                                    L.sT(App.getInstance().getAuthActivity(), "Login Successful");
                                                } else if (SignUpActivity.INFOUSER.equals(FireBaseAuthUtils.getInstance().getCurrentuser().getDisplayName())) {
                                                    toSignUpActivity("2");
                                                } else {
                                                    toSignUpActivity("1");
                                                }
                                            } else {
                                                // For an unverified email, a record with both names
                                                // selects step "3". Otherwise the display name
                                                // chooses between "2" and "1". If the display name
                                                // is empty or unset, no navigation happens and the
                                                // user stays here.
                                                if (userDetail != null) {
                                                    // Both names need a non-empty value. For example,
                                                    // firstname "Ann" with lastname "" fails this check
                                                    // and falls through to the display-name check.
                                                    if (userDetail.getFirstname() != null && userDetail.getFirstname().length() > 0 && userDetail.getLastname().length() > 0) {
                                                        toSignUpActivity("3");
                                                    } else if (!TextUtils.isEmpty(FireBaseAuthUtils.getInstance().getCurrentuser().getDisplayName())) {
                                                        if (FireBaseAuthUtils.getInstance().getCurrentuser().getDisplayName().equals(SignUpActivity.INFOUSER)) {
                                                            toSignUpActivity("2");
                                                        } else {
                                                            toSignUpActivity("1");
                                                        }
                                                    }
                                                } else if (!TextUtils.isEmpty(FireBaseAuthUtils.getInstance().getCurrentuser().getDisplayName())) {

                                                    if (FireBaseAuthUtils.getInstance().getCurrentuser().getDisplayName().equals(SignUpActivity.INFOUSER)) {
                                                        toSignUpActivity("2");
                                                    } else {
                                                        toSignUpActivity("1");
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                }
                break;
        }
    }

    /**
     * The step string is passed to SignUpActivity under ListHoldKey.TOFRG. This screen is not
     * finished, so it stays beneath the sign-up flow.
     */
    private void toSignUpActivity(String tofrg) {
        Intent intent = new Intent(getActivity(), SignUpActivity.class);
        intent.putExtra(ListHoldKey.TOFRG, tofrg);
        startActivity(intent);
    }

    /**
     * The checks run in a fixed order (email present, email format, password present) and stop at
     * the first failure, so at most one dialog appears. Each dialog fills the error_empty_field
     * string with the field's label. For example, email "ann@" with an empty password fails the
     * pattern and reports "Valid Email Address" without checking the password.
     */
    private boolean valid() {
        boolean valid = true;
        if (!TextUtils.isEmpty(mEmailEdt.getText())) {
            // matches() requires the whole text to fit Android's built-in address pattern, so
            // leading or trailing spaces make the email fail.
            if (Patterns.EMAIL_ADDRESS.matcher(mEmailEdt.getText().toString()).matches()) {
                if (TextUtils.isEmpty(mPasswordEdt.getText())) {
                    valid = false;
                    Utils.showDialog(getString(R.string.error_empty_field, "Password"), getActivity());
                }
            } else {
                valid = false;
                Utils.showDialog(getString(R.string.error_empty_field, "Valid Email Address"), getActivity());
            }
        } else {
            valid = false;
            Utils.showDialog(getString(R.string.error_empty_field, "Email Address"), getActivity());
        }

        return valid;
    }
}
