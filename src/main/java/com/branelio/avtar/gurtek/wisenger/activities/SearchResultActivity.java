/*
 * Shows users whose first name starts with the search text, split into a people tab and a pages
 * tab. It fetches user records from the database, drops the signed-in user, and sorts the rest
 * into people (info type equal to SignUpActivity.INFOUSER) and pages. Fetch results and search box
 * events run filterLists, which matches copies of both lists on an AsyncTask and then refills
 * sortedmodelPeopels and sortedmodelPages in place. Fragments read those lists through the
 * SearchResultInteraction getters, and the pager is only built after the first filter finishes.
 */
package com.branelio.avtar.gurtek.wisenger.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.constants.ListHoldKey;
import com.branelio.avtar.gurtek.wisenger.customviews.CustomAutoCompleteView;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseDataRefrenceUtils;
import com.branelio.avtar.gurtek.wisenger.fragments.searchresukt.PeopleSearchFoundFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.searchresukt.SearchResultInteraction;
import com.branelio.avtar.gurtek.wisenger.utils.ProgressDlg;

import java.util.ArrayList;

public class SearchResultActivity extends BaseActivity implements SearchResultInteraction {


    private Toolbar mToolBar;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private BaseActivity.ViewPagerAdapter adapter;

    private CustomAutoCompleteView mSearchBoxEdt;

    private ImageView backpressed;

    private FireBaseDataRefrenceUtils mFirebaseDatabase;

    /**
     * Unfiltered results of the latest fetch. searchDataByQuery swaps in new lists, and a fetch
     * callback refills whichever lists these fields hold when it runs.
     */
    private ArrayList<UserDetail> modelPeopels;
    private ArrayList<UserDetail> modelPages;

    /**
     * Filtered lists handed to the fragments. They are created once and afterwards only cleared
     * and refilled, so every reader holds the same objects.
     */
    private ArrayList<UserDetail> sortedmodelPeopels;
    private ArrayList<UserDetail> sortedmodelPages;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        backpressed = (ImageView) findViewById(R.id.back_arrow);
        mSearchBoxEdt = (CustomAutoCompleteView) findViewById(R.id.search_edt);
        sortedmodelPeopels = new ArrayList<>();
        sortedmodelPages = new ArrayList<>();
        // Starts the first fetch. The pager appears only after the first filterLists run finishes,
        // whatever triggered it.
        searchDataByQuery("");

        mSearchBoxEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query;
                    // Same first-word trimming as SearchActivity's search button, so "ann lee"
                    // filters by "ann".
                    if (mSearchBoxEdt.getText().toString().contains(" ")) {

                        query = mSearchBoxEdt.getText().toString().split(" ", -1)[0];
                    } else
                        query = mSearchBoxEdt.getText().toString();
                    filterLists(query);
                    handled = true;
                }
                return handled;
            }
        });
        mSearchBoxEdt.setOnSelectionListener(new CustomAutoCompleteView.OnSelectionListener() {
            @Override
            public void onSelect(int position, UserDetail detail, String mQuery) {
                String query;
                if (mSearchBoxEdt.getText().toString().contains(" ")) {

                    query = mSearchBoxEdt.getText().toString().split(" ", -1)[0];
                } else
                    query = mSearchBoxEdt.getText().toString();
                filterLists(query);
            }
        });
        mSearchBoxEdt.setTextChangeListner(new CustomAutoCompleteView.onTextStartChanging() {
            @Override
            public void onTextChange(String query) {
                // Reported text is filtered as it is, without trimming to the first word.
                filterLists(query);
            }
        });
        backpressed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // With a query from SearchActivity, a second fetch replaces the model lists. The box then
        // gets the passed text, which later fetch callbacks read when they filter.
        if (getIntent().hasExtra(ListHoldKey.SEARCH_QUERY)) {
            searchDataByQuery("  ");
            mSearchBoxEdt.setText(getIntent().getStringExtra(ListHoldKey.SEARCH_QUERY));
        }
    }

    /**
     * Asks FireBaseDataRefrenceUtils for records under the user reference child, searched on the
     * "firstname" field. Whatever comes back is sorted here into people or pages.
     */
    private void searchDataByQuery(String query) {
        mFirebaseDatabase = FireBaseDataRefrenceUtils.getInstance();
        modelPeopels = new ArrayList<>();
        modelPages = new ArrayList<>();
        ArrayList<String> childs = new ArrayList<>();
        childs.add(FireBaseChilds.USER_REFERENCE);
        mFirebaseDatabase.searchDataBy(childs, query, "firstname", new FireBaseDataRefrenceUtils.OnFireBaseDataRecivivelistner() {
            @Override
            public void OnDataRecive(DataSnapshot data) {
                // Clearing first makes each callback replace the lists rather than add to them, so
                // when two fetches answer, the later answer wins.
                modelPeopels.clear();
                modelPages.clear();
                // Split other users into people and pages, skipping the current user
                for (DataSnapshot dataSnapshot : data.getChildren()) {
                    UserDetail detail = dataSnapshot.getValue(UserDetail.class);
                    // The uid comparison ignores case, but the info type must match exactly for a
                    // record to count as a person.
                    if (!detail.getUid().equalsIgnoreCase(FireBaseAuthUtils.getInstance().getCurrentuser().getUid())) {
                        if (detail.getInfoType().equals(SignUpActivity.INFOUSER))
                            modelPeopels.add(detail);
                        else
                            modelPages.add(detail);
                    }
                }
                // Filters with the current box text, which starts as the query the screen was
                // opened with (empty without one) and follows what the user typed since.
                filterLists(mSearchBoxEdt.getText().toString());
            }
        });

    }

    /**
     * execute() uses AsyncTask's default serial executor, so overlapping filters finish in call
     * order and the shown lists end up with the last query's matches.
     */
    private void filterLists(String query) {
        // Filtering runs off the main thread over copies of the fetched lists, into lists of its
        // own. onPostExecute then fills the shown lists on the main thread, where touching views
        // is allowed.
        new AsyncTask<String, Void, Void>() {
            // The copies are taken on the main thread when filterLists is called, so a fetch that
            // refills the model lists meanwhile can't change what doInBackground reads.
            private final ArrayList<UserDetail> people = new ArrayList<>(modelPeopels), pages = new ArrayList<>(modelPages);
            private final ArrayList<UserDetail> foundPeople = new ArrayList<>(), foundPages = new ArrayList<>();

            @Override
            protected Void doInBackground(String... string) {
                // A thrown exception leaves only what was matched before it.
                try {
                    if (people.size() > 0)
                        for (UserDetail user : people) {

                            // Case-insensitive prefix match on first name: "jo" matches "John" and
                            // "Joanna" but not "Bjorn", and an empty query keeps every user.
                            if (user.getFirstname().toLowerCase().startsWith(string[0].toLowerCase()))
                                foundPeople.add(user);

                        }
                    if (pages.size() > 0)
                        for (UserDetail user : pages) {

                            if (user.getFirstname().toLowerCase().startsWith(string[0].toLowerCase()))
                                foundPages.add(user);

                        }
                } catch (Exception ex) {

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The shared lists are refilled in place rather than replaced, so references the
                // fragments already hold stay current.
                sortedmodelPages.clear();
                sortedmodelPeopels.clear();
                sortedmodelPeopels.addAll(foundPeople);
                sortedmodelPages.addAll(foundPages);
                // The first result builds the pager, and later results only tell both fragments to
                // redraw. The casts by position rely on setupViewPager adding people at 0 and
                // pages at 1.
                if (adapter == null)
                    init();
                else {
                    ((PeopleSearchFoundFragment) adapter.getItem(0)).setAdapter(PeopleSearchFoundFragment.PEPOLE_LIST);
                    ((PeopleSearchFoundFragment) adapter.getItem(1)).setAdapter(PeopleSearchFoundFragment.PAGE_LIST);
                }
            }


        }.execute(query);

    }

    /**
     * Links the tab strip to the pager before setupViewPager adds the adapter. It is called only
     * from onPostExecute while adapter is still null, so it runs once.
     */
    private void init() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);

        mTabLayout = (TabLayout) findViewById(R.id.tablayout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout.setupWithViewPager(mViewPager);
        setupViewPager(mViewPager);

    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new BaseActivity.ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(PeopleSearchFoundFragment.newInstance(PeopleSearchFoundFragment.PEPOLE_LIST), getString(R.string.people));
        adapter.addFragment(PeopleSearchFoundFragment.newInstance(PeopleSearchFoundFragment.PAGE_LIST), getString(R.string.page));

        viewPager.setAdapter(adapter);
        // Closes the progress dialog once the pager with results exists.
        ProgressDlg.dismissProgressDialog();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The home action ends the screen, and every item is still passed on to the
            // superclass.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ArrayList<UserDetail> getpeopleSearchData() {
        return sortedmodelPeopels;
    }

    @Override
    public ArrayList<UserDetail> getpageSearchData() {
        return sortedmodelPages;
    }
}
