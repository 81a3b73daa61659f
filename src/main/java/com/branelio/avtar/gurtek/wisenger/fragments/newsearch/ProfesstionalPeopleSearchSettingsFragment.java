/*
 * Builds the professional-people search settings screen: a gender choice, an age range, a distance
 * slider, and three editable lists of languages, professions and skills. init restores age and
 * distance from PrivacySettingsPref and then starts a single Firebase read. That read overrides
 * the distance and replays each stored list entry through the same add helpers that a button tap
 * uses. Each helper builds an AddMore row in its container and updates dataMap, keyed "Language",
 * "Skills" and "Profession", as entries are added or removed. onSettingChanged packs dataMap and
 * the slider distance into a SearchSettingsModel; gender and age are not copied into it.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.newsearch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.google.firebase.database.DataSnapshot;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.SearchSettingsModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;
import com.branelio.avtar.gurtek.wisenger.interfacess.OnSettingInteraction;
import com.branelio.avtar.gurtek.wisenger.pref.PrivacySettingsPref;
import com.branelio.avtar.gurtek.wisenger.utils.AddMore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProfesstionalPeopleSearchSettingsFragment extends BaseFragment implements
        OnSettingInteraction, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private SeekBar mDistanceSeekBar;
    private RangeBar mAgeRangeBar;
    private TextView mDistanceTxt, mAgeTx, mGenderTxt, mMaleTxt, mFemaleTxt, mEveryoneTxt,mLanguageHint,
    mProfessionHint,mSkillHint;
    private AppCompatButton mLanguageAddBtn,mProfessionAddBtn, mSkillAddBtn;

    /**
     * Static, so these values are shared by every instance and outlive the fragment; the range bar
     * listener overwrites them with the pin labels as strings.
     */
    public static String minAgeVal = "18";
    public static String maxAgeVal = "35";
    private LinearLayout mLanguageContainerView, mProfessionContainerView, mSkillContainerView;
    /**
     * Category name to list of entries, changed through AddMore.addData and removeData; it is
     * created in init before the server read so that restored entries have a map to go into.
     */
    private HashMap<String, List<String>> dataMap;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_pro_people_setting, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    /**
     * Views and listeners are bound before the saved values are applied, because the seek bar
     * listener must already be attached when setProgress runs for the distance label to be filled.
     */
    private void init(View view) {
        mLanguageContainerView = (LinearLayout) view.findViewById(R.id.langContainerView);
        mProfessionContainerView = (LinearLayout) view.findViewById(R.id.professionContainerView);
        mSkillContainerView = (LinearLayout) view.findViewById(R.id.skillContainerView);
        mLanguageHint=(TextView)view.findViewById(R.id.textHintLang);
        mProfessionHint=(TextView)view.findViewById(R.id.textHintProfession);
        mSkillHint=(TextView)view.findViewById(R.id.textHintSkill);
        mLanguageAddBtn = (AppCompatButton) view.findViewById(R.id.addLanguageBtn);
        mSkillAddBtn = (AppCompatButton) view.findViewById(R.id.addSkillBtn);
        mProfessionAddBtn = (AppCompatButton) view.findViewById(R.id.addProfessionBtn);

        mLanguageAddBtn.setOnClickListener(this);
        mSkillAddBtn.setOnClickListener(this);
        mProfessionAddBtn.setOnClickListener(this);


        mDistanceTxt = (TextView) view.findViewById(R.id.distanseTxt);
        mAgeTx = (TextView) view.findViewById(R.id.ageTxt);
        mGenderTxt = (TextView) view.findViewById(R.id.genderText);
        mMaleTxt = (TextView) view.findViewById(R.id.maleTxt);
        mFemaleTxt = (TextView) view.findViewById(R.id.femaleTxt);
        mEveryoneTxt = (TextView) view.findViewById(R.id.everyoneTxt);
        mDistanceSeekBar = (SeekBar) view.findViewById(R.id.distanceSeekbar);
        mAgeRangeBar = (RangeBar) view.findViewById(R.id.ageSeekbar);

        // Each gender option writes its word into the summary text, colors itself with the primary
        // color and greys the other two; the choice is kept only in the views.
        mMaleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mGenderTxt.setText("Male");
                mMaleTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                mFemaleTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                mEveryoneTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
            }
        });


        mFemaleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mGenderTxt.setText("Female");
                mMaleTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                mFemaleTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                mEveryoneTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));


            }
        });


        mEveryoneTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mGenderTxt.setText("Everyone");
                mMaleTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                mFemaleTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                mEveryoneTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            }
        });


        mAgeRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {

                // Pin values arrive as strings; for example, pins at 18 and 35 give the label "18
                // - 35 Yrs" and set the two static fields to "18" and "35".
                mAgeTx.setText(leftPinValue + " - " + rightPinValue + " Yrs");
                minAgeVal = leftPinValue;
                maxAgeVal = rightPinValue;
            }
        });

        mDistanceSeekBar.setOnSeekBarChangeListener(this);

        int ageMin = PrivacySettingsPref.getInstance(getActivity()).getProfMinAge();
        int ageMax = PrivacySettingsPref.getInstance(getActivity()).getProfMaxAge();
        // Restores the age range last saved for the professional search from the preference store.
        mAgeRangeBar.setRangePinsByValue(ageMin, ageMax);

        int dist = PrivacySettingsPref.getInstance(getActivity()).getProfDistanace();
        // When this value differs from the current progress, onProgressChanged fires, updates the
        // Km label and writes the same value back to the preference.
        mDistanceSeekBar.setProgress(dist);
        dataMap=new HashMap<>();
        // The read is asynchronous; when the server holds settings, their distance later replaces
        // the preference value set just above.
        getSettingsFromServer();

    }

    @Override
    public SearchSettingsModel onSettingChanged() {
        getValue("Language");
        getValue("Skills");
        getValue("Profession");

        SearchSettingsModel settings=new SearchSettingsModel();
        // The map is handed over by reference, so the model holds whatever entries the AddMore
        // rows have recorded by this point.
        settings.setProfPeople(dataMap);
        // Distance comes straight from the slider, the same number that the label shows with a Km
        // suffix.
        settings.setDistance(mDistanceSeekBar.getProgress());
        return settings;
    }

    private List<String> getValue(String id){
        return dataMap.get(id);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The branch is chosen by view id; init registers this listener only on the distance bar.
        switch (seekBar.getId()){
            case R.id.ageSeekbar: {
                mAgeTx.setText(progress + " Yrs");
                break;
            }
            case R.id.distanceSeekbar: {
                mDistanceTxt.setText(progress + " Km");
                // Each change, whether made by the user or by code, is saved at once, so the
                // preference follows the last value shown even if the settings are never
                // submitted.
                PrivacySettingsPref.getInstance(getActivity()).setProfDistanace(progress);
                break;
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View view) {

        // Each add button opens a new row for its category, with that category's hint string as
        // the text.
        switch (view.getId()){
            case R.id.addLanguageBtn:{
                goForAddLangauge(true,getString(R.string.hint_language));
            break;}
            case R.id.addProfessionBtn:{
                goForAddProfession(true,getString(R.string.hint_professional));
                break;}
            case R.id.addSkillBtn:{
                goForAddSkill(true,getString(R.string.hint_skill));
                break;}
        }
    }

    /**
     * Call sites pass isShow true with a hint string when the user taps add, and false with a
     * saved value when restoring from the server. A new AddMore is created on every call, and the
     * anonymous listener closes over that instance.
     */
    private void goForAddLangauge(boolean isShow,String hintStr){
        final AddMore mAddMore=new AddMore(getActivity());
        mAddMore.showAddMoreOption(mLanguageContainerView, hintStr,isShow,
                new AddMore.OnAddListener() {
                    @Override
                    public boolean onAdd(String dataStr) {
                        // A non-empty entry hides the category hint and an empty or null one shows
                        // it again; whether the entry is kept depends on the value addData
                        // returns.
                        if(dataStr!=null&&!dataStr.isEmpty()){
                            mLanguageHint.setVisibility(View.GONE);
                        }else {
                            mLanguageHint.setVisibility(View.VISIBLE);
                        }
                       return mAddMore.addData("Language",dataStr,dataMap);
                    }

                    @Override
                    public void onRemove(int viewCount, String dataStr) {
                        // The hint comes back only when the reported count is exactly 2; any other
                        // count leaves its visibility unchanged.
                        if(viewCount==2){
                            mLanguageHint.setVisibility(View.VISIBLE);
                        }
                        mAddMore.removeData("Language",dataStr,dataMap);
                    }
                });
    }

    /**
     * Works like goForAddLangauge, but its rows and hint belong to the profession section and
     * entries go under the "Profession" key.
     */
    private void goForAddProfession(boolean isShow, String hint){
        final AddMore mAddMore=new AddMore(getActivity());
        mAddMore.showAddMoreOption(mProfessionContainerView, hint,isShow,
                new AddMore.OnAddListener() {
                    @Override
                    public boolean onAdd(String dataStr) {
                        if(dataStr!=null&&!dataStr.isEmpty()){
                            mProfessionHint.setVisibility(View.GONE);
                        }else {
                            mProfessionHint.setVisibility(View.VISIBLE);
                        }
                        return   mAddMore.addData("Profession",dataStr,dataMap);
                    }

                    @Override
                    public void onRemove(int viewCount, String dataStr) {
                        if(viewCount==2){
                            mProfessionHint.setVisibility(View.VISIBLE);
                        }
                        mAddMore.removeData("Profession",dataStr,dataMap);
                    }
                });
    }

    /**
     * Works like goForAddLangauge, but its rows and hint belong to the skill section and entries
     * go under the "Skills" key.
     */
    private void goForAddSkill(boolean isShow, String hintStr){
        final AddMore mAddMore=new AddMore(getActivity());
        mAddMore.showAddMoreOption(mSkillContainerView, hintStr,isShow,
                new AddMore.OnAddListener() {
                    @Override
                    public boolean onAdd(String dataStr) {
                        if(dataStr!=null&&!dataStr.isEmpty()){
                            mSkillHint.setVisibility(View.GONE);
                        }else {
                            mSkillHint.setVisibility(View.VISIBLE);
                        }
                        return mAddMore.addData("Skills",dataStr,dataMap);
                    }

                    @Override
                    public void onRemove(int viewCount, String dataStr) {
                        if(viewCount==2){
                            mSkillHint.setVisibility(View.VISIBLE);
                        }
                        mAddMore.removeData("Skills",dataStr,dataMap);
                    }
                });
    }

    private void getSettingsFromServer(){
        ArrayList<String> childs= ChildsListRef.getProfessionalChild();
        // The read path is the professional child list followed by SETTINGS_PEOPLE.
        childs.add(FireBaseChilds.SETTINGS_PEOPLE);

        FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(childs,
                new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
                    @Override
                    public void OnDataRecive(DataSnapshot snapshot) {
                        // A screen left before the read returns has no activity to fill.
                        if(getActivity()==null){
                            return;
                        }
                        // A missing node leaves the values restored from the preference in place.
                        if(snapshot.getValue()!=null){
                            SearchSettingsModel model=snapshot.getValue(SearchSettingsModel.class);
                            if(model!=null){
                                // The server distance replaces the slider value and, through
                                // onProgressChanged, is written back to the preference.
                                mDistanceSeekBar.setProgress(model.getDistance());
                                if(model.getProfPeople()!=null){
                                    // Keys other than the three category names are skipped by the
                                    // switch below.
                                    Iterator<Map.Entry<String, List<String>>> iterator=model.getProfPeople()
                                            .entrySet().iterator();
                                    while (iterator.hasNext()){
                                        Map.Entry<String,List<String>> entry=iterator.next();
                                        switch (entry.getKey()){
                                            case "Language":{
                                                // Each stored value is replayed with isShow false,
                                                // one row per entry. The hint is hidden before each
                                                // row, so a non-empty list always ends with the hint
                                                // hidden, while an empty list leaves it as it was.
                                                for (int i = 0; i < entry.getValue().size(); i++) {
                                                    mLanguageHint.setVisibility(View.GONE);
                                                    goForAddLangauge(false,entry.getValue().get(i));
                                                }
                                                break;
                                            }
                                            case "Skills":{
                                                for (int i = 0; i < entry.getValue().size(); i++) {
                                                    mSkillHint.setVisibility(View.GONE);
                                                    goForAddSkill(false,entry.getValue().get(i));
                                                }
                                                break;
                                            }
                                            case "Profession":{
                                                for (int i = 0; i < entry.getValue().size(); i++) {
                                                    mProfessionHint.setVisibility(View.GONE);
                                                    goForAddProfession(false,entry.getValue().get(i));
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
