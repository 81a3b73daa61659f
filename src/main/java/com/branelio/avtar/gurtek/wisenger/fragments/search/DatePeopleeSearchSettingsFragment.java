/*
 * Shows and edits the dating people-search preferences: age range, distance, gender, zodiac sign,
 * religion, nationality, and lists of languages and ethnicities. When the view is created, init
 * binds the widgets, wires their listeners, restores the distance from PrivacySettingsPref, and
 * then starts one Firebase read that fills the widgets with the saved settings. Language and
 * ethnicity entries are kept in dataMap under the keys "Language" and "Ethnicity" and are edited
 * through AddMore rows. A caller collects the current choices through onSettingChanged, which
 * builds a SearchSettingsModel from the widget state and stores the distance back into
 * preferences.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import java.util.List;
import java.util.Map;

public class DatePeopleeSearchSettingsFragment extends BaseFragment
        implements OnSettingInteraction, SeekBar.OnSeekBarChangeListener,
        View.OnClickListener {
    /**
     * Static, so the values are shared by every instance of this fragment. They start at "18" and
     * "35" and are replaced with the range bar's pin strings each time the pins move.
     */
    public static String minAgeVal = "18", maxAgeVal = "35";
    private LinearLayout mLanguageContainerView, mEthinicityContainerView;
    /**
     * Maps "Language" and "Ethnicity" to the values entered in their rows. AddMore.addData and
     * removeData change it in place. onSettingChanged passes this same map to the model.
     */
    private HashMap<String, List<String>> dataMap;
    private TextView mLanguageHint, mEthinicityHint;
    private AppCompatButton mLanguageAddBtn, mEthinicityAddBtn;
    private TextView mZodaicTxt, mDistanceTxt, mAgeTx, mGenderTxt;
    private RangeBar mAgeRangeBar;
    private AppCompatSpinner mZodaicSpinner;
    private SeekBar mDistanceSeekBar;
    private TextView mMaleTxt, mFemaleTxt, mEveryoneTxt;
    AppCompatEditText mReligionEdt, mNationalityEdt;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.frg_date_people_search_setting, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view is inflated, so every findViewById in init can find the layout's
        // widgets.
        init(view);
    }

    private void init(View view) {
        mLanguageContainerView = (LinearLayout) view.findViewById(R.id.langContainerView);
        mEthinicityContainerView = (LinearLayout) view.findViewById(R.id.ethnicityContainerView);
        mReligionEdt = (AppCompatEditText) view.findViewById(R.id.religionEdt);
        mNationalityEdt = (AppCompatEditText) view.findViewById(R.id.nationalityEdt);

        mLanguageHint = (TextView) view.findViewById(R.id.textHintLang);
        mEthinicityHint = (TextView) view.findViewById(R.id.textHintEthnicity);
        mLanguageAddBtn = (AppCompatButton) view.findViewById(R.id.addLanguageBtn);
        mEthinicityAddBtn = (AppCompatButton) view.findViewById(R.id.addEthnicityBtn);
        mLanguageAddBtn.setOnClickListener(this);
        mEthinicityAddBtn.setOnClickListener(this);
        mZodaicTxt = (TextView) view.findViewById(R.id.zodaicTxt);
        mDistanceTxt = (TextView) view.findViewById(R.id.distanseTxt);
        mAgeTx = (TextView) view.findViewById(R.id.ageTxt);
        mGenderTxt = (TextView) view.findViewById(R.id.genderText);
        mMaleTxt = (TextView) view.findViewById(R.id.maleTxt);
        mFemaleTxt = (TextView) view.findViewById(R.id.femaleTxt);
        mEveryoneTxt = (TextView) view.findViewById(R.id.everyoneTxt);
        mZodaicSpinner = (AppCompatSpinner) view.findViewById(R.id.zodaicSpinner);
        mDistanceSeekBar = (SeekBar) view.findViewById(R.id.distanceSeekbar);
        mAgeRangeBar = (RangeBar) view.findViewById(R.id.ageSeekbar);


        // Copies the chosen sign into mZodaicTxt. onSettingChanged reads that label, not the
        // spinner, so the label is the value that gets saved.
        mZodaicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                mZodaicTxt.setText(adapterView.getSelectedItem().toString());
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The three gender labels act as one choice. The clicked label turns primary-coloured, the
        // other two turn gray, and mGenderTxt gets the word that onSettingChanged saves.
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

        // Each pin move writes a label such as "18 - 35 Yrs" and also updates the static minAgeVal
        // and maxAgeVal.
        mAgeRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                mAgeTx.setText(leftPinValue + " - " + rightPinValue + " Yrs");
                minAgeVal = leftPinValue;
                maxAgeVal = rightPinValue;
            }
        });
        // The listener is set before setProgress. A restored distance that differs from the
        // current progress therefore also updates the "Km" label.
        mDistanceSeekBar.setOnSeekBarChangeListener(this);
        int dist = PrivacySettingsPref.getInstance(getActivity()).getPeopleDistanace();
        mDistanceSeekBar.setProgress(dist);
        // The map is created before the server read starts, so it already exists when the AddMore
        // callbacks and onSettingChanged use it.
        dataMap = new HashMap<>();
        //getSettings from server

        getSettingsFromServer();

    }

    @Override
    public SearchSettingsModel onSettingChanged() {
        List<String> lanList = getValue("Language");
        String nationality = mNationalityEdt.getText().toString();
        List<String> ethList = getValue("Ethnicity");
        String religion = mReligionEdt.getText().toString();
        SearchSettingsModel m = new SearchSettingsModel();
        if (!nationality.isEmpty())
            m.setNationality(nationality);
        if (!religion.isEmpty())
            m.setReligion(religion);
        m.setPeoplePeople(dataMap);
        m.setZodaic(mZodaicTxt.getText().toString());
        m.setDistance(mDistanceSeekBar.getProgress());
        m.setAgeRange(mAgeRangeBar.getLeftPinValue() + "-" + mAgeRangeBar.getRightPinValue());
        m.setGender(mGenderTxt.getText().toString());
        PrivacySettingsPref.getInstance(getActivity()).setPeopleDistanace(mDistanceSeekBar.getProgress());
        return m;
    }


    /**
     * Returns null when no list has been stored under the given key.
     */
    private List<String> getValue(String id) {
        return dataMap.get(id);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The listener checks the id, so only the distance bar updates a label. A progress of 25
        // shows as "25 Km".
        switch (seekBar.getId()) {
            case R.id.distanceSeekbar:
                mDistanceTxt.setText(progress + " Km");
                break;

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
        // Both add buttons open an empty row with isShow true and the matching hint string from
        // resources.
        switch (view.getId()) {
            case R.id.addLanguageBtn:
                goForAddLangauge(true, getString(R.string.hint_language));
                break;
            case R.id.addEthnicityBtn:
                goForAddEthnicity(true, getString(R.string.hint_ethnicity));
                break;
        }
    }


    /**
     * Each call makes a new AddMore and adds a row to the language container. The button calls it
     * with isShow true and a hint. The restore path calls it with isShow false and passes a saved
     * language as hintStr. onAdd hides the hint text for non-empty input, shows it for empty
     * input, and returns whatever addData returns after storing under "Language". onRemove shows
     * the hint again when AddMore reports a view count of 2, and it always removes the value from
     * dataMap.
     */
    private void goForAddLangauge(boolean isShow, String hintStr) {
        final AddMore mAddMore = new AddMore(getActivity());
        mAddMore.showAddMoreOption(mLanguageContainerView, hintStr, isShow, new AddMore.OnAddListener() {
            @Override
            public boolean onAdd(String dataStr) {

                if (dataStr != null && !dataStr.isEmpty()) {
                    mLanguageHint.setVisibility(View.GONE);
                } else {
                    mLanguageHint.setVisibility(View.VISIBLE);
                }
                return mAddMore.addData("Language", dataStr, dataMap);
            }

            @Override
            public void onRemove(int viewCount, String dataStr) {
                if (viewCount == 2) {
                    mLanguageHint.setVisibility(View.VISIBLE);
                }

                mAddMore.removeData("Language", dataStr, dataMap);
            }
        });
    }

    /**
     * Same flow as goForAddLangauge, but it uses the ethnicity container and hint and stores under
     * the "Ethnicity" key in dataMap.
     */
    private void goForAddEthnicity(boolean isShow, String hintStr) {
        final AddMore mAddMore = new AddMore(getActivity());
        mAddMore.showAddMoreOption(mEthinicityContainerView, hintStr, isShow, new AddMore.OnAddListener() {
            @Override
            public boolean onAdd(String dataStr) {

                if (dataStr != null && !dataStr.isEmpty()) {
                    mEthinicityHint.setVisibility(View.GONE);
                } else {
                    mEthinicityHint.setVisibility(View.VISIBLE);
                }
                return mAddMore.addData("Ethnicity", dataStr, dataMap);
            }

            @Override
            public void onRemove(int viewCount, String dataStr) {
                if (viewCount == 2) {
                    mEthinicityHint.setVisibility(View.VISIBLE);
                }

                mAddMore.removeData("Ethnicity", dataStr, dataMap);
            }
        });
    }

    /**
     * Reads the saved people settings once from the dating path with SETTINGS_PEOPLE appended. The
     * callback fills the widgets and mirrors the age range and gender into PrivacySettingsPref.
     */
    private void getSettingsFromServer() {
        final ArrayList<String> childs = ChildsListRef.getDatingChild();
        childs.add(FireBaseChilds.SETTINGS_PEOPLE);
        FireBaseDataRefrenceUtils.getInstance().getDataSingleEvent(childs,
                new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
                    @Override
                    public void OnDataRecive(DataSnapshot snapshot) {
                        // A screen left before the read returns has no activity to fill.
                        if (getActivity() == null) {
                            return;
                        }
                        // A null value means nothing has been saved yet, so every widget keeps its
                        // default.
                        if (snapshot.getValue() != null) {
                            SearchSettingsModel model = snapshot.getValue(SearchSettingsModel.class);
                            if (model != null) {

                                // The stored range has the form "min-max". For example, "16-120"
                                // parses to 16 and 120, which are clamped to 18 and 100. The pins
                                // are then set to 18 and 100, and these clamped values are what go
                                // into preferences.
                                int ageMin = Integer.parseInt(model.getAgeRange().split("-")[0]);
                                int ageMax = Integer.parseInt(model.getAgeRange().split("-")[1]);
                                if (ageMin < 18) {
                                    ageMin = 18;
                                }
                                if (ageMax > 100) {
                                    ageMax = 100;
                                }
                                mAgeRangeBar.setRangePinsByValue(ageMin, ageMax);
                                PrivacySettingsPref.getInstance(getActivity()).setPeopleMinAge(ageMin);
                                PrivacySettingsPref.getInstance(getActivity()).setPeopleMaxAge(ageMax);
                                PrivacySettingsPref.getInstance(getActivity()).setPeopleGender(model.getGender());
                                // Through the seek bar listener, this also refreshes the distance
                                // label.
                                mDistanceSeekBar.setProgress(model.getDistance());
                                mGenderTxt.setText(model.getGender());
                                // The comparison is lowercase, so "Male" matches "male". Only the
                                // matching label is recoloured; the other two keep their current
                                // colour. A value matching none of the three cases highlights
                                // nothing.
                                switch (model.getGender().toLowerCase()) {
                                    case "male":
                                        mMaleTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                                        break;
                                    case "female":
                                        mFemaleTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                                        break;
                                    case "everyone":
                                        mEveryoneTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                                        break;
                                }
                                mReligionEdt.setText(model.getReligion());
                                mNationalityEdt.setText(model.getNationality());
                                // The saved sign is selected again; the spinner's listener copies
                                // it into mZodaicTxt. A sign not in the list leaves the selection.
                                int zodaic = ((ArrayAdapter<CharSequence>) mZodaicSpinner.getAdapter()).getPosition(model.getZodaic());
                                if (zodaic >= 0) {
                                    mZodaicSpinner.setSelection(zodaic);
                                }
                                // Each saved language or ethnicity produces one call with isShow
                                // false and adds one row holding that value, and its hint is
                                // hidden. Keys other than these two are ignored.
                                if (model.getPeoplePeople() != null) {
                                    for (Map.Entry<String, List<String>> entry : model.getPeoplePeople().entrySet()) {
                                        switch (entry.getKey()) {
                                            case "Language":
                                                for (int i = 0; i < entry.getValue().size(); i++) {
                                                    mLanguageHint.setVisibility(View.GONE);
                                                    goForAddLangauge(false, entry.getValue().get(i));

                                                }
                                                break;
                                            case "Ethnicity":
                                                for (int i = 0; i < entry.getValue().size(); i++) {
                                                    mEthinicityHint.setVisibility(View.GONE);
                                                    goForAddEthnicity(false, entry.getValue().get(i));
                                                }
                                                break;
                                        }
                                    }
                                }

                            }
                        }
                    }
                });

    }
}
