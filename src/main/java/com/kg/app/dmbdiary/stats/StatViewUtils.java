/*
 * Turns the StatUtils figures into Android views: inflated rows and grid items, a pie chart of
 * naryad totals and a column chart of tag totals. The add methods append one row per month or per
 * tag/naryad to a caller's container. Tapping a row opens a MaterialDialog with a FlowLayout grid
 * of per-day or per-month items, and tapping those opens a RecordDialog or shows a toast. Colors
 * come from the charts array by list index, so a tag's row and its slice or column share a color.
 * Rows and grid items are inflated from App.context, while dialog content uses the activity's
 * inflater.
 */
package com.kg.app.dmbdiary.stats;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kg.app.dmbdiary.App;
import com.kg.app.dmbdiary.Diary;
import com.kg.app.dmbdiary.R;
import com.kg.app.dmbdiary.Record;
import com.kg.app.dmbdiary.recorddialog.RecordDialog;
import com.kg.app.dmbdiary.utils.MoodUtils;
import com.kg.app.dmbdiary.utils.Utils;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

import org.apmem.tools.layouts.FlowLayout;

public class StatViewUtils {

  // Row with month, year, value and icon
  public static View createRowMonthView(String month, String year, String val,
      Integer color, Integer imgRes, final Utils.SimpleListener onClickListener) {

    // Inflated with no parent, so the row gets layout params only when it is added to a container;
    // color and imgRes are unboxed, so null for either throws.
    View view = LayoutInflater.from(App.context)
        .inflate(R.layout.layout_stat_row_month, null, false);

    view.findViewById(R.id.v_indicator)
        .setBackgroundColor(color);

    ((TextView) view.findViewById(R.id.tv_month)).setText(month);

    ((TextView) view.findViewById(R.id.tv_year)).setText(year);

    ((TextView) view.findViewById(R.id.tv_val)).setText(val);

    ((ImageView) view.findViewById(R.id.iv_icon)).setImageResource(imgRes);

    if (onClickListener != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          onClickListener.done();
        }
      });
    }

    return view;
  }

  // Row with header and value
  public static View createRowValueView(final String head, Integer color,
      String val, final Utils.SimpleListener onClickListener) {

    final View view = LayoutInflater.from(App.context)
        .inflate(R.layout.layout_stat_row_value, null, false);

    ((TextView) view.findViewById(R.id.tv_head)).setText(head);

    ((TextView) view.findViewById(R.id.tv_val)).setText(val);

    // color is unboxed for setBackgroundColor, so it must not be null.
    view.findViewById(R.id.v_indicator)
        .setBackgroundColor(color);

    if (onClickListener != null) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          onClickListener.done();
        }
      });
    }

    return view;
  }

  // Grid item with header and icon
  public static View createGiIconView(String head, Integer color, Integer imgRes,
      final Utils.SimpleListener onClickListener) {

    // head is upper-cased, so it must not be null.
    View view = LayoutInflater.from(App.context)
        .inflate(R.layout.layout_stat_gi_icon, null, false);

    ((TextView) view.findViewById(R.id.tv_head)).setText(head.toUpperCase());

    ImageView iv = ((ImageView) view.findViewById(R.id.iv_icon));

    iv.setImageResource(imgRes);


    // mutate() gives this view its own drawable state, so the MULTIPLY tint does not spread to
    // other views that share the same background drawable.
    view.findViewById(R.id.v_indicator)
        .getBackground()
        .mutate()
        .setColorFilter(color, PorterDuff.Mode.MULTIPLY);

    if (onClickListener != null) {
      // The click handler goes on the inner view with id root, not on the inflated view itself.
      view.findViewById(R.id.root)
          .setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              onClickListener.done();
            }
          });
    }

    return view;
  }

  // Grid item with header and value
  public static View createGiValueView(String head, String val,
      final Utils.SimpleListener onClickListener) {

    View view = LayoutInflater.from(App.context)
        .inflate(R.layout.layout_stat_gi_value, null, false);

    ((TextView) view.findViewById(R.id.tv_head)).setText(head.toUpperCase());

    ((TextView) view.findViewById(R.id.tv_val)).setText(val);

    if (onClickListener != null) {
      view.findViewById(R.id.root)
          .setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              onClickListener.done();
            }
          });
    }

    return view;
  }


  /**
   * Adds one row per month from StatUtils.getMonths, showing either the average mood or the
   * average droch. The records list captured for each month is reused when that row is tapped.
   */
  public static void addMoodOrDrochView(ViewGroup root, final Activity activity,
      final boolean isMood) {

    for (final StatUtils.Month month : StatUtils.getMonths()) {

      final List<Record> records = StatUtils.getRecordsForMonth(month);

      // Any average not above 0 is shown as missing: the row gets '?', the color at index 5 and,
      // for mood, the drawable at index 2. Droch rows always use the droch icon.
      float val = isMood ? StatUtils.getAvgMood(records) : StatUtils.getAvgDroch(records);

      root.addView(createRowMonthView(month.getName(), "" + month.year,
          (val > 0) ? Utils.formatFloat(val) : "?",
          (val > 0) ? MoodUtils.getColors()[MoodUtils.getMoodInd(val)]
              : MoodUtils.getColors()[5],
          isMood ? ((val > 0) ? MoodUtils.getDrawablesRes()[MoodUtils.getMoodInd(
              val)] : MoodUtils.getDrawablesRes()[2]) : R.drawable.droch,
          new Utils.SimpleListener() {
            @Override public void done() {

              View view = activity.getLayoutInflater()
                  .inflate(R.layout.layout_stat_grid, null, false);

              FlowLayout fl = (FlowLayout) view.findViewById(R.id.fl_grid);

              fl.removeAllViews();

              for (final Record record : records) {

                // Only days with a positive value become grid items. Droch is colored on the mood
                // scale inverted around 5, so a droch of 1 takes the color getMoodInd gives for 4.
                if (isMood ? (record.mood > 0) : (record.droch > 0)) {
                  fl.addView(createGiIconView(Utils.getShortDateString(record.getDate()),
                      (isMood ? MoodUtils.getColors()[MoodUtils.getMoodInd(record.mood)]
                          : MoodUtils.getColors()[MoodUtils.getMoodInd((5 - record.droch))]),
                      (isMood ? MoodUtils.getDrawablesRes()[MoodUtils.getMoodInd(record.mood)]
                          : R.drawable.droch), new Utils.SimpleListener() {
                        @Override public void done() {
                          // Tapping a day opens the record dialog for that date.
                          new RecordDialog().show(activity, record.getDate(), null);
                        }
                      }));
                }
              }

              // If no day qualified, a toast is shown instead of the dialog, so an empty grid
              // never appears.
              if (fl.getChildCount() == 0) {
                Utils.toast("Нет информации о днях", TastyToast.INFO);
              } else {
                new MaterialDialog.Builder(activity).title(
                    (isMood ? "Настрой" : "Дроч") + " в " + month.getNameIn())
                    .customView(view, true)
                    .positiveText("ОК")
                    .show();
              }
            }
          }));
    }
  }



  /**
   * For naryads the row total includes the initial count, but the per-month grid shown on tap does
   * not, so the months can sum to less than the row. Example: an initial count of 2 and three
   * marked records show 5 in the row and month cells summing to 3.
   */
  public static void addTagOrNaryadView(ViewGroup root, final Activity activity, final boolean isTag) {

    // isTag picks both the list and the counting method; the loop index i also picks the row
    // color.
    ArrayList<String> tags = (isTag) ? Diary.tags : Diary.naryads;

    for (int i = 0; i < tags.size(); i++) {
      final String tag = tags.get(i);

      final List<Record> records = Diary.records;
      final int overall = isTag ? StatUtils.getTagCount(records, tag) :  StatUtils.getNaryadCount(records, tag, true);

      root.addView(createRowValueView(tag, getColorForIndex(i), "" + overall,
          new Utils.SimpleListener() {

            @Override public void done() {

              View view = activity.getLayoutInflater()
                  .inflate(R.layout.layout_stat_grid, null, false);

              FlowLayout fl = (FlowLayout) view.findViewById(R.id.fl_grid);

              fl.removeAllViews();

              // Months and their records are recomputed on each tap, so the grid reflects
              // Diary.records at that moment.
              for (final StatUtils.Month month : StatUtils.getMonths()) {

                final List<Record> records = StatUtils.getRecordsForMonth(month);

                final int tagCount = isTag ? StatUtils.getTagCount(records, tag) : StatUtils.getNaryadCount(records, tag, false);

                fl.addView(createGiValueView(
                    month.getShortName(),
                    "" + tagCount, new Utils.SimpleListener() {
                      @Override public void done() {
                        // Utils.word gets the count and three word forms to make the message agree
                        // with the number.
                        Utils.toast((isTag ? "Тег" : "Наряд") + " '" + tag + "' отмечен " + tagCount + " " + Utils.word(tagCount, "раз", "раза",
                            "раз") + " за " + month.getName(), TastyToast.DEFAULT);
                      }
                    }));
              }

              new MaterialDialog.Builder(activity).title(tag)
                  .customView(view, true)
                  .positiveText("ОК")
                  .show();
            }
          }));
    }
  }

  /**
   * Cycles through the charts color array: with 6 colors, index 7 maps to 1. The array must not be
   * empty, or the modulo divides by zero.
   */
  private static int getColorForIndex(int i) {

    int[] array = App.context.getResources()
        .getIntArray(R.array.charts);

    return array[i % array.length];
  }

  /**
   * Naryads whose total, initial count included, is zero get no slice, so slice positions need not
   * match list indices; colors still follow the list index.
   */
  public static void addNaryadPieView(ViewGroup root, Activity activity) {
    final List<Record> records = Diary.records;

    List<SliceValue> values = new ArrayList<>();

    int overall = 0;
    for (int i = 0; i < Diary.naryads.size(); i++) {
      final String tag = Diary.naryads.get(i);

      final int val = StatUtils.getNaryadCount(records, tag, true);

      if (val == 0) {
        continue;
      }

      overall += val;

      SliceValue sliceValue = new SliceValue(val, getColorForIndex(i), 5);

      sliceValue.setLabel(tag);

      values.add(sliceValue);
    }

    final PieChartData data = new PieChartData(values);
    // The center circle shows the grand total until a slice is selected.
    data.setHasCenterCircle(true);
    data.setCenterText2("Всего");

    data.setCenterText1("" + overall);
    data.setHasLabels(true);
    data.setHasLabelsOnlyForSelected(false);
    data.setHasLabelsOutside(false);
    data.setCenterText2Color(App.context.getResources().getColor(R.color.c_secondary_light));


    PieChartView chart = new PieChartView(activity);
    chart.setValueSelectionEnabled(true);
    // The anonymous listener can only capture an effectively final copy of the running total.
    final int finalOverall = overall;
    chart.setOnValueTouchListener(new PieChartOnValueSelectListener() {
      @Override public void onValueSelected(int ind, SliceValue value) {

        // Selection changes the shared data object in place, putting the slice label and its value
        // truncated to int in the center; deselection puts back "total" and the grand total.
        data.setCenterText2( new String(value.getLabel()));
        data.setCenterText1(((int) value.getValue()) + "");

      }

      @Override public void onValueDeselected() {

        data.setCenterText2( "Всего");
        data.setCenterText1(finalOverall + "");

      }
    });
    chart.setPieChartData(data);

    // Gives the chart 300dp of height and 22dp top and bottom margins, converted to pixels for the
    // screen density; LinearLayout params match the LinearLayout containers the fragments pass in.
    int heightInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
        App.context.getResources()
            .getDisplayMetrics());

    int marginInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22,
        App.context.getResources()
            .getDisplayMetrics());

    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightInPx);

    params.setMargins(0, marginInPx, 0, marginInPx);

    chart.setLayoutParams(params);

    root.addView(chart);
  }


  /**
   * Builds one single-value column per tag that has a non-zero record count; skipped tags mean
   * column positions are not aligned to tag indices.
   */
  public static void addTagColumnView(ViewGroup root, Activity activity) {

    final List<Record> records = Diary.records;

    List<Column> columns = new ArrayList<>();

    for (int i = 0; i < Diary.tags.size(); i++) {
      final String tag = Diary.tags.get(i);

      final int val = StatUtils.getTagCount(records, tag);

      if (val == 0) {
        continue;
      }

      List<SubcolumnValue> scvs = new ArrayList<>();
      SubcolumnValue scv = new SubcolumnValue(val, getColorForIndex(i));
      scv.setLabel(tag);
      scvs.add(scv);
      Column column = new Column(scvs);
      column.setHasLabels(true);
      columns.add(column);
    }

    final ColumnChartData data = new ColumnChartData(columns);

    ColumnChartView chart = new ColumnChartView(activity);

    chart.setOnValueTouchListener(new ColumnChartOnValueSelectListener() {
      @Override
      public void onValueSelected(int columnsIndex, int subcolumnIndex, SubcolumnValue subcolumnValue) {

        // Touching a column shows its tag and truncated count in a toast; deselection does
        // nothing.
        Utils.toast(new String(subcolumnValue.getLabel()) + ": " + ((int) subcolumnValue.getValue()), TastyToast.DEFAULT);

      }

      @Override
      public void onValueDeselected() {

      }
    });

    chart.setValueSelectionEnabled(true);

    chart.setColumnChartData(data);

    // Zoom is turned off, and touches are used for column selection.
    chart.setZoomEnabled(false);

    int heightInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
        App.context.getResources()
            .getDisplayMetrics());

    int marginInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22,
        App.context.getResources()
            .getDisplayMetrics());

    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightInPx);

    params.setMargins(0, marginInPx, 0, marginInPx);

    chart.setLayoutParams(params);

    root.addView(chart);
  }
}
