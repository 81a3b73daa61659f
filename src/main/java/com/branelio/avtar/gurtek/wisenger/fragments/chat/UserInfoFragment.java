/*
 * Shows a profile's location, about, language, religion and ethnicity, loaded by id from the user
 * reference node through FireBaseDataRefrenceUtils, and lets the signed-in user open an editor for
 * each of their own fields. The two newInstance arguments drive the flow. An info type of 0 loads
 * the current user's uid and keeps the edit icons. Any other value hides the icons and loads
 * either the sender id of the FriendAddingModel or the page id of the PageJoinModel that onAttach
 * took from the host. A display-name argument equal to the page info constant hides the language,
 * religion and ethnicity rows.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.EditSelfUserInfoActivity;
import com.branelio.avtar.gurtek.wisenger.activities.SignUpActivity;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.constants.ListHoldKey;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.PageJoinModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;
import com.branelio.avtar.gurtek.wisenger.interfacess.MessagesInteractionListener;

import java.util.ArrayList;

public class UserInfoFragment extends BaseFragment {

    /**
     * Bundle key for newInstance's second argument; onViewCreated reads it into userType and
     * compares it with SignUpActivity.INFOPAGE.
     */
    public static final String DISPLAY_NAME = "displayName";
    private TextView location, about, language, religion, ethnicity;
    private ImageView mEdtlocation, mEdtlanguage, mEdtabout, mEdtethnicity, mEdtreligion;
    private RelativeLayout mLanguageView, mReligiousView, mEthicityView;
    private String userType;
    private MessagesInteractionListener mLocalListener;
    private FriendAddingModel usermodel;
    private PageJoinModel pagemodel;

    /**
     * Maps each edit icon to a field key by its position in childkeys (location 0, about 1,
     * language 2, religion 3, ethnicity 4). Reordering that list without changing these indices
     * would open the editor for the wrong field.
     */
    private View.OnClickListener mEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edit_about:
                    toEditInfoActivity(childkeys.get(1));
                    break;
                case R.id.edit_language:
                    toEditInfoActivity(childkeys.get(2));
                    break;
                case R.id.edit_location:
                    toEditInfoActivity(childkeys.get(0));
                    break;
                case R.id.edit_religion:
                    toEditInfoActivity(childkeys.get(3));
                    break;
                case R.id.edit_ethnicity:
                    toEditInfoActivity(childkeys.get(4));
                    break;
            }
        }
    };

    /**
     * Built as a field initializer, so all five keys exist before any view or click listener can
     * use them.
     */
    protected ArrayList<String> childkeys = new ArrayList<String>() {{
        add("location");
        add("about");
        add("language");
        add("religion");
        add("ethnicity");
    }};

    /**
     * Arguments are stored with setArguments, so the info type and display name are still there
     * when the system recreates the fragment.
     */
    public static UserInfoFragment newInstance(int infoType, String displayName) {
        UserInfoFragment mFrg = new UserInfoFragment();
        Bundle b = new Bundle();
        b.putInt(ListHoldKey.USERINFOTYPE, infoType);
        b.putString(DISPLAY_NAME, displayName);
        mFrg.setArguments(b);
        return mFrg;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host implementing MessagesInteractionListener supplies a model. Otherwise both
        // models stay null, and a nonzero info type then loads nothing.
        if (context instanceof MessagesInteractionListener) {
            mLocalListener = (MessagesInteractionListener) context;
        }
        if (mLocalListener != null) {
            // The host's model type decides which field is set. At most one of usermodel and
            // pagemodel is filled; a model of any other type leaves both null.
            if (mLocalListener.getModel() instanceof FriendAddingModel) {
                usermodel = (FriendAddingModel) mLocalListener.getModel();

            } else if (mLocalListener.getModel() instanceof PageJoinModel) {
                pagemodel = (PageJoinModel) mLocalListener.getModel();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_user_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        location = (TextView) view.findViewById(R.id.location);
        about = (TextView) view.findViewById(R.id.about);
        language = (TextView) view.findViewById(R.id.language);
        religion = (TextView) view.findViewById(R.id.religion);
        ethnicity = (TextView) view.findViewById(R.id.ethnicity);

        mEdtlocation = (ImageView) view.findViewById(R.id.edit_location);
        mEdtabout = (ImageView) view.findViewById(R.id.edit_about);
        mEdtlanguage = (ImageView) view.findViewById(R.id.edit_language);
        mEdtreligion = (ImageView) view.findViewById(R.id.edit_religion);
        mEdtethnicity = (ImageView) view.findViewById(R.id.edit_ethnicity);

        mLanguageView = (RelativeLayout) view.findViewById(R.id.language_view);
        mReligiousView = (RelativeLayout) view.findViewById(R.id.religion_view);
        mEthicityView = (RelativeLayout) view.findViewById(R.id.ethnicity_view);

        mEdtlocation.setOnClickListener(mEditClickListener);
        mEdtabout.setOnClickListener(mEditClickListener);
        mEdtlanguage.setOnClickListener(mEditClickListener);
        mEdtreligion.setOnClickListener(mEditClickListener);
        mEdtethnicity.setOnClickListener(mEditClickListener);

        // Assumes the fragment was made through newInstance. A null display name leaves all three
        // optional rows visible.
        userType = getArguments().getString(DISPLAY_NAME);
        if (userType != null) {
            if (userType.equalsIgnoreCase(SignUpActivity.INFOPAGE)) {
                mLanguageView.setVisibility(View.GONE);
                mReligiousView.setVisibility(View.GONE);
                mEthicityView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onAttach and onViewCreated, so the models and the edit icons it hides are
        // already set.
        if (getArguments().getInt(ListHoldKey.USERINFOTYPE) == 0) {
            getUserInfo(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        } else {
            hideEditBtn();
            // Friend entries load the sender's profile and page entries load the page's. With
            // neither model, the fields stay blank.
            if (usermodel != null) {
                getUserInfo(usermodel.getModel().getSenderId());
            } else if (pagemodel != null) {
                getUserInfo(pagemodel.getPageid());
            }
        }

    }

    private void hideEditBtn() {
        mEdtlocation.setVisibility(View.GONE);
        mEdtabout.setVisibility(View.GONE);
        mEdtlanguage.setVisibility(View.GONE);
        mEdtreligion.setVisibility(View.GONE);
        mEdtethnicity.setVisibility(View.GONE);
    }

    /**
     * The lookup path is two children, the user reference constant and then the id.
     */
    private void getUserInfo(String uid) {
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.USER_REFERENCE);
        childs.add(uid);
        FireBaseDataRefrenceUtils.getInstance().getUserDataWithValueEventListener(childs, new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(UserDetail userDetail) {
                // The three parts are joined with a comma and a space, so city "Pune", state "MH"
                // and country "India" show as "Pune, MH, India".
                location.setText(userDetail.getCity() + ", " + userDetail.getState() + ", " + userDetail.getCountry());
                if (about != null) {
                    about.setText(userDetail.getAbout());
                }
                if (language != null) {
                    language.setText(userDetail.getLanguage());
                }
                if (religion != null) {
                    religion.setText(userDetail.getReligion());
                }
                if (ethnicity != null) {
                    ethnicity.setText(userDetail.getEthnicity());
                }
            }
        });
    }

    /**
     * Hands the field's key and the current activity to EditSelfUserInfoActivity.openA.
     */
    private void toEditInfoActivity(String childKey) {
        EditSelfUserInfoActivity.openA(getActivity(), childKey);
    }

}
