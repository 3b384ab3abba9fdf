/*
 * Builds the statistics screen. The mood and droch rows are added directly into two layout
 * containers on every creation, and the tag and naryad lists come from two fragments that are
 * added only once. The action bar's up button acts as a back press.
 */
package com.kg.app.dmbdiary.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.kg.app.dmbdiary.R;
import com.kg.app.dmbdiary.stats.NaryadsFragment;
import com.kg.app.dmbdiary.stats.StatViewUtils;
import com.kg.app.dmbdiary.stats.TagsFragment;

public class StatsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);
        // The last argument picks the row kind: true fills the mood rows and false fills the droch
        // rows.
        StatViewUtils.addMoodOrDrochView((ViewGroup) findViewById(R.id.l_mood_rows), this, true);
        StatViewUtils.addMoodOrDrochView((ViewGroup) findViewById(R.id.l_droch_rows), this, false);
        // Restored fragments come back by themselves after a recreation
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.l_tags_fragment, new TagsFragment())
                    .add(R.id.l_naryads_fragment, new NaryadsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, so no other handler sees a menu selection.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
}
