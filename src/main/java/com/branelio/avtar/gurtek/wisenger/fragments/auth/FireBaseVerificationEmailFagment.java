/*
 * Shows the signed-in user's email on a verify-email screen and moves on to the invite step once
 * that address is verified. onAttach keeps the host as the sign-up listener and sets its toolbar
 * title. onViewCreated fills in the text and sets up two paths to the same listener call: a
 * verified-email callback registered on the shared auth helper, and a Continue button that reloads
 * the user and checks the flag itself. The Resend button asks the auth helper to send another
 * email. Because the callback is held by that singleton, onDestroyView clears it.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.auth;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.interfacess.SignUpInteractionListener;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

public class FireBaseVerificationEmailFagment extends Fragment {
    private TextView mTxt;
    private Button mResend, mContinue;
    private SignUpInteractionListener mAcListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener is kept only when the host implements the interface, so the toolbar title
        // is set only for such hosts.
        if (context instanceof SignUpInteractionListener) {
            mAcListener = (SignUpInteractionListener) context;
        }
        if (mAcListener != null) {
            mAcListener.setToolbarTitle("Verify Email");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_verification_email, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTxt = view.findViewById(R.id.verification_email);
        // The current user is read when the view is created, so a signed-in user must exist by
        // then. Its email fills the format argument of the verification_email string.
        mTxt.setText(getString(R.string.verification_email, FireBaseAuthUtils.getInstance().getCurrentuser().getEmail()));

        // This callback and the Continue button both lead to the same toInviteActivty call, so
        // either one can finish the step.
        FireBaseAuthUtils.getInstance().setOnEmailVerifiedListener(new FireBaseAuthUtils.OnEmailVerifiedListener() {
            @Override
            public void onEmailVerified() {
                mAcListener.toInviteActivty();
            }
        });

        mResend = view.findViewById(R.id.resend_email);
        mContinue = view.findViewById(R.id.continew);
        mResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FireBaseAuthUtils.getInstance().sendVerificationEmail(getActivity(), true);
            }
        });

        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reload runs before isEmailVerified is read in the success callback, so the
                // check sees refreshed user data rather than the value held since sign-in. Only a
                // success listener is attached, so a failed reload runs nothing here and shows
                // nothing.
                FireBaseAuthUtils.getInstance().getCurrentuser().reload().addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (FireBaseAuthUtils.getInstance().getCurrentuser().isEmailVerified()) {
                            mAcListener.toInviteActivty();
                        } else if (isAdded()) {
                            // Not shown once the user has left the screen.
                            Utils.showDialog(getString(R.string.error_email_not_verify), getActivity());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the screen, so a later sign-in does not reopen the invite step.
        FireBaseAuthUtils.getInstance().setOnEmailVerifiedListener(null);
    }
}
