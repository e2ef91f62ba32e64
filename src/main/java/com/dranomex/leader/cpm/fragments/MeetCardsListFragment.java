/*
 * Shows meet cards from the current user's local SQLite database as a grid, in one of three modes
 * set by the creation arguments: interested, archived or search. Every load runs in a DataLoader
 * task that queries MeetCardProvider off the main thread, then refills the shared mData list the
 * adapter draws from and switches between the grid and the empty view. The host activity must
 * implement OnItemActionListener and OnFragmentAttached; card taps and menu actions go to it. Sync
 * progress from ServiceDranomexApi and GetDataProcessor arrives through the two public broadcast
 * methods and drives the refresh indicator, the error text and reloads. Sort and search settings
 * are kept in fields and read by the next load.
 */
package com.dranomex.leader.cpm.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dranomex.leader.cpm.MeetExtActivity;
import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.providers.ManagerMeet;
import com.dranomex.leader.cpm.providers.ManagerMeetProvider;
import com.dranomex.leader.cpm.providers.MeetCard;
import com.dranomex.leader.cpm.providers.MeetCardProvider;
import com.dranomex.leader.cpm.service.GetDataProcessor;
import com.dranomex.leader.cpm.service.ServiceDranomexApi;
import com.dranomex.leader.cpm.system.Const;
import com.dranomex.leader.cpm.system.SystemUtils;
import com.dranomex.leader.cpm.userProfile.UserProfile;
import com.dranomex.leader.cpm.utils.AuxManager;
import com.dranomex.leader.cpm.utils.DranomexHelper;

import java.util.ArrayList;

public class MeetCardsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        OnActionSortProductCards {
    /**
     * These three keys name the creation arguments and are also the codes getCode reports to the
     * host.
     */
    public static final String SEARCHABLE = "SEARCHABLE";
    public static final String INTERESTED = "INTERESTED";
    public static final String ARCHIVED = "ARCHIVED";
    /**
     * Values for mSortDirection, which defaults to descending in onCreate.
     */
    public static final int SORT_ORDER_ASC             = 1;
    public static final int SORT_ORDER_DESC            = 0;
    private static final String TAG = "MeetCardsListFragment";
    /**
     * Only the value 1 selects archived wording in getCode and showRecyclerView, but the raw value
     * goes to the provider query and also gates swipe-to-delete.
     */
    private int mShowArchived = 0;
    /**
     * When true, pull-to-refresh is disabled, no load runs at view creation, and DataLoader calls
     * search instead of filtered.
     */
    private boolean mIsSearchable = false;
    private OnItemActionListener mCallback;
    private Context mContext;
    private UserProfile mUserProfile;
    private int mSortField;
    private int mSortDirection;
    private boolean mImageOnlyFilter;
    private String mSearchText;
    /**
     * Used only for the write done by swipe-to-delete; DataLoader opens a helper of its own.
     */
    private DranomexDatabaseOpenHelper mDranomexDbOpenHelper;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MeetCardRecycleViewAdapter mMeetCardAdapter;
    /**
     * One list instance for the fragment's whole life, given to the adapter, so it is only
     * refilled in place and never reassigned.
     */
    private ArrayList<MeetCard> mData;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mEmptyView;
    private TextView mEmptyText;
    private Button mRefreshButton;
    /**
     * Set only by a failed GET_DATA and cleared when the next sync starts; while it is set, an
     * empty list shows this text with the retry button.
     */
    private String mLoadError;
    private OnFragmentAttached mFragmentAttachedCallback;

    public MeetCardsListFragment() {
    }

    /**
     * With the instance retained, onCreate runs once while onAttach and onCreateView run again
     * after a configuration change, so sort settings and loaded data survive the rebuild.
     */
    public static MeetCardsListFragment newInstance(int isArchived, boolean isSearchable) {
        MeetCardsListFragment f = new MeetCardsListFragment();
        f.setRetainInstance(true);
        Bundle args = new Bundle();

        args.putInt(ARCHIVED, isArchived);
        args.putBoolean(SEARCHABLE, isSearchable);
        f.setArguments(args);

        return f;
    }

