/*
 * Edits a user's dating search preferences (religion, nationality, zodiac sign, and lists of
 * languages and ethnicities) and can switch dating off. When the view is created, init binds the
 * views, wires the listeners and creates dataMap. It then starts two asynchronous reads: the saved
 * settings profile under the dating path, and the user's own detail. Loaded settings fill the text
 * fields, reselect the zodiac sign, and replay each saved language or ethnicity through the same
 * add helpers the buttons use. onSettingChanged then gathers the current fields and dataMap into a
 * SearchSettingsModel.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.SearchSettingsModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;
import com.branelio.avtar.gurtek.wisenger.interfacess.OnSettingInteraction;
import com.branelio.avtar.gurtek.wisenger.utils.AddMore;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DateProfileSearchSettingsFragment extends BaseFragment implements OnSettingInteraction,View.OnClickListener {
    private LinearLayout mLanguageContainerView;
    private LinearLayout mEthinicityContainerView;
    private TextView mLanguageHint;
    private TextView mEthinicityHint;
    private TextView mZodaicTxt;
    private AppCompatSpinner mZodaicSpinner;
    private AppCompatButton mEthinicityAddBtn;
    private AppCompatButton mLanguageAddBtn;
    private AppCompatButton mDeactivateBtn;
    private UserDetail mUserDetail;

    /**
     * Holds the entries added so far under the keys "Language" and "Ethnicity". AddMore's addData
     * and removeData change it, and onSettingChanged hands this same map to the model as its
     * people profile.
     */
    private HashMap<String ,List<String>> dataMap;
     AppCompatEditText mReligionEdt;
     AppCompatEditText mNationalityEdt;

    public DateProfileSearchSettingsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.frg_date_profile_search_setting, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init needs the inflated view, so it runs here rather than in onCreateView.
        init(view);
    }

    private void init(View view) {
        mLanguageContainerView = view.findViewById(R.id.langContainerView);
        mEthinicityContainerView = view.findViewById(R.id.ethnicityContainerView);
        mReligionEdt = view.findViewById(R.id.religionEdt);
        mNationalityEdt = view.findViewById(R.id.nationalityEdt);
        mLanguageHint = view.findViewById(R.id.textHintLang);
        mEthinicityHint = view.findViewById(R.id.textHintEthnicity);
        mZodaicTxt = view.findViewById(R.id.zodaicTxt);

        mLanguageAddBtn = view.findViewById(R.id.addLanguageBtn);
        mEthinicityAddBtn = view.findViewById(R.id.addEthnicityBtn);

        mLanguageAddBtn.setOnClickListener(this);
        mEthinicityAddBtn.setOnClickListener(this);

        mZodaicSpinner = view.findViewById(R.id.zodaicSpinner);
        mDeactivateBtn = view.findViewById(R.id.detactivateButton);

        // The selected sign is mirrored into mZodaicTxt, and onSettingChanged reads the sign from
        // that text view rather than from the spinner.
        mZodaicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mZodaicTxt.setText(adapterView.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        mDeactivateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appending ACTIVE to the dating child path addresses the flag that the next call
                // sets to false.
                ArrayList<String> ch = ChildsListRef.getDatingChild();
                ch.add(FireBaseChilds.ACTIVE);
                // Once the write completes, the callback shows a toast and finishes the hosting
                // activity; the exception it receives is not examined.
                FireBaseDataRefrenceUtils.getInstance().setsingleValue(ch, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                    @Override
                    public void OnCallComplete(Exception e) {
                        // A screen already left has nothing to close.
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "Deactivated", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                });

                // Also mark dating as inactive in the user's privacy settings
                FirebaseDatabase.getInstance().getReference().child(FireBaseChilds.PrivacySettings).child( FireBaseAuthUtils.getInstance().getCurrentuser().getUid())
                        .child("datingactivate").setValue(false);
            }
        });
        // The map must exist before the server read below, because replaying saved entries and
        // pressing the add buttons both write into it.
        dataMap = new HashMap<>();
        // Both loads are asynchronous, so the order in which they return is not fixed. Each one
        // fills different state, either the views and dataMap or mUserDetail.
        getSettingsFromServer();
        getUserDetail();
    }

    private void getUserDetail() {
        // The path is built from the current user's uid, and the callback only stores the detail
        // for later use by onSettingChanged.
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner()
        {
            @Override
            public void OnDataRecive(UserDetail userDetail) {
                mUserDetail = userDetail;
            }
        });
    }

    @Override
    public SearchSettingsModel onSettingChanged() {
        List<String> langList = getValue("Language");
        String nationality = mNationalityEdt.getText().toString();
        List<String> ethinity = getValue("Ethnicity");
        String religion = mReligionEdt.getText().toString();

        SearchSettingsModel m = new SearchSettingsModel();
        m.setNationality(nationality);
        m.setReligion(religion);
        // Until the user detail read returns, age and gender are left unset on the model.
        if (mUserDetail!=null) {
            // The age from Utils.calculateAge is cast to int, so any fractional part is dropped.
            m.setAge((int) Utils.calculateAge(mUserDetail.getBirthday()));
            m.setGender(mUserDetail.getGender());
        }
        // One map carries both lists under their keys. A key that was never added is simply
        // absent, not an empty list.
        m.setPeopleProfile(dataMap);
        m.setZodaic(mZodaicTxt.getText().toString());
        return m;
    }

    /**
     * Returns null when nothing has been stored under the given key.
     */
    private List<String> getValue(String id) {
       return dataMap.get(id);
    }

    @Override
    public void onClick(View v) {
        // Only the two add buttons register this fragment as their click listener; any other id
        // falls through with no effect.
        switch (v.getId())
        {
            case R.id.addEthnicityBtn: {
                // A button press passes isShow true and the string resource as the hint. When
                // replaying saved data, the saved value is passed in that slot instead.
                goForAddEthnicity(true,getString(R.string.hint_ethnicity));
                break;
            }
            case R.id.addLanguageBtn: {
                goForAddLangauge(true,getString(R.string.hint_language));
                break;
            }
        }
    }

    private void goForAddLangauge(boolean isShow,String hintStr) {
        final AddMore mAddMore=new AddMore(getActivity());

        mAddMore.showAddMoreOption(mLanguageContainerView,hintStr,isShow, new AddMore.OnAddListener() {
            @Override
            public boolean onAdd(String dataStr) {
                // An empty or null entry brings the "add language" hint back, and a non-empty one
                // hides it.
                if (dataStr !=null && !dataStr.isEmpty())
                {
                    mLanguageHint.setVisibility(View.GONE);
                }
                else {
                    mLanguageHint.setVisibility(View.VISIBLE);
                }
                // The listener's return value is whatever addData reports for the "Language" key.
                return mAddMore.addData("Language",dataStr,dataMap);
            }
            @Override
            public void onRemove(int viewCount,String dataStr) {
                // The hint reappears only when AddMore reports a view count of 2 at removal.
                if (viewCount==2)
                {
                    mLanguageHint.setVisibility(View.VISIBLE);
                }
                // The removed text is dropped from the "Language" list in the shared map.
                mAddMore.removeData("Language",dataStr,dataMap);
            }
        });
    }
    /**
     * Mirrors goForAddLangauge, using the ethnicity container, the ethnicity hint and the
     * "Ethnicity" key.
     */
    private void goForAddEthnicity(boolean isShow,String hintStr) {
        final AddMore mAddMore=new AddMore(getActivity());
        mAddMore.showAddMoreOption(mEthinicityContainerView,hintStr,isShow, new AddMore.OnAddListener() {
            @Override
            public boolean onAdd(String dataStr) {
                if (dataStr !=null && !dataStr.isEmpty())
                {
                    mEthinicityHint.setVisibility(View.GONE);
                }
                else {
                    mEthinicityHint.setVisibility(View.VISIBLE);
                }
                return mAddMore.addData("Ethnicity",dataStr,dataMap);
            }

            @Override
            public void onRemove(int viewCount,String dataStr) {
                if (viewCount==2)
                {mEthinicityHint.setVisibility(View.VISIBLE);
                }
                mAddMore.removeData("Ethnicity",dataStr,dataMap);
            }
        });
    }

    private void getSettingsFromServer() {
        // The settings profile is read once from the dating path extended with SETTINGS_PROFILE,
        // not kept under a live listener.
        ArrayList<String > ch = ChildsListRef.getDatingChild();
        ch.add(FireBaseChilds.SETTINGS_PROFILE);

        FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(ch, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot dataSnapshot) {
                // A screen left before the read returns has no activity to fill.
                if (getActivity() == null) {
                    return;
                }
                // If nothing is stored yet, the fields keep whatever the layout shows by default.
                if (dataSnapshot.getValue()!=null)
                {
                    SearchSettingsModel model = dataSnapshot.getValue(SearchSettingsModel.class);
                    if (model!=null)
                    {
                        mReligionEdt.setText( model.getReligion());
                       mNationalityEdt.setText( model.getNationality());
                       // The saved sign is selected again; the spinner's listener copies it into
                       // mZodaicTxt. A sign not in the list leaves the selection as it is.
                       int zodaic = ((ArrayAdapter<CharSequence>) mZodaicSpinner.getAdapter()).getPosition(model.getZodaic());
                       if (zodaic >= 0) {
                           mZodaicSpinner.setSelection(zodaic);
                       }

                       // Keys other than "Language" and "Ethnicity" fall through the switch and
                       // are ignored.
                       if (model.getPeopleProfile()!=null)
                       {
                           for (Map.Entry<String,List<String>> entry:model.getPeopleProfile().entrySet()) {
                               switch (entry.getKey()) {
                                   case "Language": {
                                       // An empty saved list never enters the loop, so the hint
                                       // stays visible.
                                       for (int i = 0; i < entry.getValue().size(); i++) {
                                           mLanguageHint.setVisibility(View.GONE);

                                           // Each saved language goes through the same helper as a
                                           // button press, with isShow false and the saved text in
                                           // place of the hint. For example, two saved languages
                                           // make two calls, one for each.
                                           goForAddLangauge(false, entry.getValue().get(i));

                                       }
                                       break;
                                   }
                                   case "Ethnicity": {
                                       for (int i = 0; i < entry.getValue().size(); i++) {
                                           mEthinicityHint.setVisibility(View.GONE);

                                           // Each saved ethnicity is replayed the same way into
                                           // the ethnicity container.
                                           goForAddEthnicity(false, entry.getValue().get(i));
                                       }
                                       break;
                                   }
                               }
                           }
                       }
                    }
                }
            }
        });
    }
}
