/*
 * Same sign-up step pattern as the birthday screen. The host is cast in onAttach, the views and
 * title are set in onViewCreated, and Next is wired in onActivityCreated. Next requires a checked
 * radio button, writes the gender into the host's shared user bean, then asks the host to show the
 * location step.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.joinus;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;
import com.branelio.avtar.gurtek.wisenger.interfacess.SignUpInteractionListener;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

/**
 * People-only sign-up step: stores "Male" or "Female" (the values the dating settings use), then
 * moves on to the location step.
 */
public class GenderSelectionFragment extends BaseFragment {

    private SignUpInteractionListener mAcListener;
    private RadioGroup mGenderGroup;
    private Button mNextBtn;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a SignUpInteractionListener.
        mAcListener = (SignUpInteractionListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_gender_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mGenderGroup = (RadioGroup) view.findViewById(R.id.gender_group);
        mNextBtn = (Button) view.findViewById(R.id.next_btn);
        mAcListener.setToolbarTitle(getString(R.string.frg_gender));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int checked = mGenderGroup.getCheckedRadioButtonId();
                // -1 is RadioGroup's value for "nothing checked"; the user gets a dialog and stays
                // on this step.
                if (checked == -1) {
                    Utils.showDialog(getString(R.string.frg_error_gender), getActivity());
                    return;
                }
                // Any checked id other than male_radio is stored as "Female", so an extra button
                // added to the group would also map to "Female".
                mAcListener.getUserDetailBean().setGender(checked == R.id.male_radio ? "Male" : "Female");
                mAcListener.toLocationFrg();
            }
        });
    }
}
