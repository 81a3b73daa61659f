/*
 * Sign-up step that collects a phone number as a country code plus a local number, both prefilled
 * from the device through Utils. Next validates the pair, stores their concatenation on the host's
 * user detail bean, and moves on to the profile update step. The host must implement
 * SignUpInteractionListener, and onActivityCreated relies on the views bound in onViewCreated.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.joinus;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.interfacess.SignUpInteractionListener;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

public class PhoneNumberFragment extends Fragment {

    private SignUpInteractionListener mAcListener;
    private Button mNextBtn;
    private EditText mCcode;
    private EditText mPhneNum;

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
        return inflater.inflate(R.layout.frg_phonenumber, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNextBtn = (Button) view.findViewById(R.id.next_btn);
        mCcode = (EditText) view.findViewById(R.id.country_code);
        mPhneNum = (EditText) view.findViewById(R.id.phone_number);
        mAcListener.setToolbarTitle(getString(R.string.phone_number));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The prefix strip below dereferences countrycode, so it must be non-null whenever a
        // device number is found.
        String countrycode = Utils.getCounrycode(getActivity());
        mCcode.setText(countrycode);
        String phone = Utils.getPhoneNumber(getActivity());
        if (phone != null) {
            // Strips a leading country code, with or without its "+", from the device number, so
            // "+919876543210" with "+91" leaves "9876543210"; with an unknown country ("+") only
            // the "+" goes. A null phone leaves the field empty.
            phone = phone.replaceFirst("^\\+?" + countrycode.replace("+", ""), "");
        }
        mPhneNum.setText(phone);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (valid()) {
                    // Joins the two fields with no separator, so "+91" and "9876543210" give
                    // "+919876543210". The code field is read back because the user may have
                    // edited it.
                    mAcListener.getUserDetailBean().setPhoneunumber(mCcode.getText().toString() + mPhneNum.getText().toString());
                    mAcListener.toProfileupdateFragment();
                }
            }
        });
    }

    /**
     * Checks the code, then the number, then the joined string with
     * PhoneNumberUtils.isGlobalPhoneNumber, which allows an optional leading "+" followed only by
     * digits, dots and dashes. So "+91" with "98765 43210" fails because of the space.
     */
    private boolean valid() {
        if (!TextUtils.isEmpty(mCcode.getText())) {
            if (!TextUtils.isEmpty(mPhneNum.getText())) {
                if (PhoneNumberUtils.isGlobalPhoneNumber(mCcode.getText().toString() + mPhneNum.getText().toString())) {
                    return true;
                } else {
                    // Reuses the empty-field message template, with a validity label as its
                    // argument.
                    Utils.showDialog(getString(R.string.error_empty_field, "Valid Phone Number"), getActivity());
                }
            } else {
                Utils.showDialog(getString(R.string.error_empty_field, "Phone Number"), getActivity());
            }
        } else {
            Utils.showDialog(getString(R.string.error_empty_field, "Country code"), getActivity());
        }
        return false;
    }
}
