/*
 * Shows a read-only FAQ screen as an expandable list in which each question title is a group and
 * its answer is the single child under it. In onCreate, all FAQ rows for the desired language are
 * read from the user's database into a list, and the database is closed before the adapter is
 * built. The anonymous adapter then serves only from that in-memory list. Titles and answers are
 * rendered as HTML in the desired language, and the toolbar's Up button closes the screen.
 */
package com.dranomex.leader.cpm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.providers.Faq;
import com.dranomex.leader.cpm.providers.FaqProvider;
import com.dranomex.leader.cpm.utils.AuxManager;

import java.util.ArrayList;

public class HelpActivity extends LocalizedActivity {

    ExpandableListView mExpandableListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so that the window and the inflated views
        // pick it up.
        setTheme(R.style.AppThemeNonDrawer);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        mExpandableListView = findViewById(R.id.faqExpandableListView);

        // mUserProfile is assigned in LocalizedActivity.onCreate, so this line must come after
        // super.onCreate. The database is opened per user GUID.
        DranomexDatabaseOpenHelper dbHelper = new DranomexDatabaseOpenHelper(this, mUserProfile.getUserGuid());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        final ArrayList<Faq> faqs = new FaqProvider(db, AuxManager.getInstance(this).getDesiredLanguage()).selectAll();
        // The helper can be closed here because selectAll has already copied every row into the
        // ArrayList, and the adapter reads only from that list.
        dbHelper.close();

        final String desiredLang = AuxManager.getInstance(this).getDesiredLanguage();

        BaseExpandableListAdapter adapter = new BaseExpandableListAdapter() {
            @Override
            public int getGroupCount() {
                return faqs.size();
            }

            @Override
            public int getChildrenCount(int i) {
                // Every FAQ group has exactly one child, which holds its answer text.
                return 1;
            }

            @Override
            public Object getGroup(int i) {
                return faqs.get(i);
            }

            @Override
            public Object getChild(int i, int i1) {
                // The child is the same Faq object as its group, since title and answer live on
                // one record.
                return faqs.get(i);
            }

            @Override
            public long getGroupId(int i) {
                // Every id is 0, and hasStableIds returns false, so the list does not track rows
                // by id.
                return 0;
            }

            @Override
            public long getChildId(int i, int i1) {
                return 0;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @SuppressWarnings("deprecation")
            @Override
            public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(android.R.layout.simple_expandable_list_item_2, null);
                }
                TextView textView = view.findViewById(android.R.id.text1);

                // The title goes through Html.fromHtml, so any markup stored in the FAQ text is
                // rendered instead of shown literally.
                textView.setText(Html.fromHtml(((Faq) getGroup(i)).getLocalizedTitle(desiredLang)));
                return view;
            }

            @SuppressWarnings("deprecation")
            @Override
            public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
                // The grey background and italic type are applied only when a child view is first
                // inflated. A recycled view already carries that styling.
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(android.R.layout.simple_expandable_list_item_2, null);
                    view.setBackgroundColor(Color.parseColor("#dedede"));
                    TextView textView = view.findViewById(android.R.id.text1);
                    textView.setTypeface(null, Typeface.ITALIC);
                }
                // The text is set on every call, because a recycled view may still hold another
                // row's answer.
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setText(Html.fromHtml(((Faq) getGroup(i)).getLocalizedFaq(desiredLang)));
                return view;
            }

            @Override
            public boolean isChildSelectable(int i, int i1) {
                // Answers cannot be selected, so tapping one does nothing. Tapping a group only
                // expands or collapses it.
                return false;
            }
        };
        mExpandableListView.setAdapter(adapter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar that was installed on the line before, so it is
        // not null here.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.drawer_item_help));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        // Returns true for every item, so no menu item falls through to the default handling.
        return true;
    }
}
