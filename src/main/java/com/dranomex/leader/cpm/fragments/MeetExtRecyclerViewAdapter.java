/*
 * Binds a list of ManagerMeetExt entries to RecyclerView cells and picks one of three cell layouts
 * from each entry's type. getItemViewType passes the type to onCreateViewHolder, and
 * onBindViewHolder then fills the cell. Type 1 loads a picture with Picasso, type 2 shows the text
 * underlined and opens the file URL on tap, and every other type, including 1, shows the message
 * rendered as HTML. Every cell also shows a formatted date. The image dialog casts the stored
 * context, so the context passed in must be a FragmentActivity.
 */
package com.dranomex.leader.cpm.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.dialogs.ShowImageDialog;
import com.dranomex.leader.cpm.providers.ManagerMeetExt;
import com.dranomex.leader.cpm.system.SystemUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 *  Адаптер для RecyclerView списка сообщений
 */
class MeetExtRecyclerViewAdapter extends RecyclerView.Adapter<MeetExtRecyclerViewAdapter.ViewHolder> {

    private static final boolean SHOW_DEBUG_INFO = false;
	private ArrayList<ManagerMeetExt> mManagerMeetExtArrayList;
    /**
     * The item count is taken once in the constructor, so entries added to or removed from the
     * list afterwards do not change getItemCount.
     */
    private Integer mCellsCount;
    /**
     * Same lookup as getItem; a position outside the list throws IndexOutOfBoundsException.
     */
    public ManagerMeetExt getMeetExtByPosition (int position) {
        return mManagerMeetExtArrayList.get(position);
    }
    private Spannable mSpannable;
    private Context mContext;

    /**
     * Every inflated layout is searched for all three ids, and findViewById leaves a field null
     * when its layout has no view with that id.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public TextView mMeetExtTextView;
        public ImageView mImageView;
        public ViewHolder(View view) {
            super(view);
            mTextView = view.findViewById(R.id.email_text_view);
            mMeetExtTextView = view.findViewById(R.id.meetExtDate);
            mImageView = view.findViewById(R.id.imageView);
        }
    }

    public MeetExtRecyclerViewAdapter( ArrayList<ManagerMeetExt> managerMeetExtArrayList, Context context) {
        mManagerMeetExtArrayList = managerMeetExtArrayList;
        mCellsCount = mManagerMeetExtArrayList.size();
        mContext = context;
    }

    @Override
    public MeetExtRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View cellView;

        // i is the value returned by getItemViewType: 1 and 2 get their own layouts, and any other
        // value, including 0 or a negative, uses the message layout.
        if ( i == 1 ) {
            cellView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.grid_cell_img, viewGroup, false);

        } else if ( i == 2 ) {
            cellView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.grid_cell_file, viewGroup, false);

        } else {
            cellView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.grid_cell_msg, viewGroup, false);
        }
        ViewHolder viewHolder = new ViewHolder(cellView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder( final MeetExtRecyclerViewAdapter.ViewHolder viewHolder, final int position) {

        if (getItemViewType(position) == 1) {

            // These switches act on the shared Picasso singleton, so they apply to every Picasso
            // load in the app, not just to this adapter.
            Picasso.get().setIndicatorsEnabled(false);
            Picasso.get().setLoggingEnabled(false);

            String url = getItem(position).getFileUrl();
            String fileName = getItem(position).getFilePath();

            // The intrinsic size of no_image is the target box. With centerInside and
            // onlyScaleDown, an 800x400 picture in a 200x200 box becomes 200x100, and a 100x50
            // picture stays as it is.
            Drawable dr = (mContext.getResources().getDrawable( R.drawable.no_image));
            int h = dr.getIntrinsicHeight();
            int w = dr.getIntrinsicWidth();

            File localFile = new File(fileName);

            // A file at the local path takes priority. Otherwise the same cell loads from the
            // remote URL, and no_image shows while it loads and if the load fails.
            if (localFile.exists()) {
                File file = new File(fileName);
                    Picasso.get()
                    .load(file)
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .resize(w,h)
                    .centerInside()
                    .onlyScaleDown()
                    .noFade()
                    .into(viewHolder.mImageView);

                // The listener keeps the position from bind time and passes the entry's internal
                // id under meet_ext_local_id. Casting mContext to FragmentActivity is what
                // requires the adapter's context to be one.
                viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putLong("meet_ext_local_id",getItem(position).getInternalMeetExtId());
                        ShowImageDialog myDialogFragment =   ShowImageDialog.newInstance(args);
                        myDialogFragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), "addMessageDialog");
                    }
                });
            } else {
                Picasso.get()
                        .load(url)
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .resize(w,h)
                        .centerInside()
                        .onlyScaleDown()
                        .noFade()
                        .into(viewHolder.mImageView);

                // Opens the same dialog as the local-file branch, so the dialog gets only the id,
                // not the URL used here.
                viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putLong("meet_ext_local_id",getItem(position).getInternalMeetExtId());
                        ShowImageDialog myDialogFragment =   ShowImageDialog.newInstance(args);
                        myDialogFragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), "addMessageDialog");
                    }
                });
            }
        }

        if (getItemViewType(position) == 2) {
            SpannableString mySpannableString = new SpannableString( getItem(position).getMsg() );
            // The underline covers the whole message, from index 0 to its length.
            mySpannableString.setSpan(new UnderlineSpan(), 0, mySpannableString.length(), 0);
            viewHolder.mTextView.setText( mySpannableString );
            viewHolder.mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read at tap time for the captured position. If no installed app
                    // handles ACTION_VIEW for it, startActivity throws ActivityNotFoundException.
                    String url = getItem(position).getFileUrl();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    mContext.startActivity(i);
                }
            });
        } else {
            // Every type except 2 reaches this branch, image cells included. Newlines become <br/>
            // before parsing because HTML ignores raw line breaks, so "a\nb" shows on two lines.
            Spanned text = Html.fromHtml( getItem(position).getMsg().replaceAll("\n", "<br/>") );
            viewHolder.mTextView.setText( text );
        }

        // The date is formatted for every cell type with the pattern day.month.two-digit-year
        // hours:minutes.
        viewHolder.mMeetExtTextView.setText(SystemUtils.dateLongToString(getItem(position).getDateCheck(), "dd.MM.yy HH:mm"));
    }

    @Override
    public int getItemCount() {
        return mCellsCount;
    }

    public ManagerMeetExt getItem (int position) {
        return mManagerMeetExtArrayList.get(position);
    }

    /**
     * The entry's type is cast to int because RecyclerView view types are ints. onCreateViewHolder
     * and onBindViewHolder both branch on this value.
     */
    public int getItemViewType(int position) {
        return (int) mManagerMeetExtArrayList.get(position).getType();
    }
}