    /**
     * Fails fast if the activity lacks either callback interface, rethrowing the cast error with a
     * message that names the missing interface.
     */
    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach " + this.toString());
        super.onAttach(context);

        mContext = context;
        FragmentActivity activity = getActivity();

        try {
            mCallback = (OnItemActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnItemActionListener");
        }

        try {
            mFragmentAttachedCallback = (OnFragmentAttached) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentAttached");
        }
    }

    /**
     * Search takes priority over the archive flag, so a searchable fragment created with archived
     * 1 still reports SEARCHABLE.
     */
    public String getCode() {
        return mIsSearchable ? SEARCHABLE : (mShowArchived == 1 ? ARCHIVED : INTERESTED);
    }

    /**
     * Runs after onAttach, so mContext is already set when the database helper is built; the
     * arguments then override the default archive and search flags.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = new ArrayList<>();
        mSortField = MeetCardProvider.SORT_BY_CHECK_DATE;
        mSortDirection = MeetCardsListFragment.SORT_ORDER_DESC;
        mImageOnlyFilter = false;

        mUserProfile = UserProfile.getInstance();
        mDranomexDbOpenHelper = new DranomexDatabaseOpenHelper(mContext, mUserProfile.getUserGuid());

        if (getArguments() != null) {
            mShowArchived = getArguments().getInt(ARCHIVED, 0);
            mIsSearchable = getArguments().getBoolean(SEARCHABLE, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host is told about the fragment before inflation, using the code built from the
        // flags read in onCreate.
        mFragmentAttachedCallback.onAttached(this, getCode());

        View rootView = inflater.inflate(R.layout.fragment_meet_cards_list, container, false);

        mEmptyView    = rootView.findViewById(R.id.empty);
        mEmptyText    = rootView.findViewById(R.id.emptyText);
        mRefreshButton = rootView.findViewById(R.id.refreshButton);

        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.colorAccent);

        // In search mode nothing is listed until onActionSearch supplies text, so both the swipe
        // refresh and the first load are skipped.
        if (!mIsSearchable) {
            mSwipeRefreshLayout.setOnRefreshListener(this);
        } else {
            mSwipeRefreshLayout.setEnabled(false);
        }

        initRecyclerView(rootView);

        if (!mIsSearchable) {
            loadData(true);
        }

        return rootView;
    }

    public void onServiceBroadcastReceived(Context context, Intent intent) {
        int result = intent.getIntExtra(ServiceDranomexApi.PARAM_STATUS, 0);
        String command = intent.getStringExtra(ServiceDranomexApi.COMMAND_NAME);

        // Status 100 starts the refresh indicator and clears a load error. Statuses 400 and 200
        // both reload the list without the add-meet flag, but only 200 stops the indicator.
        if (result == ServiceDranomexApi.STATUS_START) {
            mSwipeRefreshLayout.setRefreshing(true);
            mLoadError = null;
        }

        if (result == ServiceDranomexApi.STATUS_RELOAD) {
            loadData(false);
        }

        if (result == ServiceDranomexApi.STATUS_FINISH) {
            loadData(false);

            mSwipeRefreshLayout.setRefreshing(false);

            DranomexHelper.logVerbose(TAG, String.format("%s - FINISH", command));
        }

        if (result == ServiceDranomexApi.STATUS_ERROR) {
            String error_text = intent.getStringExtra(ServiceDranomexApi.ERROR_TEXT);

            // A missing error text and the no-connection marker both show the localized
            // no-internet message.
            if (error_text == null || error_text.equals(Const.NO_INET_CONNECTION)) {
                error_text = mContext.getString(R.string.error_no_inet_connection);
            }

            String error_header = mContext.getString(R.string.error_intro_text);
            // The header and the detail are joined with a CRLF so they show on two lines.
            String error = error_header + "\r\n"+ error_text;

            mSwipeRefreshLayout.setRefreshing(false);

            DranomexHelper.logVerbose(TAG, String.format("%s - ERROR", command));

            // Only a failed GET_DATA puts the error on the empty view and shows the retry button,
            // and keeps them there through the reload of status 200 until the next sync starts.
            // Errors from other commands only stop the indicator.
            if (command.equals(ServiceDranomexApi.GET_DATA)) {
                mLoadError = error;
                mEmptyText.setText(error);
                mRefreshButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reloads only when the item index is a multiple of the constant, so a long download refreshes
     * the list in steps; a missing index extra reads as 0 and also reloads.
     */
    public void onGetDataBroadcastReceived(Context context, Intent intent) {
        int data_index = intent.getIntExtra(GetDataProcessor.DATA_INDEX, 0);
        int refresh = Const.UPDATE_LIST_ON_LOAD_ITEMS_COUNT;

        if (data_index % refresh == 0 ) {
            loadData(true);
        }
    }

