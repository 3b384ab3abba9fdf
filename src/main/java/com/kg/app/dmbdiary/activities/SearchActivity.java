/*
 * Lists diary records and filters them by a search query typed into the search bar. On start it
 * shows every record newest first, and runs a search at once if the launching intent carries
 * search text. Confirming a query rebuilds the shared records list from the records that match.
 * Closing the search bar calls reset() to restore the full list. Each change to records is
 * followed by notifyDataSetChanged() so the ListView redraws.
 */
package com.kg.app.dmbdiary.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kg.app.dmbdiary.Diary;
import com.kg.app.dmbdiary.R;
import com.kg.app.dmbdiary.Record;
import com.kg.app.dmbdiary.utils.Utils;
import com.kg.app.dmbdiary.utils.ViewUtils;
import com.mancj.materialsearchbar.MaterialSearchBar;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity implements MaterialSearchBar.OnSearchActionListener {

    private ListView lv;
    /**
     * Backing list owned by the adapter; cleared and refilled in place, so the adapter must be
     * notified after every change.
     */
    private ArrayList<Record> records;
    private ArrayAdapter<Record> adapter;
    /**
     * Intent extra key for a query to run as soon as the screen opens.
     */
    public static String INTENT_SEARCH_TEXT = "INTENT_SEARCH_TEXT";
    private TextView tvResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        records = new ArrayList<>();
        lv = (ListView) findViewById(R.id.lv);
        adapter = new ArrayAdapter<Record>(this, R.layout.layout_record_small, records) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Row views come from ViewUtils; the callback refreshes the list whenever
                // createRecordView invokes it.
                return ViewUtils.createRecordView(convertView, records.get(position), new Utils.SimpleListener() {
                    @Override
                    public void done() {
                        adapter.notifyDataSetChanged();
                    }
                }, SearchActivity.this);
            }
        };
        lv.setAdapter(adapter);
        tvResults = (TextView) findViewById(R.id.tv_results);

        searchBar = (MaterialSearchBar) findViewById(R.id.searchBar);
        searchBar.setOnSearchActionListener(this);
        // The full list is loaded before any intent query, so a query then replaces it with its
        // matches.
        reset();
        String searchText = getIntent().getStringExtra(INTENT_SEARCH_TEXT);
        if (searchText != null) {
            searchBar.setText(searchText);
            searchBar.enableSearch();
            search(searchText);
        }
    }

    private MaterialSearchBar searchBar;

    /**
     * Refills records with every diary record in reverse order. Because last equals the size, the
     * loop bound is -1; with 3 records it copies indices 2, 1, 0, putting the newest first.
     */
    private void reset() {
        int last = Diary.records.size();
        records.clear();
        if (Diary.records.isEmpty()) {
            tvResults.setText("Записи отсутствуют");
            adapter.notifyDataSetChanged();
        } else {
            tvResults.setText(last + " " + Utils.word(last, "запись", "записи", "записей"));
            for (int i = Diary.records.size() - 1; (i > Diary.records.size() - last - 1); i--)
                records.add(Diary.records.get(i));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSearchStateChanged(boolean enabled) {
        // Closing the search bar drops the filtered results and brings back the full list.
        if (!enabled)
            reset();
    }

    @Override
    public void onSearchConfirmed(CharSequence text) {
        search(text.toString());
    }

    @Override
    public void onButtonClicked(int buttonCode) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Always reports the item as handled; only Home has an action.
        return true;
    }

    /**
     * Queries shorter than 2 characters only show a toast and leave the list unchanged. Otherwise
     * a record matches if its tags, text or naryads contain the query, and matches keep the
     * diary's own order (oldest first, unlike reset()). The label uses Utils.word for the count's
     * grammatical form, with a separate message for zero matches.
     */
    private void search(String text) {
        if (text.length() < 2) {
            Utils.toast("Слишком короткий запрос", TastyToast.WARNING);
        } else {
            records.clear();
            for (Record r : Diary.records)
                if (Utils.contains(r.tags, text) || Utils.contains(r.text, text) || Utils.contains(r.naryads, text))
                    records.add(r);
            adapter.notifyDataSetChanged();
            tvResults.setVisibility(View.VISIBLE);
            tvResults.setText(records.size() == 0 ? "Записи не найдены" : Utils.word(records.size(), "Найдена", "Найдены", "Найдено") + " " + records.size() + " " + Utils.word(records.size(), "запись", "записи", "записей"));
        }
    }

    private boolean equals(String s1, String s2) {
        return s1 != null && s2 != null && (s1.toUpperCase().equals(s2.toUpperCase()));
    }
}
