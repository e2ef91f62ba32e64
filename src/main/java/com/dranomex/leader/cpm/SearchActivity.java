/*
 * Shows search results for meet cards in a MeetCardsListFragment and steers that fragment's query,
 * archive scope, sort field, sort direction and image-only filter. The query arrives in mQuery
 * from the launching intent, from an ACTION_SEARCH intent in onNewIntent, or from saved state.
 * setSearchText then pushes it into the toolbar SearchView and asks the fragment to search. The
 * toolbar spinner changes the archive scope, and the sort dialog loads the fragment's current
 * settings into its controls and sends the chosen ones back through onActionSearch. Tapping a card
 * or its contacts opens MeetExtActivity for that card.
 */
package com.dranomex.leader.cpm;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranomex.leader.cpm.fragments.MeetCardsListFragment;
import com.dranomex.leader.cpm.fragments.OnActionSortProductCards;
import com.dranomex.leader.cpm.fragments.OnFragmentAttached;
import com.dranomex.leader.cpm.fragments.OnItemActionListener;
import com.dranomex.leader.cpm.providers.MeetCard;
import com.dranomex.leader.cpm.system.Const;
import com.dranomex.leader.cpm.utils.DranomexHelper;

public class SearchActivity extends LocalizedActivity implements SearchView.OnQueryTextListener, OnItemActionListener,
        android.widget.AdapterView.OnItemSelectedListener, OnFragmentAttached {
    /**
     * Fragment holding the result list; every search and sort goes through it, and its getters
     * supply the current settings.
     */
    private MeetCardsListFragment mFragment;
    private MenuItem mSearchItem;
    private SearchView mSearchView;
    private MaterialDialog mSortDialog;
    private CheckBox mImageOnlyFilter;
    private Spinner mSortValueSpinner;
    private Spinner mSortOrderSpinner;
    private Spinner mSearchInSpinner;
    /**
     * Toolbar spinner whose position gives the archive scope for both onItemSelected and
     * sortSearchedData.
     */
    private Spinner mSpinnerSearchIn;
    /**
     * Current search text; kept across recreation by onSaveInstanceState and
     * onRestoreInstanceState.
     */
    private String mQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setTheme(R.style.AppThemeDrawer);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.inflateMenu(R.menu.main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSpinnerSearchIn = findViewById(R.id.spinnerSearchIn);
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this,
                R.array.search_in, R.layout.spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSearchIn.setAdapter(spinnerAdapter);

        Intent intent = getIntent();
        if (intent != null) {
            mQuery = intent.getStringExtra(SearchManager.QUERY);
        }

        FragmentManager fm = getSupportFragmentManager();

        // On recreation the fragment is looked up by the tag saved in onSaveInstanceState, so its
        // list and settings are reused instead of creating a new one with newInstance(0, true).
        if (savedInstanceState != null) {
            mFragment = (MeetCardsListFragment) fm.findFragmentByTag(savedInstanceState.getString("SEARCHABLE"));
        } else {
            mFragment = MeetCardsListFragment.newInstance(0, true);
        }
        fm.beginTransaction().replace(R.id.fragment_container, mFragment, "SEARCHABLE").commit();

        // The dialog is built once here and reused by showSortDialog, so its controls and adapters
        // persist between showings.
        createDialog();

        // The listener is attached only after mFragment is set, because onItemSelected reads it.
        mSpinnerSearchIn.setOnItemSelectedListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the sort dialog's window from outliving a destroyed activity.
        mSortDialog.dismiss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mFragment != null) {
            outState.putString("SEARCHABLE", mFragment.getTag());
        }
        outState.putString(SearchManager.QUERY, mQuery);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // If no query was saved, this keeps the value that onCreate read from the launch intent.
        mQuery = savedInstanceState.getString(SearchManager.QUERY, mQuery);
        super.onRestoreInstanceState(savedInstanceState);
    }

    void createDialog() {
        mSortDialog = new MaterialDialog.Builder(SearchActivity.this)
                .customView(R.layout.dialog_sort, true)
                .positiveText(R.string.agree)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        sortSearchedData();
                    }
                })
                .build();

        mImageOnlyFilter = mSortDialog.getCustomView().findViewById(R.id.imageOnlyFilter);

        mSearchInSpinner = mSortDialog.getCustomView().findViewById(R.id.searchInSpinner);
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this,
                R.array.search_in, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSearchInSpinner.setAdapter(spinnerAdapter);

        mSortOrderSpinner = mSortDialog.getCustomView().findViewById(R.id.sortOrderSpinner);
        ArrayAdapter<CharSequence> adapterOrder = ArrayAdapter.createFromResource(this,
                R.array.sort_order, android.R.layout.simple_spinner_item);
        adapterOrder.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSortOrderSpinner.setAdapter(adapterOrder);

        mSortValueSpinner = mSortDialog.getCustomView().findViewById(R.id.sortValueSpinner);
        ArrayAdapter<CharSequence> adapterValue = ArrayAdapter.createFromResource(this,
                R.array.sort_value, android.R.layout.simple_spinner_item);
        adapterValue.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSortValueSpinner.setAdapter(adapterValue);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        DranomexHelper.logVerbose("SEARCH", "onQueryTextChange " + query);
        // Returning false leaves text changes to the SearchView's default handling, so nothing is
        // searched while the user types.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView perform its default submit through the searchable
        // info set in onCreateOptionsMenu, which produces the ACTION_SEARCH intent that
        // onNewIntent handles.
        return false;
    }

    private void setupSearchView(MenuItem searchItem) {
        mSearchView.setIconifiedByDefault(false);
    }

    void setSearchText(String query) {
        // Runs only for a non-empty stored query. The SearchView is expanded and filled without
        // submitting, focus is cleared, and the search keeps the fragment's existing sort, filter
        // and scope.
        if (!mQuery.isEmpty()) {
            mSearchItem.expandActionView();
            mSearchView.setQuery(query, false);
            mSearchView.clearFocus();
            searchData();
        }

    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Intents with any other action are ignored and leave the current query and results
        // unchanged.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            mQuery = intent.getStringExtra(SearchManager.QUERY);

            setSearchText(mQuery);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);

        DranomexHelper.logVerbose("SEARCH", "onCreateOptionsMenu");
        SearchManager searchManager = (SearchManager)
                getSystemService(Context.SEARCH_SERVICE);

        // mSearchItem and mSearchView must be assigned before setSearchText, which uses both.
        mSearchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) mSearchItem.getActionView();

        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setOnQueryTextListener(this);
        // Once the menu exists, runs the search for the query taken from the launch intent or
        // saved state.
        setSearchText(mQuery);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_sort:
                showSortDialog();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showSortDialog() {
        int selectedSortValue = mFragment.getSortField();
        int selectedSortOrder = mFragment.getSortDirection();

        boolean imageOnlyFilter = mFragment.getImageOnlyFilter();
        mImageOnlyFilter.setChecked(imageOnlyFilter);

        // Any non-zero sort field or direction maps to the second spinner row; for example, a
        // direction of 1 selects position 1.
        if (selectedSortValue == 0)
            mSortValueSpinner.setSelection(0);
        else
            mSortValueSpinner.setSelection(1);

        if (selectedSortOrder == MeetCardsListFragment.SORT_ORDER_DESC)
            mSortOrderSpinner.setSelection(0);
        else
            mSortOrderSpinner.setSelection(1);

        // The same dialog object is shown every time; its controls are refreshed from the fragment
        // just above before it appears.
        mSortDialog.show();

    }

    @Override
    public void onActionTapCard(int positionCard, MeetCard meetCard) {
        // Tapping the card opens details with SHOW_CONTACTS false, while tapping contacts below
        // passes true.
        showDetailsActivity(meetCard, false);
    }

    @Override
    public void onActionTapContacts(int positionCard, MeetCard meetCard) {
        showDetailsActivity(meetCard, true);
    }

    @Override
    public void onActionSelectTags(int positionCard, MeetCard meetCard) {

    }

    @Override
    public void onActionAddToArchive(int positionCard, MeetCard meetCard) {
    }


    @Override
    public void onActionRemoveFromArchive(int positionCard, MeetCard meetCard) {
    }

    @Override
    public void onActionDelete(int positionCard, MeetCard meetCard) {
    }

    @Override
    public void onAttached(Fragment fragment, String fragmentTag) {
    }

    /**
     * Passes the card's internal id and the contacts flag as extras to MeetExtActivity.
     */
    private void showDetailsActivity(MeetCard meetCard, boolean showContacts) {
        Bundle bundle = new Bundle();
        bundle.putLong(Const.EXTRA_INTERNAL_MEET_ID, meetCard.getInternalId());
        bundle.putBoolean(Const.EXTRA_SHOW_CONTACTS, showContacts);
        Intent principalIntent = new Intent(this, MeetExtActivity.class);
        principalIntent.putExtras(bundle);
        startActivity(principalIntent);
    }

    /**
     * Called from the dialog's positive button. Builds the search from the dialog's checkbox and
     * sort spinners, the toolbar scope spinner and mQuery.
     */
    private void sortSearchedData() {
        int sortField;
        int sortOrder;

        boolean imageOnlyFilter = mImageOnlyFilter.isChecked();

        // Spinner positions map directly: position 0 gives 0, and any other position gives 1.
        if (mSortValueSpinner.getSelectedItemPosition() == 0)
            sortField = 0;
        else
            sortField = 1;

        if (mSortOrderSpinner.getSelectedItemPosition() == 0)
            sortOrder = MeetCardsListFragment.SORT_ORDER_DESC;
        else
            sortOrder = MeetCardsListFragment.SORT_ORDER_ASC;

        // 0 - active, 1 - archived, -1 - all
        int searchIn;
        // Example: position 2 gives -1, which searches active and archived cards together.
        if (mSpinnerSearchIn.getSelectedItemPosition() == 0) {
            searchIn = 0;
        } else if (mSpinnerSearchIn.getSelectedItemPosition() == 1) {
            searchIn = 1;
        } else {
            searchIn = -1;
        }


        mFragment.onActionSearch(searchIn, sortField, sortOrder, imageOnlyFilter, mQuery);
    }

    private void searchData() {

        // Keeps every setting the fragment already has and applies only the current mQuery.
        int sortField = mFragment.getSortField();
        int sortOrder = mFragment.getSortDirection();

        boolean imageOnlyFilter = mFragment.getImageOnlyFilter();

        mFragment.onActionSearch(mFragment.getIsArchived(), sortField, sortOrder, imageOnlyFilter, mQuery);
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int sortField = mFragment.getSortField();
        int sortOrder = mFragment.getSortDirection();

        boolean imageOnlyFilter = mFragment.getImageOnlyFilter();
        // 0 - active, 1 - archived, -1 - all
        int searchIn;
        if (position == 0) {
            searchIn = 0;
        } else if (position == 1) {
            searchIn = 1;
        } else {
            searchIn = -1;
        }


        // The search reruns only when the chosen scope differs from the fragment's. Reselecting
        // the current scope, such as position 0 while the fragment holds 0, does nothing.
        if (searchIn != mFragment.getIsArchived())
            mFragment.onActionSearch(searchIn, sortField, sortOrder, imageOnlyFilter, mQuery);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

}