    /**
     * The retry button is hidden first and shown again only when an error is shown. The swipe
     * layout stays visible in both branches, so pull-to-refresh still works over the empty view.
     */
    private void showRecyclerView(boolean show) {
        DranomexHelper.logVerbose("LOG_TAG", "SHOWRV: " + show);

        mRefreshButton.setVisibility(View.GONE);

        if (show) {
            mEmptyView.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            return;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);

        // A sync in progress is read from the default shared preferences and treated as not
        // running when the key is absent.
        boolean loading = sp.getBoolean(ServiceDranomexApi.IN_PROGRESS, false);

        // Message priority is load error, then sync in progress, then search, then archive, then
        // the interested list.
        if (mLoadError != null) {
            mEmptyText.setText(mLoadError);
            mRefreshButton.setVisibility(View.VISIBLE);
        } else if (loading) {
            mEmptyText.setText(R.string.text_empty_ip_progress);
        } else if (mIsSearchable) {
            mEmptyText.setText(R.string.text_empty_search);
        } else if (mShowArchived == 1) {
            mEmptyText.setText(R.string.text_empty_archive_list);
        } else {
            mEmptyText.setText(R.string.text_empty_interested_list);
        }

        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    private void initRecyclerView(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        // GridLayoutManager extends LinearLayoutManager, which is why it fits the field's type;
        // the column count comes from the display.
        mLayoutManager = new GridLayoutManager(mContext, SystemUtils.getDisplayColumns(mContext));
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Offsets come from 0 dp, which converts to 0 px, so every side this decoration sets
        // resolves to zero.
        RecyclerView.ItemDecoration dividerItemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,  RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                int columns = SystemUtils.getDisplayColumns(mContext);
                int count_items = parent.getAdapter().getItemCount();

                float dpValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
                int dp = Float.valueOf(dpValue).intValue();

                outRect.top = dp;

                // With 3 columns and 6 items the threshold is 6 - (3 - 0) = 3, so positions 3 to 5
                // get a bottom offset; with 7 items it is 7 - (3 - 1) = 5, so positions 5 and 6
                // get one.
                if (pos < count_items - (columns - (count_items % columns))) {
                    outRect.bottom = 0;
                } else {
                    outRect.bottom = dp;
                }

                outRect.right = dp;
                outRect.left = dp;

                if (columns > 1) {
                    // Drops the left offset on the last cell of each row, for example positions 2
                    // and 5 with 3 columns.
                    if (((pos+1) % columns) == 0) outRect.left = 0;
                }
            }
        };

        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // swiping a card asks for confirmation and then moves the meet to the trash
        if (this.getIsArchived() == 0) {
            // Cards can be swiped left or right; drag is off because onMove never accepts a move.
            ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(final RecyclerView.ViewHolder viewHolder, int i) {
                    final int position = viewHolder.getAdapterPosition();

                    // The meet is taken at swipe time, so the dialog acts on that card even if the
                    // list reloads before the user answers.
                    final ManagerMeet meet = mMeetCardAdapter.getMeetCardByPosition(position);

                    AlertDialog confirmDialog = new AlertDialog.Builder(mContext)
                            .setTitle(getResources().getString(R.string.dialog_ask_for_delete))
                            .setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SQLiteDatabase db = mDranomexDbOpenHelper.getWritableDatabase();
                                    // Records status 99 first, then sets the trash flag and writes
                                    // the meet back through replace before closing the connection,
                                    // then asks the service to upload and reloads the list.
                                    MeetExtFragment.changeMeetStatus(db, mContext, meet, new MeetExtActivity.Status(99, mContext.getResources().getString(R.string.meet_status_99)), "");
                                    ManagerMeetProvider meetProvider = new ManagerMeetProvider(db);
                                    meet.setTrash(1L);
                                    meetProvider.replace(meet);
                                    db.close();
                                    mContext.startService(new Intent(mContext, ServiceDranomexApi.class).putExtra(ServiceDranomexApi.COMMAND_NAME, ServiceDranomexApi.UPLOAD_NEW_DATA));
                                    loadData(true);
                                }
                            }).setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The data is unchanged, so a full redraw brings back the card
                                    // the swipe removed from view.
                                    mRecyclerView.getAdapter().notifyDataSetChanged();
                                }
                            }).create();

                    // Dismissing with back or an outside tap restores the card in the same way.
                    confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                    });

                    confirmDialog.show();
                }
            };

            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
            itemTouchHelper.attachToRecyclerView(mRecyclerView);
        }

        // The adapter holds the same mData list that DataLoader refills.
        mMeetCardAdapter = new MeetCardRecycleViewAdapter(this.mContext, mData, R.layout.list_item_meet, mIsSearchable);

        // Each card action is passed on unchanged to the host activity captured in onAttach.
        mMeetCardAdapter.setOnItemActionListener(new OnItemActionListener() {
            @Override
            public void onActionTapCard(int position, MeetCard card) {
                MeetCardsListFragment.this.mCallback.onActionTapCard(position, card);
            }

            @Override
            public void onActionTapContacts(int position, MeetCard card) {
                MeetCardsListFragment.this.mCallback.onActionTapContacts(position, card);
            }

            @Override
            public void onActionAddToArchive(int position, MeetCard card) {
                MeetCardsListFragment.this.mCallback.onActionAddToArchive(position, card);
            }

            @Override
            public void onActionRemoveFromArchive(int position, MeetCard card) {
                MeetCardsListFragment.this.mCallback.onActionRemoveFromArchive(position, card);
            }

            @Override
            public void onActionDelete(int position, MeetCard card) {
                MeetCardsListFragment.this.mCallback.onActionDelete(position, card);
            }

            @Override
            public void onActionSelectTags(int position, MeetCard card)     {
                MeetCardsListFragment.this.mCallback.onActionSelectTags(position, card);
            }
        });

        mRecyclerView.setAdapter(mMeetCardAdapter);
    }

    /**
     * Used by both the swipe gesture and the retry button. It starts a full GET_DATA when
     * SystemUtils reports a download is needed, otherwise an UPDATE_DATA.
     */
    @Override
    public void onRefresh() {
        if (SystemUtils.needDownloadData(mContext)) {
            mContext.startService(new Intent(mContext, ServiceDranomexApi.class).putExtra(ServiceDranomexApi.COMMAND_NAME, ServiceDranomexApi.GET_DATA));
        } else {
            mContext.startService(new Intent(mContext, ServiceDranomexApi.class).putExtra(ServiceDranomexApi.COMMAND_NAME, ServiceDranomexApi.UPDATE_DATA));
        }

        // stop the refresh indicator after 25 seconds
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The timer only clears the indicator; the service keeps running, and its finish
                // or error broadcast may clear the indicator earlier.
                if (mSwipeRefreshLayout.isRefreshing())
                    mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 25000);

    }

    /**
     * Stores the choice from the sort UI and reloads with the add-meet flag off.
     */
    @Override
    public void onActionSort(int sortField, int sortDirection, boolean imageOnlyFilter) {
        mSortField = sortField;
        mSortDirection = sortDirection;
        mImageOnlyFilter = imageOnlyFilter;

        loadData(false);
    }

    /**
     * This overload can also switch between archived and interested, but keeps mIsSearchable, so
     * the query kind follows the current mode.
     */
    @Override
    public void onActionSearch(int isArchive, int sortField, int sortDirection, boolean imageOnlyFilter, String searchText) {
        mSortField = sortField;
        mSortDirection = sortDirection;
        mImageOnlyFilter = imageOnlyFilter;
        mSearchText = searchText;
        mShowArchived = isArchive;

        loadData(false);
    }

    @Override
    public void onActionSearch(String searchText) {
        mSearchText = searchText;
        // A null text leaves search mode and any non-null text enters it, so the same fragment can
        // switch between filtered and search queries.
        mIsSearchable = (mSearchText != null);

        loadData(false);
    }

    /**
     * These getters let the sort UI start from the current settings.
     */
    @Override
    public int getSortField() {
        return mSortField;
    }

    @Override
    public int getSortDirection() {
        return mSortDirection;
    }

    @Override
    public boolean getImageOnlyFilter() {
        return mImageOnlyFilter;
    }

    @Override
    public int getIsArchived() {
        return mShowArchived;
    }

    /**
     * AsyncTask.execute runs tasks one after another on its shared serial executor, so reloads
     * finish in the order they were asked for.
     */
    public void loadData(boolean showAddMeet) {
        new DataLoader(showAddMeet).execute();
    }

    public void notifyProductsAdapter() {
        // Does nothing before onCreateView has built the adapter.
        if (mMeetCardAdapter != null) {
            DranomexHelper.logVerbose("DataLoader", "NOTIFYDATASETCHANGED");
            mMeetCardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * As an inner class it reads the fragment's sort, filter and search fields when it runs, not
     * when it is created, so changes made while a load waits in the queue apply to it.
     */
    private class DataLoader extends AsyncTask<Void, Void, Void> {
        boolean mShowAddMeet;
        ArrayList<MeetCard> mNewData;

        public DataLoader(boolean showAddMeet){
            mShowAddMeet = showAddMeet;
        }

        @Override
        protected Void doInBackground(Void... params) {
            DranomexHelper.logVerbose("DataLoader", "start");

            // A fresh connection is opened and closed for every load, through a helper of its
            // own, so closing it leaves the connection the screen writes with open.
            SQLiteDatabase db = new DranomexDatabaseOpenHelper(mContext, mUserProfile.getUserGuid()).getReadableDatabase();
            MeetCardProvider meetCardProvider = new MeetCardProvider(db, AuxManager.getInstance(mContext).getDesiredLanguage());

            if (!mIsSearchable) {
                mNewData = meetCardProvider.filtered(mShowArchived, mSortField, mSortDirection, mImageOnlyFilter, 0 ,0);
            } else {
                // Search mode passes the current search text along with the same archive, sort and
                // image filter settings as the filtered query.
                mNewData = meetCardProvider.search(mShowArchived, mSearchText, mSortField, mSortDirection, mImageOnlyFilter, 25, 0);
            }

            db.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // Replacing the contents in place keeps the adapter's reference valid; the empty view
            // is switched before the adapter redraws.
            mData.clear();
            mData.addAll(mNewData);
            showRecyclerView((mData.size() > 0));
            mMeetCardAdapter.notifyDataSetChanged();

            DranomexHelper.logVerbose("DataLoader", String.format("stop. added %d items", mNewData.size()));
        }
    }
}
