/*
 * Collects two names during sign-up, and their meaning depends on the host's join type: a page
 * name and category for JOINTYPE.PAGE, otherwise a first and last name. onActivityCreated sets the
 * hints and toolbar title for that type and wires Next. Next validates both fields, writes them
 * lowercased into the bean's first and last name, and moves to the birthday step.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.joinus;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.SignUpActivity;
import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;
import com.branelio.avtar.gurtek.wisenger.interfacess.SignUpInteractionListener;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

public class PeoplePageNameFragment extends BaseFragment {

    private SignUpInteractionListener mAcListener;
    private EditText mPersonPageName;
    private EditText mPersonCatagoryName;
    private Button mNextBtn;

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
        return inflater.inflate(R.layout.frg_pepolepagename, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPersonPageName = (EditText) view.findViewById(R.id.person_page_name);
        mPersonCatagoryName = (EditText) view.findViewById(R.id.person_catagory_name);
        mNextBtn = (Button) view.findViewById(R.id.next_btn);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only PAGE gets page labels; any other join type gets the person labels.
        if (mAcListener.getjointype() == SignUpActivity.JOINTYPE.PAGE) {
            mPersonPageName.setHint(R.string.page_name);
            mPersonCatagoryName.setHint(R.string.category_name);
            mAcListener.setToolbarTitle(getString(R.string.page_name));
        } else {
            mPersonPageName.setHint(R.string.first_name);
            mPersonCatagoryName.setHint(R.string.last_name);
            mAcListener.setToolbarTitle(getString(R.string.your_name));
        }

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (valid()) {
                    // A page name and category go into the same firstname and lastname fields as a
                    // person's name. toLowerCase() uses the default locale, so "Mary Ann" becomes
                    // "mary ann".
                    mAcListener.getUserDetailBean().setFirstname(mPersonPageName.getText().toString().toLowerCase());
                    mAcListener.getUserDetailBean().setLastname(mPersonCatagoryName.getText().toString().toLowerCase());
                    mAcListener.toBirthdayFragment();
                }
            }
        });

    }

    /**
     * Reports only the first empty field, checking the first box before the second, and returns
     * false after showing the dialog.
     */
    private boolean valid() {
        if (!TextUtils.isEmpty(mPersonPageName.getText())) {
            if (!TextUtils.isEmpty(mPersonCatagoryName.getText())) {
                return true;
            } else {
                // Error wording uses person labels for JOINTYPE.PEPOLE and page labels for any
                // other type.
                int type = mAcListener.getjointype();
                if (type == SignUpActivity.JOINTYPE.PEPOLE) {
                    Utils.showDialog(getString(R.string.error_empty_field, "Last Name"), getActivity());
                } else {
                    Utils.showDialog(getString(R.string.error_empty_field, "Page Catagory"), getActivity());
                }
            }
        } else {
            int type = mAcListener.getjointype();
            if (type == SignUpActivity.JOINTYPE.PEPOLE) {
                Utils.showDialog(getString(R.string.error_empty_field, "First Name"), getActivity());
            } else {
                Utils.showDialog(getString(R.string.error_empty_field, "Page Name"), getActivity());
            }
        }
        return false;
    }
}
