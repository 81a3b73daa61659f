/*
 * The host must implement SignUpInteractionListener. onViewCreated caps the picker and sets the
 * title, and onActivityCreated wires Next. Next writes the date into the user bean that the host
 * holds for the whole sign-up, then asks the host for the next step. Later steps add to that same
 * bean.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.joinus;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;
import com.branelio.avtar.gurtek.wisenger.interfacess.SignUpInteractionListener;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * People-only sign-up step: picks the birthday, stored in Utils.BIRTHDAY_FORMAT
 * ("dd/MM/yyyy", the format Utils.calculateAge reads), then moves on to the gender step.
 */
public class BirthdaySelectionFragment extends BaseFragment {

    private SignUpInteractionListener mAcListener;
    private DatePicker mDatePicker;
    private Button mNextBtn;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException for any other host; the same object is also kept by
        // BaseFragment as mListener.
        mAcListener = (SignUpInteractionListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_birthday_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDatePicker = (DatePicker) view.findViewById(R.id.birthday_picker);
        mNextBtn = (Button) view.findViewById(R.id.next_btn);
        // No birthday in the future.
        mDatePicker.setMaxDate(System.currentTimeMillis());
        mAcListener.setToolbarTitle(getString(R.string.frg_birthday));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // e.g. 5 March 1990 is stored as "05/03/1990".
                Calendar birthday = Calendar.getInstance();
                // Calendar.getInstance() starts at the current moment and set() replaces only the
                // date, keeping today's time of day. Only the date is formatted, so the time does
                // not matter. DatePicker months are zero-based like Calendar's, so they pass
                // straight through.
                birthday.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                // Locale.US keeps the digits ASCII whatever the device locale, so the string
                // parses back with the same pattern.
                mAcListener.getUserDetailBean().setBirthday(new SimpleDateFormat(Utils.BIRTHDAY_FORMAT, Locale.US).format(birthday.getTime()));
                mAcListener.toGenderFragment();
            }
        });
    }
}
