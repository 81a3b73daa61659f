/*
 * First sign-up step: it takes an email and a password, validates them, and creates a Firebase
 * account through FireBaseAuthUtils. When that call completes, it asks the host to show the next
 * fragment. One click listener serves both the Join Now button and the already-have-an-account
 * text, dispatching on view id; the second simply goes back. The entered email is also stored on
 * the host's user detail bean.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.joinus;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;
import com.branelio.avtar.gurtek.wisenger.interfacess.SignUpInteractionListener;
import com.branelio.avtar.gurtek.wisenger.utils.ProgressDlg;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

public class PeopleAndPageJoinFragment extends BaseFragment {


    private SignUpInteractionListener mAcListener;
    private Button mJoinNow;
    private TextView mAlreadyAcc;
    private EditText mEmailEdt;
    private EditText mPasswordEdt;
    private EditText mRePassEdt;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement
        // SignUpInteractionListener.
        mAcListener = (SignUpInteractionListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_people_page, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mJoinNow = (Button) view.findViewById(R.id.join_now_btn);
        mAlreadyAcc = (TextView) view.findViewById(R.id.already_acc);
        mEmailEdt = (EditText) view.findViewById(R.id.email_edt);
        mPasswordEdt = (EditText) view.findViewById(R.id.password_edt);
        mRePassEdt = (EditText) view.findViewById(R.id.re_enter_password_edt);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both views share one listener; field initializers run at construction, so
        // mOnClickListener is already set here.
        mJoinNow.setOnClickListener(mOnClickListener);
        mAlreadyAcc.setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.join_now_btn:
                    if (valid()) {
                        // The progress dialog stays up until the sign-up callback dismisses it.
                        ProgressDlg.showProgressDialog(getActivity(), getString(R.string.msg_creating_acc));
                        FireBaseAuthUtils.getInstance().signUpWithFireBase(mEmailEdt.getText().toString(), mPasswordEdt.getText().toString(), getActivity(), new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                            @Override
                            public void OnCallComplete(Exception e) {
                                ProgressDlg.dismissProgressDialog();
                                mAcListener.afterjointonextFragment();
                            }
                        });
                        // Runs in the same click after sign-up has been started, so whether the
                        // bean holds the email before the callback depends on when
                        // signUpWithFireBase calls back.
                        mAcListener.getUserDetailBean().setEmail(mEmailEdt.getText().toString());
                    }
                    break;
                case R.id.already_acc:
                    // Uses the activity's back handling instead of starting a screen directly.
                    getActivity().onBackPressed();
                    break;
            }
        }
    };

    /**
     * Checks in this order: non-empty email, Patterns.EMAIL_ADDRESS, non-empty password, matching
     * re-entry. The first failure shows its dialog and returns false. For example, "a@b" fails the
     * pattern step because the domain needs a dot. There is no length rule on the password.
     */
    private boolean valid() {

        if (!TextUtils.isEmpty(mEmailEdt.getText())) {
            if (Patterns.EMAIL_ADDRESS.matcher(mEmailEdt.getText().toString()).matches()) {
                if (!TextUtils.isEmpty(mPasswordEdt.getText())) {
                    // TextUtils.equals compares the characters of both fields, so an empty
                    // re-entry under a non-empty password fails here.
                    if (TextUtils.equals(mPasswordEdt.getText(), mRePassEdt.getText())) {
                        return true;
                    } else {
                        Utils.showDialog(getString(R.string.error_pass_not_match), getActivity());
                    }
                } else {
                    Utils.showDialog(getString(R.string.error__enter_pass), getActivity());
                }

            } else {
                Utils.showDialog(getString(R.string.error_enter_valid_email), getActivity());
            }
        } else {
            Utils.showDialog(getString(R.string.error_empty_email), getActivity());
        }
        return false;
    }
}
