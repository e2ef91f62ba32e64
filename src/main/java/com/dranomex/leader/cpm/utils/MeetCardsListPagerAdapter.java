package com.dranomex.leader.cpm.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.fragments.MeetCardsListFragment;

/**
 * Two tabs: page 0 holds the interesting cards list, every other position the archived list.
 */
public class MeetCardsListPagerAdapter extends FragmentStatePagerAdapter {
    private final static int TABS_COUNT = 2;
    private Context mContext = null;
    private Bundle mBundle = null;

    /**
     * Each fragment is created once and reused, so repeated getItem calls return the same instance
     * rather than a fresh one.
     */
    private MeetCardsListFragment mFragment1 = null;
    private MeetCardsListFragment mFragment2 = null;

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
        switch (position) {
            case 0:
                if(mFragment1 == null)
                    mFragment1 = MeetCardsListFragment.newInstance(0, false);
                mFragment1.getTag();
                mFragment1.getId();
                result = mFragment1;
                break;
            // Any position other than 0 maps to the second fragment, built with index 1.
            default:
                if(mFragment2 == null)
                    mFragment2 = MeetCardsListFragment.newInstance(1, false);
                mFragment2.getTag();
                mFragment2.getId();
                result = mFragment2;
                break;
        }

        return result;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same rule as getItem: position 0 versus everything else.
        String tabTitle = this.mContext.getString((position == 0)
                ? R.string.tab_caption_produst_cards_interesting
                : R.string.tab_caption_produst_cards_archived);

        return tabTitle;
    }

    @Override
    public int getCount() {
        return TABS_COUNT;
    }
}
