/*
 * Runs a search screen for professionals in one of two modes, chosen by a stored activation flag:
 * swipeable activation pages with a button, or a three-tab pager with Online, Distance and
 * Settings tabs. Pressing the button pushes the user's profile and location to the database,
 * stores the flag, and then loads results. Loading follows a fixed chain: getOwnSettings reads the
 * user's own settings, getNearByPeople runs a geo query, getPeopleDataStep2 reads each found entry
 * in turn, and setData sorts in the background and fills the visible tab. The chain shares the id
 * map, the id list, the per-user map and the result list, plus the static settings model. findIds
 * must run before anything else, because it looks up the views and creates those collections.
 */
package com.branelio.avtar.gurtek.wisenger.fragments.search;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.branelio.avtar.gurtek.wisenger.App;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.activities.ProfesstionalSearchSettingsActivity;
import com.branelio.avtar.gurtek.wisenger.activities.SignUpActivity;
import com.branelio.avtar.gurtek.wisenger.constants.ChildsListRef;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.constants.ListHoldKey;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.SearchSettingsModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.GeoFireUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.BaseFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.MyFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.searchh.ActivateViewFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.searchh.OnlineSearchFragment;
import com.branelio.avtar.gurtek.wisenger.interfacess.ViewActivateListener;
import com.branelio.avtar.gurtek.wisenger.pref.FcmPref;
import com.branelio.avtar.gurtek.wisenger.pref.PrivacySettingsPref;
import com.branelio.avtar.gurtek.wisenger.utils.DatingCallUtils;
import com.branelio.avtar.gurtek.wisenger.utils.L;
import com.branelio.avtar.gurtek.wisenger.utils.LocationHelper;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfeestionalSearchFragment extends BaseFragment implements OnlineSearchFragment.ListGetListener {

    /**
     * Assigned in onCreate, so getInstance returns null until a fragment has been created and the
     * most recently created one after that.
     */
    private static ProfeestionalSearchFragment mInstance;

    public static ProfeestionalSearchFragment getInstance() {
        return mInstance;
    }

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Adapter for the main three-tab pager. It is only created in setupViewPager through init, so
     * setOnlineUserData, setNearDistanceUserData and refreshData rely on init having run first.
     */
    ViewPagerAdapter mViewPagerAdapter;

    private ViewPager mAViewager;
    private TabLayout mATabLayout;
    private Button mAcitivateBtn;
    private ProgressBar mProgressBar;
    private LinearLayout mTabIndicator;

    private ImageView image1, image2, image3;

    /**
     * Keys from the geo query, with each key stored as its own value, so a key reported twice
     * keeps one entry.
     */
    private HashMap<String, String> professionalIds;
    private ArrayList<String> professionalIdsList;
    /**
     * The final shown list. It is saved in instance state and handed out as is by getDistanceList.
     */
    private ArrayList<SearchSettingsModel> professionalList;
    /**
     * Keyed by the entry's sender id, so each user appears at most once whatever number of entries
     * carry that id.
     */
    private HashMap<String, SearchSettingsModel> hashmapList;
    /**
     * Static, so it is shared by every instance. It stays null until own settings load, and it
     * feeds both the search radius and the sort.
     */
    public static SearchSettingsModel mySettingModel;
    private boolean isViewCreated;

    /**
     * These indices match the order in which setupViewPager adds the pages, and they are used both
     * as tab positions and as adapter indices.
     */
    private final int ONLINE = 0, DISTANCE = 1, SETTINGS = 2;

    private ViewActivateListener mActivateNotifier;

    private String TAGG = getClass().getSimpleName();

    public ProfeestionalSearchFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, the notifier stays null.
        if (context instanceof ViewActivateListener)
            mActivateNotifier = (ViewActivateListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profilephoto, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before findIds so that init, called later from initViews, is allowed to set up the
        // tabs.
        isViewCreated = true;
        findIds(view);
    }

    private void findIds(View view) {
        mTabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mAViewager = (ViewPager) view.findViewById(R.id.activate_viewpager);
        mAcitivateBtn = (Button) view.findViewById(R.id.activate_btn);
        mTabIndicator = (LinearLayout) view.findViewById(R.id.tabIndicators);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        image1 = (ImageView) view.findViewById(R.id.circleimage1);
        image2 = (ImageView) view.findViewById(R.id.circleimage2);
        image3 = (ImageView) view.findViewById(R.id.circleimage3);
        mATabLayout = (TabLayout) view.findViewById(R.id.activate_tab);
        // The results tab bar stays hidden until init or the activate button shows it.
        mTabLayout.setVisibility(View.GONE);
        professionalIds = new HashMap<>();
        professionalIdsList = new ArrayList<>();
        professionalList = new ArrayList<>();
        hashmapList = new HashMap<>();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        // Links the activation tabs to their pager, so swiping pages fires the dot-colouring
        // listener below.
        mATabLayout.setupWithViewPager(mAViewager);
        // When already activated, the activation widgets are hidden, the result tabs are built,
        // and the list is either restored or loaded.
        if (PrivacySettingsPref.getInstance(getActivity()).isProfessinalActivate()) {

            mAcitivateBtn.setVisibility(View.GONE);
            mAViewager.setVisibility(View.GONE);
            mATabLayout.setVisibility(View.GONE);
            mTabIndicator.setVisibility(View.GONE);
            init();
            if (savedInstanceState == null) {
                getOwnSettings(false);
            } else {
                professionalList = savedInstanceState.getParcelableArrayList(ListHoldKey.PROFESSTIONAL_LIST);
                // A null or empty restored list falls back to a full load. For example, a saved
                // list of 3 entries goes straight to setData with no network read.
                if ((professionalList != null ? professionalList.size() : 0) == 0)
                    getOwnSettings(false);
                else
                    setData(professionalList);
            }
        } else {
            // When not activated, only the three explanation pages are shown, and the progress bar
            // is hidden because nothing is loading.
            setupActivateViewPager(mAViewager);
            mProgressBar.setVisibility(View.GONE);
        }
        mATabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Utils.hideKeyborad(getActivity());
                // Positions 0 to 2 are the three activation pages added in setupActivateViewPager. The
                // matching dot is coloured and the other two are greyed.
                switch (tab.getPosition()) {
                    case 0:
                        image1.setImageResource(R.drawable.circle_colorpri);
                        image2.setImageResource(R.drawable.circle_grey);
                        image3.setImageResource(R.drawable.circle_grey);
                        break;
                    case 1:
                        image1.setImageResource(R.drawable.circle_grey);
                        image2.setImageResource(R.drawable.circle_colorpri);
                        image3.setImageResource(R.drawable.circle_grey);
                        break;
                    case 2:
                        image1.setImageResource(R.drawable.circle_grey);
                        image2.setImageResource(R.drawable.circle_grey);
                        image3.setImageResource(R.drawable.circle_colorpri);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mAcitivateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is notified before the location check, so it hears of the press even
                // when activation then stops for lack of a location.
                mActivateNotifier.viewActivated(2);
                // A current location is required to activate. Without one, a short message is
                // shown and the activation screen stays.
                if (LocationHelper.getInstance(getActivity()).getlatLng() != null) {
                    mTabLayout.setVisibility(View.VISIBLE);
                    mAcitivateBtn.setVisibility(View.GONE);
                    mAViewager.setVisibility(View.GONE);
                    mATabLayout.setVisibility(View.GONE);
                    mTabIndicator.setVisibility(View.GONE);
                    postToFirebase();
                } else {
                    L.sT(getContext(), "Unable to get Location Try again...");
                }
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // setData only fills the tab that is current, so each page change re-sorts and
                // hands the list to the newly shown tab. This waits until own settings have
                // loaded.
                if (mySettingModel != null)
                    setData(professionalList);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Reads the user's own detail, converts it to a user model, and wraps that in an active
     * settings model with coordinates. The model is pushed under the professional path, and the
     * completion callback then finishes activation.
     */
    private void postToFirebase() {
        FireBaseDataRefrenceUtils.getInstance()
                .getOWnUserData(ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance()
                        .getCurrentuser().getUid()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
                    @Override
                    public void OnDataRecive(UserDetail detail) {
                        UserModel user = Utils.detailToUserModel(detail);
                        ArrayList<String> childs = ChildsListRef.getProfessionalChild();
                        SearchSettingsModel sM = new SearchSettingsModel(true);
                        sM.setActive(true);
                        sM.setUser(user);
                        LocationHelper locHelp = LocationHelper.getInstance(getActivity());
                        Location locatin = locHelp.getlatLng();
                        // Falls back to the last stored location. If both are null, the model is
                        // pushed without coordinates.
                        if (locatin == null) locatin = FcmPref.getInstance(getActivity()).getLastLocation();
                        if (locatin != null) {
                            sM.setLatitude(locatin.getLatitude());
                            sM.setLongitude(locatin.getLongitude());
                        }
                        FireBaseDataRefrenceUtils.getInstance().pushData(childs, sM,
                                false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                                    @Override
                                    public void OnCallComplete(Exception e) {
                                        DatingCallUtils.postToFirebase(getActivity(), true,
                                                ChildsListRef.getProfessionalChild()
                                                , "Professional");
                                        // Writes the remote flag and opens the settings activity
                                        // before init rebuilds the tabs here.
                                        setValueInPrivacySettings();
                                        init();
                                        // The local flag is what initViews and onResume check, so
                                        // setting it keeps the results view on later visits.
                                        // getOwnSettings then starts the load chain.
                                        PrivacySettingsPref.getInstance(getActivity())
                                                .setProfessinalActivate(true);
                                        getOwnSettings(false);
                                    }
                                });
                    }
                });
    }

    private void setValueInPrivacySettings() {
        // The write of the flag is not awaited: the settings activity starts straight away.
        FirebaseDatabase.getInstance().getReference().child(FireBaseChilds.PrivacySettings)
                .child(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())
                .child("pActivate").setValue(true);

        startProfesstionalSettingActivity();
    }

    private void startProfesstionalSettingActivity() {
        startActivity(new Intent(getActivity(), ProfesstionalSearchSettingsActivity.class));
    }

    private void setupActivateViewPager(ViewPager viewPager) {
        // Three explanation pages with empty titles. Positions 0 to 2 match the three dots
        // coloured by the activation tab listener.
        BaseFragment.ViewPagerAdapter adapter = new BaseFragment.ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(createInstance(getString(R.string.professional_message_1)), "");
        adapter.addFragment(createInstance(getString(R.string.professional_message_2)), "");
        adapter.addFragment(createInstance(getString(R.string.professional_message_3)), "");
        viewPager.setAdapter(adapter);
    }

    public ActivateViewFragment createInstance(String message) {
        // The message travels in the arguments bundle under the ACTIVATEMESSAGETEXT key.
        ActivateViewFragment mFrg = new ActivateViewFragment();
        Bundle b = new Bundle();
        b.putString(ListHoldKey.ACTIVATEMESSAGETEXT, message);
        mFrg.setArguments(b);
        return mFrg;
    }

    private void init() {
        // Skipped once onDestroy has cleared the flag, or before the view exists, because the view
        // fields would then be unset or stale.
        if (isViewCreated) {
            mTabLayout.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
            mTabLayout.setupWithViewPager(mViewPager);
            setupViewPager(mViewPager);
            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Utils.hideKeyborad(getActivity());
                    // Only tabs with a custom view, as set by setTabView, get the selected
                    // styling.
                    if (tab.getCustomView() != null)
                        Utils.setSelectedTab(getActivity(), tab, mTabLayout);
                    switch (tab.getPosition()) {
                        // Choosing the Settings tab opens the settings activity, using the search
                        // activity from App as the context, instead of just showing the
                        // placeholder page.
                        case SETTINGS:
                            startActivity(new Intent(App.getInstance().getSearchActivity(), ProfesstionalSearchSettingsActivity.class));
                            break;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    Utils.setUnSelectedTab(getActivity(), tab, mTabLayout);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            setTabView(mTabLayout);
            // Selecting Online explicitly makes the listener style the first tab at start-up.
            mTabLayout.getTabAt(ONLINE).select();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume returns the results pager to the Online page.
        if (mViewPager != null)
            mViewPager.setCurrentItem(ONLINE);
        // If the stored flag is now false, the screen goes back to the activation view.
        if (!PrivacySettingsPref.getInstance(getActivity()).isProfessinalActivate()) {
            mTabLayout.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
            mAcitivateBtn.setVisibility(View.VISIBLE);
            mAViewager.setVisibility(View.VISIBLE);
            mATabLayout.setVisibility(View.VISIBLE);
            mTabIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        mViewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        // The two list pages are the same fragment class, told apart by the mode string. The third
        // page is a placeholder behind the Settings tab.
        mViewPagerAdapter.addFragment(OnlineSearchFragment.newInstance("ponline"), getString(R.string.online));
        mViewPagerAdapter.addFragment(OnlineSearchFragment.newInstance("pdistance"), getString(R.string.distance));
        mViewPagerAdapter.addFragment(new MyFragment(), getString(R.string.settings));
        viewPager.setAdapter(mViewPagerAdapter);
    }

    /**
     * With refresh false, a non-empty list already in memory is re-sorted without a new search.
     * With refresh true, a new geo query always runs.
     */
    private void getOwnSettings(boolean refresh) {
        Log.e(TAGG, "get ownsetting..");
        ArrayList<String> childs = ChildsListRef.getProfessionalChild();
        childs.add(FireBaseChilds.SETTINGS_PEOPLE);
        FireBaseDataRefrenceUtils.getInstance().getDataValueEvent(childs, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                // With no stored settings, the search still runs, using the default radius,
                // because mySettingModel stays null.
                if (snapshot.getValue() != null) {
                    mySettingModel = snapshot.getValue(SearchSettingsModel.class);
                    if (mySettingModel != null) {
                        // The else branches bind by nesting: the inner else belongs to the list
                        // check, and the outer else is the refresh case.
                        if (!refresh)
                            if (professionalList != null && professionalList.size() > 0)
                                setData(professionalList);
                            else
                                getNearByPeople();
                        else
                            getNearByPeople();
                    } else
                        Toast.makeText(getActivity(), "Somthing went wrong when loading settings!.", Toast.LENGTH_SHORT).show();
                } else
                    getNearByPeople();
            }
        });
    }

    /**
     * Starts a geo query around the current location and collects the professional ids found
     * within the radius.
     */
    private void getNearByPeople() {
        Log.e(TAGG, "get near by people..");
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.VISIBLE);
        // Each search starts empty, so people no longer in range are not kept from the last one.
        professionalIds.clear();
        hashmapList.clear();
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference(FireBaseChilds.NEARBYPLACE + "/Professional");
        Location location = LocationHelper.getInstance(getActivity()).getlatLng();
        int radius;
        // The radius comes from own settings, or 40 when there are none. For example, a stored
        // distance of 25 gives a query of radius 25.
        if (mySettingModel != null) radius = mySettingModel.getDistance();
        else
            radius = 40;
        GeoFireUtils.getInstance().getDataWithLocation(ref, location, radius, new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                // Only entries are recorded. Exits and moves are ignored, so the id set only grows
                // during one query.
                professionalIds.put(key, key);
            }

            @Override
            public void onKeyExited(String key) {

            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {

            }

            @Override
            public void onGeoQueryReady() {
                // Snapshots the ids into a list and starts the read chain at index 0. With no ids,
                // index 0 equals the size, so an empty list is shown at once.
                professionalIdsList = new ArrayList<>(professionalIds.values());
                getPeopleDataStep2(0);
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {

            }
        });
    }

    // Loads the nearby professionals one by one, then shows the collected list.
    private void getPeopleDataStep2(int index) {
        Log.e(TAGG, "get People data..");
        // Ends when the index reaches the size. For example, 3 ids give reads 0, 1 and 2, and then
        // index 3 publishes the list.
        if (index < professionalIdsList.size()) {
            final int i = index;
            String peopleId = professionalIdsList.get(i);
            DatabaseReference mRef = FirebaseDatabase.getInstance().getReference().child("Professional").child(peopleId);
            // Keeps this path's local copy synced, so later reads of it can be served from the
            // local cache.
            mRef.keepSynced(true);
            // Only when this read delivers is the next index requested. Reads therefore run one
            // after another, and a missing entry still moves the chain on. A single read, so a
            // later change to the entry does not run the chain again.
            mRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {
                        SearchSettingsModel model = snapshot.getValue(SearchSettingsModel.class);
                        // Skips the user's own entry by comparing the sender id with the signed-in
                        // user's id.
                        if (!model.getUser().getSenderId().equals(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {
                            // Active entries are added under the sender id. An inactive entry
                            // removes any earlier one with that id, so the last read for each id
                            // decides.
                            if (model.isActive())
                                hashmapList.put(model.getUser().getSenderId(), model);
                            else if (hashmapList.containsKey(model.getUser().getSenderId()))
                                hashmapList.remove(model.getUser().getSenderId());
                        }
                        getPeopleDataStep2(i + 1);
                    } else {
                        getPeopleDataStep2(i + 1);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } else {
            if (mProgressBar != null)
                mProgressBar.setVisibility(View.GONE);
            // The list object is refilled in place, so any holder of the reference from
            // getDistanceList sees the new contents.
            professionalList.clear();
            professionalList.addAll(hashmapList.values());
            setData(professionalList);
        }
    }

    /**
     * The parameter shadows the field of the same name. Sorting by own settings runs in the
     * background, and only the current tab is filled: the Settings position gets nothing.
     */
    private void setData(final ArrayList<SearchSettingsModel> professionalList) {
        Log.e(TAGG, "setting data..");
        new Utils.SortWithSettingsData(professionalList, mySettingModel, new Utils.SortWithSettingsData.ResultListener() {
            @Override
            public void onResult(final ArrayList<SearchSettingsModel> professionalList) {
                // The pager is null before findIds has run, and then nothing is filled.
                if (mViewPager != null)
                    switch (mViewPager.getCurrentItem()) {
                        case ONLINE:
                            setOnlineUserData(professionalList);
                            break;
                        case DISTANCE:
                            setNearDistanceUserData(professionalList);
                            break;
                    }

            }
        }).execute();
    }

    /**
     * Filters online entries on a background thread into prof, which onPostExecute then hands to
     * the Online page.
     */
    private void setOnlineUserData(final ArrayList<SearchSettingsModel> professionalList) {
        final ArrayList<SearchSettingsModel> prof = new ArrayList<>();
        System.gc();
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                for (int i = 0; i < professionalList.size(); i++)
                    if (professionalList.get(i).isonline())
                        prof.add(professionalList.get(i));
                return prof;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Takes the fragment stored at the Online index of the adapter and gives it the
                // filtered list in the INFOPAGE mode.
                OnlineSearchFragment frg = (OnlineSearchFragment) mViewPagerAdapter.getItem(ONLINE);
                frg.setAdapter(prof, SignUpActivity.INFOPAGE);
            }
        }.execute();
    }

    private void setNearDistanceUserData(final ArrayList<SearchSettingsModel> peopleList) {
        // The Distance page gets the whole sorted list, with no online filter.
        OnlineSearchFragment frg = (OnlineSearchFragment) mViewPagerAdapter.getItem(DISTANCE);
        frg.setAdapter(peopleList, SignUpActivity.INFOPAGE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in initViews. An empty list there causes a reload.
        outState.putParcelableArrayList(ListHoldKey.PROFESSTIONAL_LIST, professionalList);
    }


    @Override
    public ArrayList<SearchSettingsModel> getOnlineList() {
        ArrayList<SearchSettingsModel> peoplelist = new ArrayList<>();
        for (int i = 0; i < professionalList.size(); i++) {
            if (professionalList.get(i).isonline())
                peoplelist.add(professionalList.get(i));
        }
        return peoplelist;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that a later init call, such as from a pending activation callback, does not
        // touch a destroyed view.
        isViewCreated = false;
    }

    @Override
    public ArrayList<SearchSettingsModel> getDistanceList() {
        // Returns the field itself rather than a copy, so changes made by the caller alter this
        // fragment's list.
        return professionalList;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    /**
     * Forces a new geo search and tells both list pages that a refresh has started.
     * mViewPagerAdapter must already exist, meaning init has run.
     */
    public void refreshData() {
        getOwnSettings(true);
        if (mViewPagerAdapter.getItem(ONLINE) != null) {
            Fragment item = mViewPagerAdapter.getItem(ONLINE);
            if (item instanceof OnlineSearchFragment)
                ((OnlineSearchFragment) item).notifyRefreshingView();
        }
        if (mViewPagerAdapter.getItem(DISTANCE) != null) {
            Fragment item = mViewPagerAdapter.getItem(DISTANCE);
            if (item instanceof OnlineSearchFragment)
                ((OnlineSearchFragment) item).notifyRefreshingView();
        }
    }
}
