/*
 * Supplies a pager whose pages are built from the meeting bundle given to the constructor. getItem
 * creates a new fragment on every call and passes it that same bundle. getPageTitle maps positions
 * to caption resources.
 */
package com.dranomex.leader.cpm.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.dialogs.SurveyListDialogFragment;
import com.dranomex.leader.cpm.fragments.MeetExtFragment;

public class MeetViewPagerAdapter extends FragmentStatePagerAdapter {
    private Context mContext = null;
    private Bundle mBundle = null;

    /**
     * With one tab, the pager requests only position 0, so getItem returns the fragment from case
     * 0 and getPageTitle returns the product view caption.
     */
    private final static int TABS_COUNT = 1;

    public MeetViewPagerAdapter(Context _context, FragmentManager fragmentManager, Bundle _meetData) {
        super(fragmentManager);

        mContext = _context;
        mBundle = _meetData;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        Fragment fragment = null;

        // Position 0 gets MeetExtFragment and any other position gets the survey list fragment,
        // both built from the same bundle.
        switch (position) {
            case 0:
                fragment = MeetExtFragment.newInstance(mBundle);
                break;
            default:
                fragment = SurveyListDialogFragment.newInstance(mBundle);
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        String result = "";
        // Position 0 maps to product view, 1 to company details, and anything else to surveys.
        switch (position) {
            case 0:
                result = this.mContext.getString(R.string.tab_caption_product_view);
                break;
            case 1:
                result = this.mContext.getString(R.string.tab_caption_company_details);
                break;
            default:
                result = this.mContext.getString(R.string.tab_caption_surveys);
                break;
        }

        return result;
    }

    @Override
    public int getCount() {
        return TABS_COUNT;
    }
}
