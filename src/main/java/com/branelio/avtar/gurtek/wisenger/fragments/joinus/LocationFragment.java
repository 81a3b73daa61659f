/*
 * Collects country, state and city during sign-up and writes them onto the host's shared user
 * detail bean before moving to the phone number step. The host must implement
 * SignUpInteractionListener. onViewCreated binds the views and sets the toolbar title, and
 * onActivityCreated wires the Next button, so every field exists before any click can read it.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.joinus;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.interfacess.SignUpInteractionListener;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

public class LocationFragment extends Fragment {

    private SignUpInteractionListener mAcListener;
    private Button mNextBtn;
    private Spinner mCountrySpinner;


    private EditText mStateedt;
    private EditText mCity;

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
        return inflater.inflate(R.layout.frg_location, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNextBtn = (Button) view.findViewById(R.id.next_btn);
        mCountrySpinner = (Spinner) view.findViewById(R.id.country_spinner);
        mStateedt = (EditText) view.findViewById(R.id.state_province);
        mCity = (EditText) view.findViewById(R.id.city);
        // Runs on every view creation, so the title is restored when the fragment comes back from
        // the back stack.
        mAcListener.setToolbarTitle(getString(R.string.location));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bean is written only after both text fields pass; the country is taken from
                // the spinner's current selection without any check.
                if (vaild()) {
                    mAcListener.getUserDetailBean().setCountry(mCountrySpinner.getSelectedItem().toString());
                    mAcListener.getUserDetailBean().setState(mStateedt.getText().toString());
                    mAcListener.getUserDetailBean().setCity(mCity.getText().toString());
                    mAcListener.toPhoneNumberFrg();
                }
            }
        });
    }

    /**
     * Checks state before city and reports only the first empty one, so with both empty the user
     * sees only the State Name message. Text made only of spaces counts as filled, because
     * TextUtils.isEmpty looks only at length.
     */
    private boolean vaild() {
        if (!TextUtils.isEmpty(mStateedt.getText())) {
            if (!TextUtils.isEmpty(mCity.getText())) {
                return true;
            } else {
                Utils.showDialog(getString(R.string.error_empty_field, "City Name"), getActivity());
            }
        } else {
            Utils.showDialog(getString(R.string.error_empty_field, "State Name"), getActivity());
        }

        return false;
    }
}
