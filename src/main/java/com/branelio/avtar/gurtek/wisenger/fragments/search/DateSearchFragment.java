/*
 * Runs the dating search screen, which has two modes chosen by the isDatingActivate flag in
 * PrivacySettingsPref. When the flag is off, it shows a three-page intro pager and an activate
 * button. Pressing the button writes a default dating record to Firebase, sets the server flag and
 * opens the settings screen. When the flag is on, the screen has Online, Distance and Settings
 * tabs, and data flows through a fixed chain. getOwnSettings loads the user's own people settings
 * into the static mySettingmodel, and getNearByPeople runs a GeoFire radius query to collect ids.
 * getPeopleDataStep2 then reads each id's Dating record one at a time, and setData filters the
 * result off the main thread and gives it to the page currently shown.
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
import com.branelio.avtar.gurtek.wisenger.activities.FriendsAndDateSearchSettingsActivity;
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
import com.branelio.avtar.gurtek.wisenger.utils.L;
import com.branelio.avtar.gurtek.wisenger.utils.LocationHelper;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements ListGetListener so the OnlineSearchFragment pages can pull the current lists through
 * getOnlineList and getDistanceList.
 */
public class DateSearchFragment extends BaseFragment  implements OnlineSearchFragment.ListGetListener{
    /**
     * mTabLayout and mViewPager belong to the search tabs. mATabLayout and mAViewager belong to
     * the activation intro.
     */
    private TabLayout mTabLayout,mATabLayout;
    private ViewPager mViewPager,mAViewager;
    /**
     * Created in setupViewPager and read by setDataAdapter, setNearDistanceUserData and
     * refreshData, so it stays null until init has built the tabs.
     */
    ViewPagerAdapter mViewPagerAdapter;
    private Button mAcitivateBtn;
    /**
     * Set in onViewCreated and cleared in onDestroy. init does nothing while it is false.
     */
    private boolean isViewCreated;
    /**
     * Holds the keys reported by the geo query, keyed by themselves, so a key reported twice is
     * counted once.
     */
    private HashMap<String,String> peopleIds;
    /**
     * A snapshot of peopleIds taken when the geo query is ready; getPeopleDataStep2 walks it by
     * index.
     */
    private ArrayList<String> peopleIdsList;
    private ProgressBar mProgressBar;
    /**
     * Set in onCreate to the most recently created instance and returned by getInstance; nothing
     * resets it.
     */
    private static DateSearchFragment mInstance;
    /**
     * The current result list. It is saved in onSaveInstanceState, restored in initViews and
     * refilled in place when a search chain finishes.
     */
    private ArrayList<SearchSettingsModel> peopleList;
    /**
     * Keyed by the person's sender id, so each person appears at most once however many ids point
     * to them.
     */
    private HashMap<String,SearchSettingsModel> hashMapList;
    /**
     * Page positions in mViewPager. They must match the order in which setupViewPager adds the
     * pages.
     */
    private final int ONLINE =0, DISTANCE=1,SETTINGS =2;
    private LinearLayout mTabIndicator;
    /**
     * Holds the host activity only when it implements ViewActivateListener; otherwise it stays
     * null.
     */
    private ViewActivateListener mActivateNotifier;
    private String TAG = getClass().getSimpleName();
    /**
     * Static, so every instance shares it. It holds the user's own people settings read by
     * getOwnSettings, and a non-null value is what lets initViews and onPageSelected reuse a list
     * without fetching again.
     */
    public static SearchSettingsModel mySettingmodel;
    /**
     * Holds the last filter task started by setData so onSaveInstanceState can cancel it.
     */
    private AsyncTask<ArrayList<SearchSettingsModel>,Void,ArrayList<SearchSettingsModel> > soritngTask;
    public static DateSearchFragment getInstance(){
        return mInstance;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements the interface is kept as the activation listener.
        if(context instanceof ViewActivateListener){
            mActivateNotifier = (ViewActivateListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this instance for getInstance as soon as it is created.
        mInstance = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views in this layout are bound in findIds once the view exists.
        return inflater.inflate(R.layout.fragment_profilephoto,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before findIds so that a later call to init builds the tabs.
        isViewCreated = true;
        findIds(view);
    }

    /**
     * Binds the views, creates empty collections for this view and wires the activate button.
     */
    private void findIds(View view){
        mTabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        mViewPager =  (ViewPager) view.findViewById(R.id.viewpager);
        mAViewager =  (ViewPager) view.findViewById(R.id.activate_viewpager);
        mAcitivateBtn = (Button) view.findViewById(R.id.activate_btn);
        mTabIndicator = (LinearLayout)view.findViewById(R.id.tabIndicators);
        mProgressBar = (ProgressBar)view.findViewById(R.id.progressbar);
        image1 = (ImageView) view.findViewById(R.id.circleimage1);
        image2 = (ImageView) view.findViewById(R.id.circleimage2);
        image3 = (ImageView) view.findViewById(R.id.circleimage3);
        mATabLayout = (TabLayout) view.findViewById(R.id.activate_tab);
        // The search tabs stay hidden until init shows them.
        mTabLayout.setVisibility(View.GONE);
        peopleIds = new HashMap<>();
        peopleIdsList = new ArrayList<>();
        peopleList = new ArrayList<>();
        hashMapList =  new HashMap<>();
        mAcitivateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is told about activation with 0 before the location check, whichever
                // way the check goes.
                mActivateNotifier.viewActivated(0);
                // Uses the live location when there is one, otherwise the last location stored in
                // FcmPref.
                Location location = LocationHelper.getInstance(getActivity()).getlatLng();
                if(location==null){
                    location = FcmPref.getInstance(getActivity()).getLastLocation();
                }
                // Only with a location does it hide the intro and push the dating record;
                // otherwise the intro stays and a message is shown.
                if(location!=null) {
                    mAcitivateBtn.setVisibility(View.GONE);
                    mAViewager.setVisibility(View.GONE);
                    mATabLayout.setVisibility(View.GONE);
                    mTabIndicator.setVisibility(View.GONE);
                    postToFirebase();
                }else{
                    L.sT(getContext(),"Unable to Locate you try again later..");
                }
            }
        });
    }
    /**
     * The three dots under the activation pager.
     */
    ImageView image1,image2,image3;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the views bound in findIds are available here.
        initViews(savedInstanceState);
    }
    /**
     * Decides between the search tabs and the activation intro, and on the search side whether a
     * restored list can be reused.
     */
    private void initViews(Bundle savedInstanceState) {
        mATabLayout.setupWithViewPager(mAViewager);
        if (PrivacySettingsPref.getInstance(getActivity()).isDatingActivate()) {
            mAcitivateBtn.setVisibility(View.GONE);
            mAViewager.setVisibility(View.GONE);
            mATabLayout.setVisibility(View.GONE);
            mTabIndicator.setVisibility(View.GONE);
            init();
            // On a fresh start there is no saved list, so the settings and people are fetched.
            if (savedInstanceState == null) {
                getOwnSettings(false);
            } else {
                // On restore: an empty saved list fetches again. A non-empty or null list reaches
                // the else branch and is reused only when mySettingmodel is already loaded.
                peopleList = savedInstanceState.getParcelableArrayList(ListHoldKey.DATE_SEARCH_LIST);
                if (peopleList != null && peopleList.size() == 0) {
                    getOwnSettings(false);
                    Log.e(TAG, "refresh data");
                } else {
                    if (mySettingmodel != null) {
                        setData(peopleList);
                        Log.e(TAG, "old data");
                    } else {
                        Log.e(TAG, "refresh data");
                        getOwnSettings(false);
                    }
                }
            }
        } else {
            // Not activated: only the intro pager is set up, and the progress bar is hidden
            // because no search runs.
            setupActivateViewPager(mAViewager);
            mProgressBar.setVisibility(View.GONE);
        }
        // The three dots mirror the three activation pages from setupActivateViewPager. The selected
        // page's dot is drawn in the primary colour.
        mATabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Utils.hideKeyborad(getActivity());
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

        // setData delivers its result only to the page that is current when the filter finishes,
        // so changing page runs the filter again for the new page.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (mySettingmodel != null) {
                    setData(peopleList);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Re-sends the location, reads the user's own details, then pushes a default dating record.
     * The defaults are ages 18-100, gender everyone, distance 100 and active. The profile age and
     * gender come from the details, and the coordinates are read when the callback runs.
     */
    private void postToFirebase() {
        final LocationHelper locHelp = LocationHelper.getInstance(getActivity());
        locHelp.reSendLocation(SignUpActivity.INFOUSER);
        FireBaseDataRefrenceUtils.getInstance().getOWnUserData(ChildsListRef.getUserDetailChilds(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()), new FireBaseDataRefrenceUtils.OnFUserDataRecivivelistner() {
            @Override
            public void OnDataRecive(UserDetail detail) {
                // Converts the details into the user model stored inside the record.
                UserModel user = Utils.detailToUserModel(detail);
                ArrayList<String> childs = ChildsListRef.getDatingChild();
                SearchSettingsModel sM = new SearchSettingsModel(true);
                sM.setActive(true);
                sM.setUser(user);
                sM.setIsonline(true);
                SearchSettingsModel people = new SearchSettingsModel();
                people.setAgeRange("18-100");
                people.setGender("everyone");
                people.setDistance(100);
                people.setActive(true);
                SearchSettingsModel profile = new SearchSettingsModel();
                profile.setAge((int) Utils.calculateAge(detail.getBirthday()));
                profile.setGender(detail.getGender());
                sM.setProfile(profile);
                sM.setPeople(people);
                Location locatin = locHelp.getlatLng();
                sM.setLatitude(locatin.getLatitude());
                sM.setLongitude(locatin.getLongitude());
                // Writes the record under the dating path. The completion handler does not check
                // e, so the toast, flag write, tab setup and settings fetch all run after any
                // completion.
                FireBaseDataRefrenceUtils.getInstance().pushData(childs, sM, false, new FireBaseDataRefrenceUtils.OnCallCompleteListener() {
                    @Override
                    public void OnCallComplete(Exception e) {
                        Toast.makeText(getActivity(), "Date is activated", Toast.LENGTH_SHORT).show();
                        setValueInPrivacySettings();
                        // init builds the tabs first, then getOwnSettings reads back the people
                        // settings that were just written.
                        init();
                        getOwnSettings(false);
                    }
                });
            }

        });
    }


    private void setValueInPrivacySettings(){
        // Records activation on the server. The local PrivacySettingsPref flag is what initViews
        // and onResume check.
        FirebaseDatabase.getInstance().getReference().child(FireBaseChilds.PrivacySettings).child(FireBaseAuthUtils.getInstance().getCurrentuser().getUid()).child("datingactivate").setValue(true);
        // The flag write is started but its result is not awaited before the settings screen
        // opens.
        startFriendSettingActivity();
    }

    private void startFriendSettingActivity(){
        startActivity(new Intent(getActivity(), FriendsAndDateSearchSettingsActivity.class));

    }

    /**
     * Builds the three intro pages with empty titles; the dot images show which one is selected.
     */
    private void setupActivateViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(createInstance(getString(R.string.date_message_1)),"");
        adapter.addFragment(createInstance(getString(R.string.date_message_2)),"");
        adapter.addFragment(createInstance(getString(R.string.date_message_3)),"");
        viewPager.setAdapter(adapter);

    }

    /**
     * Passes the message through the fragment arguments under ACTIVATEMESSAGETEXT, which Android
     * keeps when it recreates the fragment.
     */
    public ActivateViewFragment createInstance(String message) {
        ActivateViewFragment mFrg = new ActivateViewFragment();
        Bundle b = new Bundle();
        b.putString(ListHoldKey.ACTIVATEMESSAGETEXT, message);
        mFrg.setArguments(b);
        return mFrg;
    }

    /**
     * Each resume returns the search pager to the Online page. If dating is not activated it shows
     * the intro views; it never hides them when dating is on.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mViewPager!=null){
            mViewPager.setCurrentItem(ONLINE);
        }
        if(!PrivacySettingsPref.getInstance(getActivity()).isDatingActivate()){
            mTabLayout.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
            mAcitivateBtn.setVisibility(View.VISIBLE);
            mAViewager.setVisibility(View.VISIBLE);
            mATabLayout.setVisibility(View.VISIBLE);
            mTabIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows and builds the search tabs. It requires onViewCreated to have run, which the
     * isViewCreated guard checks.
     */
    private void init(){
        if(!isViewCreated){
            return;
        }
        mTabLayout.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
        mTabLayout.setupWithViewPager(mViewPager);
        setupViewPager(mViewPager);

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Utils.hideKeyborad(getActivity());
                Utils.setSelectedTab(getActivity(),tab,mTabLayout);
                // Only the Settings tab does anything extra: it opens the settings screen from the
                // search activity held by App.
                switch (tab.getPosition()) {
                    case SETTINGS:
                        startActivity(new Intent(App.getInstance().getSearchActivity(), FriendsAndDateSearchSettingsActivity.class));
                        break;

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Restores the unselected look of the tab that lost selection.
                Utils.setUnSelectedTab(getActivity(),tab,mTabLayout);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        setTabView(mTabLayout);

    }

    /**
     * Both list pages are OnlineSearchFragment instances that differ only in the "online" or
     * "distance" argument. The pages are added in the order given by the ONLINE, DISTANCE and
     * SETTINGS constants.
     */
    private void setupViewPager(ViewPager viewPager) {
         mViewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        mViewPagerAdapter.addFragment(OnlineSearchFragment.newInstance("online"), getString(R.string.online));
        mViewPagerAdapter.addFragment(OnlineSearchFragment.newInstance("distance"), getString(R.string.distance));
        mViewPagerAdapter.addFragment(new MyFragment(), getString(R.string.settings));
        viewPager.setAdapter(mViewPagerAdapter);
    }
    /**
     * Reads the user's own people settings from the dating path plus SETTINGS_PEOPLE. With refresh
     * false, a non-empty peopleList is filtered again without a new search; with refresh true a
     * new geo search always runs. An empty snapshot changes nothing.
     */
    private void getOwnSettings(final Boolean refresh){
        ArrayList<String> childs = ChildsListRef.getDatingChild();
        // Appends SETTINGS_PEOPLE to the list returned by getDatingChild to reach the people
        // settings node.
        childs.add(FireBaseChilds.SETTINGS_PEOPLE);
        FireBaseDataRefrenceUtils.getInstance().getDataValueEvent(childs, new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot snapshot) {
                if(snapshot.getValue()!=null){
                   mySettingmodel = snapshot.getValue(SearchSettingsModel.class);
                    if(mySettingmodel!=null){
                        Log.e(TAG,"get ownsetting..");
                        if(!refresh) {
                            if (peopleList != null && peopleList.size() > 0) {
                                setData(peopleList);
                            } else {
                                getNearByPeople(mySettingmodel);
                            }
                        }else{
                            getNearByPeople(mySettingmodel);
                        }
                    }else{
                        Toast.makeText(getActivity(),"Somthing went wrong when loading settings!.",Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

    }
    /**
     * Starts a search. It shows the progress bar, which stays visible until getPeopleDataStep2
     * reaches the end of the id list.
     */
    private void getNearByPeople(final SearchSettingsModel model){
        Log.e(TAG,"get nearby..");
        mProgressBar.setVisibility(View.VISIBLE);
        // Each search starts empty, so people no longer in range are not kept from the last one.
        peopleIds.clear();
        hashMapList.clear();
        DatabaseReference ref =  FirebaseDatabase.getInstance().getReference(FireBaseChilds.NEARBYPLACE+"/"+ SignUpActivity.INFOUSER);
        Location location = LocationHelper.getInstance(getActivity()).getlatLng();
        // The radius comes from the static mySettingmodel; when getOwnSettings makes this call,
        // that is the same object as model.
        int radius = mySettingmodel.getDistance();
        // Only keys that enter before onGeoQueryReady reach the id list; exits and moves are
        // ignored.
        GeoFireUtils.getInstance().getDataWithLocation(ref, location, radius, new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                peopleIds.put(key,key);
            }

            @Override
            public void onKeyExited(String key) {

            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {

            }

            @Override
            public void onGeoQueryReady() {
                // Freezes the collected ids into a list and starts reading people at index 0.
                peopleIdsList =  new ArrayList<>(peopleIds.values());
                getPeopleDataStep2(0,model);
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {

            }
        });
    }
    /**
     * Reads one Dating record per call, and each callback makes the next call. Reads therefore run
     * one at a time in list order; with 3 ids, reads run at indexes 0, 1 and 2, and the call with
     * index 3 publishes the result.
     */
    private void getPeopleDataStep2(final int index, final SearchSettingsModel model) {
        Log.e(TAG,"person data..");
        if (index < peopleIdsList.size()) {
            String peopleId = peopleIdsList.get(index);
            DatabaseReference mRef = FirebaseDatabase.getInstance().getReference().child("Dating").child(peopleId);
            mRef.keepSynced(true);
            // A single read, so a later change to this person's record does not run the chain
            // again from index+1.
            mRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if(snapshot.getValue()!=null){
                        SearchSettingsModel person = snapshot.getValue(SearchSettingsModel.class);
                        // A person with no profile is given age 18 for the age filter.
                        person.setAge(person.getProfile()!=null?person.getProfile().getAge():18);
                        // The user's own record is skipped.
                        if(!person.getUser().getSenderId().equals(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {
                            // Active people are added, and an inactive record removes any earlier
                            // entry with the same sender id.
                            if (person.isActive()) {
                                hashMapList.put(person.getUser().getSenderId(), person);
                            } else {
                                if (hashMapList.containsKey(person.getUser().getSenderId())) {
                                    hashMapList.remove(person.getUser().getSenderId());
                                }
                            }
                        }

                        // The next read starts only after this record is handled.
                        int i = index+1;
                        getPeopleDataStep2(i,person);
                    }else{
                        int i = index+1;
                        getPeopleDataStep2(i,model);
                    }

                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                 }
            });
        } else {
            // Reached after the last id, or at once when the query found no ids, in which case an
            // empty list is published.
            mProgressBar.setVisibility(View.GONE);
            // Refills the same list object rather than replacing it, so getDistanceList and
            // onSaveInstanceState see the new contents.
            peopleList.clear();
            peopleList.addAll(hashMapList.values());
            setData(peopleList);
        }

    }

    /**
     * Filters the list in an AsyncTask using the minimum age, maximum age and gender stored in
     * PrivacySettingsPref plus mySettingmodel. The result goes to the Online or Distance page,
     * whichever is current when it arrives; the Settings page gets nothing.
     */
    private void setData(final ArrayList<SearchSettingsModel> peopleList){
        Log.e(TAG,"seting data..");
      soritngTask =  new Utils.SortWithAgeAndGender(peopleList,
                PrivacySettingsPref.getInstance(getActivity()).getPeopleMinAge(),
                PrivacySettingsPref.getInstance(getActivity()).getPeopleMaxAge(),
                PrivacySettingsPref.getInstance(getActivity()).getPeopleGender(),mySettingmodel,
                new Utils.SortWithAgeAndGender.ResultListener() {
                    @Override
                    public void onResult(ArrayList<SearchSettingsModel> pL) {
                        switch (mViewPager.getCurrentItem()) {
                            case ONLINE:
                                setOnlineUserData(pL);
                                break;
                            case DISTANCE:
                                setNearDistanceUserData(pL);
                                break;
                        }


                    }
                });
        // The list travels through the task constructor, so execute is passed an empty array.
        soritngTask.execute(new ArrayList[0]);


    }

    /**
     * Keeps only the people marked online before passing them to the Online page.
     */
    private void setOnlineUserData(ArrayList<SearchSettingsModel> peopleList){
        ArrayList<SearchSettingsModel> peoPlelist = new ArrayList<>();
        for(int i =0;i< peopleList.size();i++){
            if(peopleList.get(i).isonline()){
                peoPlelist.add(peopleList.get(i));
            }
        }
        setDataAdapter(peoPlelist);
    }
    /**
     * Fetches the page registered at ONLINE from the adapter and gives it the list together with
     * SignUpActivity.INFOUSER.
     */
    public void setDataAdapter(ArrayList<SearchSettingsModel> peoPlelist){
        OnlineSearchFragment frg = (OnlineSearchFragment) mViewPagerAdapter.getItem(ONLINE);
        frg.setAdapter(peoPlelist, SignUpActivity.INFOUSER);
    }

    private void setNearDistanceUserData(ArrayList<SearchSettingsModel> peopleList){
        // The Distance page receives the filtered list unchanged.
        final OnlineSearchFragment frg = (OnlineSearchFragment) mViewPagerAdapter.getItem(DISTANCE);
        frg.setAdapter(peopleList, SignUpActivity.INFOUSER);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current list so initViews can reuse it when the fragment is recreated.
        outState.putParcelableArrayList(ListHoldKey.DATE_SEARCH_LIST,peopleList);
        // Cancels any running filter so its result is not delivered after the state has been
        // saved.
        if(soritngTask!=null){
            soritngTask.cancel(true);
        }
    }
    /**
     * Applies the same online filter as setOnlineUserData, but directly to peopleList without the
     * age and gender step of setData.
     */
    @Override
    public ArrayList<SearchSettingsModel> getOnlineList() {
        ArrayList<SearchSettingsModel> peoplelist = new ArrayList<>();
        for(int i =0;i< peopleList.size();i++){
            if(peopleList.get(i).isonline()){
                peoplelist.add(peopleList.get(i));
            }
        }
        return peoplelist;
    }

    @Override
    public ArrayList<SearchSettingsModel> getDistanceList() {
        // Returns the field itself, so the caller sees later in-place refills.
        return peopleList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the flag so init does nothing until a new view is created.
        isViewCreated = false;
    }

    /**
     * Starts a new search and tells both list pages to show their refreshing state. It requires
     * init to have run, because it reads mViewPagerAdapter.
     */
    public void refreshData() {
        getOwnSettings(true);
        if(mViewPagerAdapter.getItem(ONLINE)!=null) {
            Fragment item = mViewPagerAdapter.getItem(ONLINE);
            if(item instanceof OnlineSearchFragment) {
                ((OnlineSearchFragment)item).notifyRefreshingView();
            }
        }
        if(mViewPagerAdapter.getItem(DISTANCE)!=null) {
            Fragment item = mViewPagerAdapter.getItem(DISTANCE);
            if(item instanceof OnlineSearchFragment) {
                ((OnlineSearchFragment)item).notifyRefreshingView();
            }
        }
    }
}
