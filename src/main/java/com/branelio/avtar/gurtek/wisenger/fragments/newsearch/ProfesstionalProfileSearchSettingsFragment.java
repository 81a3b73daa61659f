/*
 * Lets the user edit the professional-profile search settings as three free-text lists (languages,
 * professions and skills) and deactivate that profile. init binds the views, then starts a
 * one-time read of the stored settings. Each stored value goes through the same goForAdd method
 * that a button click uses, with isShow false and the value in the hint argument, so loaded and
 * typed entries share one path. All three lists live in dataMap under the keys "Language",
 * "Profession" and "Skills". AddMore updates that map from the row listeners, and onSettingChanged
 * hands it back inside a SearchSettingsModel.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.newsearch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.SearchSettingsModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;
import com.branelio.avtar.gurtek.wisenger.interfacess.OnSettingInteraction;
import com.branelio.avtar.gurtek.wisenger.utils.AddMore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfesstionalProfileSearchSettingsFragment extends BaseFragment implements OnSettingInteraction, View.OnClickListener {

    private LinearLayout mLanguageContainerView;
    private LinearLayout mProfessionContainerView;
    private LinearLayout mSkillContainerView;
    private AppCompatButton mLanguageAddBtn;
    private AppCompatButton mProfessionAddBtn;
    private AppCompatButton mSkillAddBtn;
    private AppCompatButton mDeactivateBtn;
    private TextView mLanguageHint;
    private TextView mProfessionHint;
    private TextView mSkillHint;
    /**
     * Holds the entries of each list, keyed by "Language", "Profession" or "Skills". The read in
     * getSettingsFromServer uses the same spellings, and a key outside these three is never shown.
     */
    private HashMap<String, List<String>> dataMap;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_pro_prople_setting, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    private void init(View view) {

        mLanguageContainerView = (LinearLayout) view.findViewById(R.id.langContainerView);
        mProfessionContainerView = (LinearLayout) view.findViewById(R.id.professionContainerView);
        mSkillContainerView = (LinearLayout) view.findViewById(R.id.skillContainerView);
        mLanguageHint = (TextView) view.findViewById(R.id.textHintLang);
        mProfessionHint = (TextView) view.findViewById(R.id.textHintProfession);
        mSkillHint = (TextView) view.findViewById(R.id.textHintSkill);
        mLanguageAddBtn = (AppCompatButton) view.findViewById(R.id.addLanguageBtn);
        mSkillAddBtn = (AppCompatButton) view.findViewById(R.id.addSkillBtn);
        mProfessionAddBtn = (AppCompatButton) view.findViewById(R.id.addProfessionBtn);
        // All three add buttons share this fragment's onClick, which tells them apart by view id.
        mLanguageAddBtn.setOnClickListener(this);
        mSkillAddBtn.setOnClickListener(this);
        mProfessionAddBtn.setOnClickListener(this);

        mDeactivateBtn = (AppCompatButton) view.findViewById(R.id.deactivateBtn);
        mDeactivateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The write path is the professional child path with ACTIVE appended, and storing
                // false there deactivates the profile. The toast and the back navigation wait for
                // this write's completion callback.
                ArrayList<String> ch = ChildsListRef.getProfessionalChild();
                ch.add(FireBaseChilds.ACTIVE);
                FireBaseDataRefrenceUtils.getInstance().setsingleValue(ch, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                    @Override
                    public void OnCallComplete(Exception e) {
                        // A screen already left has nothing to close.
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "Deactivated", Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                    }
                });

                // A second flag, pActivate under PrivacySettings for the signed-in user's uid, is
                // set to false at once without waiting for the first write. getCurrentuser() must
                // return a user here, or this line throws.
                FirebaseDatabase.getInstance().getReference().child(FireBaseChilds.PrivacySettings).child(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()).child("pActivate").setValue(false);
            }
        });
        // dataMap is created before the read starts, because the read's callback routes each
        // stored value through the add methods whose listeners use this map.
        dataMap = new HashMap<>();
        getSettingsFromServer();
    }

    /**
     * Builds a new SearchSettingsModel whose professional profile is set from dataMap as it stands
     * when the settings are collected.
     */
    @Override
    public SearchSettingsModel onSettingChanged() {
        getValue("Language");
        getValue("Skills");
        getValue("Profession");

        SearchSettingsModel m = new SearchSettingsModel();
        m.setProfProfile(dataMap);

        return m;
    }

    private List<String> getValue(String id) {
        return dataMap.get(id);
    }

    @Override
    public void onClick(View view) {

        // Each add button opens an entry row with isShow true and the list's prompt text from
        // resources. Loaded values take the same route with isShow false.
        switch (view.getId()) {
            case R.id.addLanguageBtn:
                goForAddLangauge(true, getString(R.string.hint_language));
                break;
            case R.id.addProfessionBtn:
                goForAddProfession(true, getString(R.string.hint_professional));
                break;
            case R.id.addSkillBtn:
                goForAddSkill(true, getString(R.string.hint_skill));
                break;
        }
    }

    /**
     * Creates a fresh AddMore for each row, shown in the language container. Its listener keeps
     * the hint and dataMap in step with that row.
     */
    private void goForAddLangauge(final boolean isShow, String hintStr) {
        final AddMore mAddMore = new AddMore(getActivity());
        mAddMore.showAddMoreOption(mLanguageContainerView, hintStr, isShow, new AddMore.OnAddListener() {
            @Override
            public boolean onAdd(String dataStr) {

                // An empty or null entry brings the hint back, and any text hides it. Whether the
                // entry is kept is decided by addData, whose result is returned to AddMore.
                if (!(dataStr != null && !dataStr.isEmpty()))
                    mLanguageHint.setVisibility(View.VISIBLE);
                else
                    mLanguageHint.setVisibility(View.GONE);

                return mAddMore.addData("Language", dataStr, dataMap);
            }

            @Override
            public void onRemove(int viewCount, String dataStr) {
                // The hint comes back when AddMore reports a view count of 2 at removal. The entry
                // is then dropped from the "Language" list in dataMap.
                if (viewCount == 2)
                    mLanguageHint.setVisibility(View.VISIBLE);
                mAddMore.removeData("Language", dataStr, dataMap);
            }
        });
    }

    /**
     * Same flow as goForAddLangauge, but against the profession container, its hint and the
     * "Profession" key.
     */
    private void goForAddProfession(final boolean isShow, String hintStr) {
        final AddMore mAddMore = new AddMore(getActivity());
        mAddMore.showAddMoreOption(mProfessionContainerView, hintStr, isShow, new AddMore.OnAddListener() {
            @Override
            public boolean onAdd(String dataStr) {
                if (!(dataStr != null && !dataStr.isEmpty()))
                    mProfessionHint.setVisibility(View.VISIBLE);
                else
                    mProfessionHint.setVisibility(View.GONE);
                return mAddMore.addData("Profession", dataStr, dataMap);
            }

            @Override
            public void onRemove(int viewCount, String dataStr) {
                if (viewCount == 2)
                    mProfessionHint.setVisibility(View.VISIBLE);
                mAddMore.removeData("Profession", dataStr, dataMap);
            }
        });

    }

    /**
     * Same flow again for skills. The key is plural, "Skills", and must match the one read back in
     * getSettingsFromServer.
     */
    private void goForAddSkill(final boolean isShow, String hintStr) {
        final AddMore mAddMore = new AddMore(getActivity());
        mAddMore.showAddMoreOption(mSkillContainerView, hintStr, isShow, new AddMore.OnAddListener() {
            @Override
            public boolean onAdd(String dataStr) {
                if (!(dataStr != null && !dataStr.isEmpty()))
                    mSkillHint.setVisibility(View.VISIBLE);
                else
                    mSkillHint.setVisibility(View.GONE);
                return mAddMore.addData("Skills", dataStr, dataMap);
            }

            @Override
            public void onRemove(int viewCount, String dataStr) {
                if (viewCount == 2)
                    mSkillHint.setVisibility(View.VISIBLE);
                mAddMore.removeData("Skills", dataStr, dataMap);
            }
        });

    }

    /**
     * Reads the stored settings once from the professional child path with SETTINGS_PROFILE
     * appended. Nothing keeps listening after that read.
     */
    private void getSettingsFromServer() {
        ArrayList<String> childs = ChildsListRef.getProfessionalChild();
        childs.add(FireBaseChilds.SETTINGS_PROFILE);
        FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(childs, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                // A screen left before the read returns has no activity to fill.
                if (getActivity() == null) {
                    return;
                }
                // A missing node leaves every list empty, with its hint as laid out. Otherwise the
                // snapshot is mapped onto SearchSettingsModel.
                if (snapshot.getValue() != null) {
                    SearchSettingsModel model = snapshot.getValue(SearchSettingsModel.class);
                    if (model != null && model.getProfProfile() != null) {
                        for (Map.Entry<String, List<String>> entry : model.getProfProfile().entrySet()) {

                            // Each stored value becomes its own row. For example, a Language list
                            // of two values calls goForAddLangauge twice with isShow false, each
                            // time with one value in the hint argument, and hides the language
                            // hint. Keys other than the three are skipped.
                            switch (entry.getKey()) {
                                case "Profession":
                                    for (int i = 0; i < entry.getValue().size(); i++) {
                                        mProfessionHint.setVisibility(View.GONE);
                                        goForAddProfession(false, entry.getValue().get(i));
                                    }
                                    break;
                                case "Language":
                                    for (int i = 0; i < entry.getValue().size(); i++) {
                                        mLanguageHint.setVisibility(View.GONE);
                                        goForAddLangauge(false, entry.getValue().get(i));
                                    }
                                    break;
                                case "Skills":
                                    for (int i = 0; i < entry.getValue().size(); i++) {
                                        mSkillHint.setVisibility(View.GONE);
                                        goForAddSkill(false, entry.getValue().get(i));
                                    }
                                    break;
                            }

                        }

                    }
                }

            }
        });
    }
}
