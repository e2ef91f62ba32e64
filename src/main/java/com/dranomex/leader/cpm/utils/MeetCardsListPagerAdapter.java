/*
 * Supplies a two-tab pager of card list fragments: page 0 shows list type 0 and any other position
 * shows type 1. Each fragment is created on first request and reused from a field on later getItem
 * calls. Titles come from string resources, with position 0 using the interesting caption and the
 * rest the archived one.
 */
package com.dranomex.leader.cpm.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.fragments.MeetCardsListFragment;

public class MeetCardsListPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * getCount returns this, so the pager requests only positions 0 and 1.
     */
    private final static int TABS_COUNT = 2;
    private Context mContext = null;
    private Bundle mBundle = null;

    /**
     * Cached so that repeated getItem calls for a position return the same fragment instead of
     * building a new one.
     */
    private MeetCardsListFragment mInterestingFragment = null;
    private MeetCardsListFragment mArchivedFragment = null;

    public MeetCardsListPagerAdapter(Context mContext, FragmentManager fm, Bundle args) {
        super(fm);
        this.mContext = mContext;
        this.mBundle = args;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);

    }

    @Override
    public Fragment getItem(int position) {
        Fragment result = null;
        // Any position other than 0 falls to default and gets the archived list, created with type
        // 1.
        switch (position) {
            case 0:
                if(mInterestingFragment == null)
                    mInterestingFragment = MeetCardsListFragment.newInstance(0, false);
                mInterestingFragment.getTag();
                mInterestingFragment.getId();
                result = mInterestingFragment;
                break;
            default:
                if(mArchivedFragment == null)
                    mArchivedFragment = MeetCardsListFragment.newInstance(1, false);
                mArchivedFragment.getTag();
                mArchivedFragment.getId();
                result = mArchivedFragment;
                break;
        }

        return result;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 maps to the interesting caption and every other position to the archived one.
        return this.mContext.getString((position == 0)
                ? R.string.tab_caption_produst_cards_interesting
                : R.string.tab_caption_produst_cards_archived);
    }

    @Override
    public int getCount() {
        return TABS_COUNT;
    }
}
