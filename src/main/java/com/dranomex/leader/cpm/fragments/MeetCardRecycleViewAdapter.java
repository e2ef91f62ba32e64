/*
 * Binds a list of MeetCard items to RecyclerView rows, showing visitor name, post, company, status
 * and a date line, and hiding fields that are empty. Each ViewHolder wires a row tap and, outside
 * search mode, an actions button that opens a popup menu. Both report through the one
 * OnItemActionListener given to setOnItemActionListener, so it must be set before the first click.
 * The holder keeps the position and item from its last bind, and its clicks use those.
 */
package com.dranomex.leader.cpm.fragments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.providers.MeetCard;
import com.dranomex.leader.cpm.system.IconizedMenu;
import com.dranomex.leader.cpm.system.SystemUtils;
import com.dranomex.leader.cpm.utils.DranomexHelper;

import java.util.ArrayList;
import java.util.Locale;

public class MeetCardRecycleViewAdapter extends RecyclerView.Adapter<MeetCardRecycleViewAdapter.ViewHolder> {

    private static final boolean SHOW_DEBUG_INFO = false;
    private static final String TAG = "recyclerViewAdapter";

    private OnItemActionListener mOnItemActionListener;

    private ArrayList<MeetCard> mItems;
    private int mItemLayout;
    private boolean mForSearch;

    private final Context mContext;

    /**
     * Returns null instead of throwing when the list is null or the position is at or past the
     * end, e.g. with 3 items, position 3 gives null.
     */
    public MeetCard getMeetCardByPosition(int position) {
        if ((mItems != null) && (mItems.size() > position))
            return mItems.get(position);
        else
            return null;
    }

    /**
     * The list is kept as the given reference. forSearch is read by each ViewHolder constructor,
     * so it decides button handling for every row this adapter creates.
     */
    public MeetCardRecycleViewAdapter(Context context, ArrayList<MeetCard> items, int itemLayout,
                                      boolean forSearch) {
        mContext = context;
        mItems = items;
        mItemLayout = itemLayout;
        mForSearch = forSearch;
    }

    public void setOnItemActionListener(OnItemActionListener onItemActionListener) {
        this.mOnItemActionListener = onItemActionListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the layout's root params apply.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(mItemLayout, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MeetCard item = mItems.get(position);

        String visitorName = item.getVisitorFullName();

        // A name that is exactly one space is treated as empty, the same as null or "".
        if (visitorName == null || visitorName.length() == 0 || visitorName.equals(" ")) {
            // Visibility is set in both branches because holders are reused; a row hidden for one
            // item must be shown again for the next.
            holder.mVisitorName.setVisibility(View.GONE);
        } else {
            holder.mVisitorName.setVisibility(View.VISIBLE);
            holder.mVisitorName.setText(item.getVisitorFullName());
        }

        holder.mMeetStatus.setText(item.getStatus());

        if ((item.getVisitorCompany() != null) && (item.getVisitorCompany().length() > 0)) {
            holder.mVisitorCompany.setVisibility(View.VISIBLE);
            holder.mVisitorCompany.setText(item.getVisitorCompany());
        } else
            holder.mVisitorCompany.setVisibility(View.GONE);

        if ((item.getVisitorPost() != null) && (item.getVisitorPost().length() > 0)) {
            holder.mVisitorPost.setVisibility(View.VISIBLE);
            holder.mVisitorPost.setText(item.getVisitorPost());
        } else
            holder.mVisitorPost.setVisibility(View.GONE);



        // Without a meet number the line reads "date, expo"; with meetNum "12" it reads "12 date,
        // expo". The date uses the pattern from the date_format string resource.
        String meetNum = item.getMeetNum();
        if ((meetNum == null) || (meetNum.length() == 0))
            holder.mMeetDate.setText(String.format(Locale.US, "%s, %s",
                    SystemUtils.dateLongToString(item.getDate(), mContext.getString(R.string.date_format)),
                    item.getExpositionName()));
        else
            holder.mMeetDate.setText(String.format(Locale.US, "%s %s, %s",
                    meetNum,
                    SystemUtils.dateLongToString(item.getDate(), mContext.getString(R.string.date_format)),
                    item.getExpositionName()));

        // The click handlers read these two fields, so refreshing them on every bind makes a
        // reused holder report its current row and item.
        holder.mIndex = position;
        holder.mMeetCard = item;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Each of the four known menu ids calls its listener method and returns true to consume the
     * click; any other id returns false. index and meetCard are the values the holder had when its
     * button was tapped.
     */
    private void showPopupMenu(final View view, final int index, final MeetCard meetCard) {
        IconizedMenu popup = new IconizedMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popupmenu_interested, popup.getMenu());
        popup.setOnMenuItemClickListener(new IconizedMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menuItemDelete:
                        mOnItemActionListener.onActionDelete(index, meetCard);
                        return true;
                    case R.id.menuItemAddToArchive:
                        mOnItemActionListener.onActionAddToArchive(index, meetCard);
                        return true;
                    case R.id.menuItemRemoveFromArchive:
                        mOnItemActionListener.onActionRemoveFromArchive(index, meetCard);
                        return true;
                    case R.id.menuItemTags:
                        mOnItemActionListener.onActionSelectTags(index, meetCard);
                        return true;
                }

                return false;
            }
        });
        popup.show();
    }

    /**
     * Non-static inner class, so it can read mForSearch and mOnItemActionListener and call
     * showPopupMenu on the enclosing adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public int mIndex;
        public int mIsArchived;
        public TextView mVisitorName;
        public TextView mVisitorPost;
        public TextView mVisitorCompany;
        public TextView mMeetStatus;
        public TextView mMeetDate;
        public TextView mProductExpoName;
        public TextView mMeetNum;
        public View mMeetCardView;
        public View mMeetActionsButton;

        public MeetCard mMeetCard;

        public ViewHolder(View itemView) {
            super(itemView);
            mVisitorName = itemView.findViewById(R.id.visitorName);
            mVisitorPost = itemView.findViewById(R.id.visitorPost);
            mVisitorCompany = itemView.findViewById(R.id.visitorCompany);
            mMeetStatus = itemView.findViewById(R.id.meetStatus);
            mMeetDate = itemView.findViewById(R.id.meetDate);
            mProductExpoName = itemView.findViewById(R.id.productExpoName);
            mMeetNum = itemView.findViewById(R.id.meetNumTextView);
            mMeetActionsButton = itemView.findViewById(R.id.meetActionsButton);
            mMeetCardView = itemView.findViewById(R.id.meetCard);

            // In search mode the button is GONE and gets no handler, so it takes no space.
            // Otherwise it starts INVISIBLE, keeping its space, and opens the popup when tapped.
            if (mForSearch)
                mMeetActionsButton.setVisibility(View.GONE);
            else {
                mMeetActionsButton.setVisibility(View.INVISIBLE);
                mMeetActionsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DranomexHelper.logVerbose("CLICK", "mMeetActionsButton");
                        showPopupMenu(v, mIndex, mMeetCard);
                    }
                });
            }

            // A tap anywhere on the row passes the holder's stored index and card, set by the
            // latest onBindViewHolder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemActionListener.onActionTapCard(mIndex, mMeetCard);
                }
            });
        }

    }
}
