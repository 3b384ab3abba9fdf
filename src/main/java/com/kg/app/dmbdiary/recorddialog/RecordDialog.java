/*
 * Shows a dialog that cannot be cancelled for one diary date. The dialog either displays the saved
 * record or lets the user write or edit it, and it lets the user step to nearby dates. show
 * inflates the layout, builds the add and view panels, and wires the buttons. Each navigation or
 * edit click calls setRecord and then update, which swaps the panels and calls updateTop. The
 * fields date and record hold the shown day and its entry, and every listener shares them, so
 * setRecord must run before update. Saving builds the record, dismisses the dialog, passes old and
 * new records to LevelUtils, saves the diary and then notifies the listener.
 */
package com.kg.app.dmbdiary.recorddialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kg.app.dmbdiary.App;
import com.kg.app.dmbdiary.Diary;
import com.kg.app.dmbdiary.R;
import com.kg.app.dmbdiary.Record;
import com.kg.app.dmbdiary.utils.AdUtils;
import com.kg.app.dmbdiary.utils.LevelUtils;
import com.kg.app.dmbdiary.utils.MoodUtils;
import com.kg.app.dmbdiary.utils.RecordUtils;
import com.kg.app.dmbdiary.utils.Utils;

import org.joda.time.LocalDate;

public class RecordDialog {

    /**
     * Inflated layout_record view. Every lookup by id in this class goes through it, so show must
     * set it before any update.
     */
    private View root;

    /**
     * Entry for date, or null when the day has no record yet; a null record makes update open the
     * edit panel.
     */
    private Record record;
    private AddRecordDialog dialogAdd;
    private ViewRecordDialog dialogView;
    private LocalDate date;

    private View bPrev, bNext;

    /**
     * Keeps date and record in step. The navigation listeners call this before update, so update
     * never sees a date paired with another day's record.
     */
    private void setRecord(LocalDate date) {
        this.date = date;
        record = RecordUtils.findRecord(date);
    }

    private void updateTop() {
        // The months array is indexed from zero, so month 3 reads element 2.
        String dateText = date.getDayOfMonth() + " " + App.context.getResources().getStringArray(R.array.months1)[date.getMonthOfYear() - 1];

        LocalDate today = LocalDate.now();
        // The three most recent days get a relative word instead of day and month.
        if (date.equals(today)) dateText = "Сегодня";
        else if (date.equals(today.minusDays(1))) dateText = "Вчера";
        else if (date.equals(today.minusDays(2))) dateText = "Позавчера";

        ((TextView) root.findViewById(R.id.tv_date)).setText(dateText);
        checkButtonsVisibility();

        // The top bar colour follows the saved mood, or the default mood colour when the day is
        // empty.
        root.findViewById(R.id.l_top).setBackgroundColor(
                record == null ? Record.getColor(MoodUtils.DEFAULT_VAL) : Record.getColor(record.mood));
    }

    /**
     * The read-only panel is used only when a record exists and forceEdit is false. Otherwise the
     * edit panel is filled from record, which is null for a new entry. The edit and save buttons
     * swap along with the panels.
     */
    private void update(Boolean forceEdit) {
        updateTop();

        if (record != null && !forceEdit) {
            root.findViewById(R.id.b_edit).setVisibility(View.VISIBLE);
            root.findViewById(R.id.b_save).setVisibility(View.GONE);
            dialogAdd.setVisible(false);
            dialogView.setVisible(true);
            dialogView.update(record);
        } else {
            root.findViewById(R.id.b_edit).setVisibility(View.GONE);
            root.findViewById(R.id.b_save).setVisibility(View.VISIBLE);
            dialogAdd.setVisible(true);
            dialogView.setVisible(false);
            dialogAdd.update(record);
        }
    }

    /**
     * Each arrow is made INVISIBLE rather than GONE when RecordUtils.checkDate rejects its
     * neighbour date, so the arrow keeps its space in the layout.
     */
    private void checkButtonsVisibility() {
        if (!RecordUtils.checkDate(getNextDate(), false)) bNext.setVisibility(View.INVISIBLE);
        else bNext.setVisibility(View.VISIBLE);

        if (!RecordUtils.checkDate(getPrevDate(), false)) bPrev.setVisibility(View.INVISIBLE);
        else bPrev.setVisibility(View.VISIBLE);
    }

    /**
     * Finds date in Diary.records and returns the date of the record after or before it in list
     * order; if several match, the last match wins. It returns null when date has no record or the
     * neighbour falls outside the list. For example, with three records and date at index 2,
     * isNext gives index 3 and the result is null.
     */
    private LocalDate getNeighbourRecordDate(LocalDate date, boolean isNext) {
        int ind = -1;
        for (int i = 0; i < Diary.records.size(); i++) {
            if (Diary.records.get(i).getDate().isEqual(date)) ind = isNext ? i + 1 : i - 1;
        }

        return ind < 0 || ind > Diary.records.size() - 1 ? null : Diary.records.get(ind).getDate();
    }

    /**
     * With skipEmptyDays set it jumps to the previous recorded day, otherwise to the calendar day
     * before.
     */
    private LocalDate getPrevDate() {
        return Diary.skipEmptyDays ? getNeighbourRecordDate(date, false) : date.minusDays(1);
    }

    private LocalDate getNextDate() {
        return Diary.skipEmptyDays ? getNeighbourRecordDate(date, true) : date.plusDays(1);
    }

    /**
     * listener is called only after a save. If checkDate rejects initDate, no dialog appears and
     * no listener is wired.
     */
    public void show(final Activity activity, LocalDate initDate, Utils.SimpleListener listener) {
        setRecord(initDate);

        root = activity.getLayoutInflater().inflate(R.layout.layout_record, null, false);

        bPrev = root.findViewById(R.id.b_prev);
        bNext = root.findViewById(R.id.b_next);

        // Recolours the top bar live while a mood is being picked, before anything is saved.
        dialogAdd = new AddRecordDialog(activity, root.findViewById(R.id.l_add), new MoodUtils.MoodListener() {
            @Override
            public void update(int mood, boolean changed) {
                root.findViewById(R.id.l_top).setBackgroundColor(Record.getColor(mood));
            }
        });
        dialogView = new ViewRecordDialog(root.findViewById(R.id.l_view), root, activity);

        if (RecordUtils.checkDate(date, true)) {
            update(false);
            checkButtonsVisibility();

            // cancelable(false) means the dialog closes only through the cancel or save buttons.
            final MaterialDialog md = new MaterialDialog.Builder(activity)
                    .cancelable(false)
                    .customView(root, false)
                    .build();

            bPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocalDate newDate = getPrevDate();
                    setRecord(newDate);
                    update(false);
                }
            });
            bNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocalDate newDate = getNextDate();
                    setRecord(newDate);
                    update(false);
                }
            });

            root.findViewById(R.id.b_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    md.dismiss();
                }
            });
            root.findViewById(R.id.b_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the same record in the edit panel without changing the date.
                    update(true);
                }
            });
            root.findViewById(R.id.b_save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A copy of the record as it was before editing, or null for a new entry, is
                    // passed to LevelUtils together with the edited result.
                    Record recordOld = null;
                    if (record != null) recordOld = new Record(record);

                    record = dialogAdd.getRecord(record, date);
                    md.dismiss();
                    LevelUtils.addedRecord(record, recordOld, activity);
                    // The diary is saved after the dismiss, and the listener runs only after this
                    // save call returns.
                    Diary.save(null, true, false, true);

                    if (listener != null) listener.done();
                    AdUtils.showInterIfShould(activity);
                }
            });

            md.show();
        }
    }
}
