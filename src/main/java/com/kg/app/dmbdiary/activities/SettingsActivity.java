/*
 * Edits the diary's settings: service start and end dates, an optional password, the
 * skip-empty-days and fleet flags, and initial naryad counts. onCreate copies the current Diary
 * values into local fields, or defaults when they are null, and wires dialogs that change only
 * those copies. The save menu item checks them with getError() and writes them back to the Diary
 * statics only when valid, then calls Diary.save. When opened for initial configuration, the
 * advanced section is hidden, changing the start date moves the end date with it, and saving opens
 * MainActivity.
 */
package com.kg.app.dmbdiary.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kg.app.dmbdiary.App;
import com.kg.app.dmbdiary.Diary;
import com.kg.app.dmbdiary.NaryadCount;
import com.kg.app.dmbdiary.R;
import com.kg.app.dmbdiary.utils.Utils;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SettingsActivity extends AppCompatActivity {

    FancyButton bDateStart, bDateEnd, bNaryadsInit;
    View bImport, bExport;
    CheckBox cbNoPass, cbSkipEmpty, cbFleet;
    EditText etPassword;
    LocalDate dateStart, dateEnd;
    /**
     * True when launched with INTENT_INITIAL_CONFIGURATION; it changes date handling, layout and
     * what happens after saving.
     */
    boolean isInitialConfiguration;
    /**
     * Edited in place by the naryad dialog; becomes Diary.naryadsInitCount only on save.
     */
    ArrayList<NaryadCount> naryadsInitCountList;
    /**
     * Local copy of the password; replaced by the field's text when a date is picked, so
     * updateViews keeps what was typed, and when Save is pressed.
     */
    String password;
    public static String INTENT_INITIAL_CONFIGURATION = "INTENT_INITIAL_CONFIGURATION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        isInitialConfiguration = getIntent().getBooleanExtra(INTENT_INITIAL_CONFIGURATION, false);
        dateStart = LocalDate.now();
        if (Diary.dateStart != null)
            dateStart = Diary.dateStart;
        // With no stored end date, the default is one year after the start.
        dateEnd = dateStart.plusYears(1);
        if (Diary.dateEnd != null)
            dateEnd = Diary.dateEnd;
        password = "";
        if (Diary.password != null)
            password = Diary.password;
        naryadsInitCountList = NaryadCount.getCurrentList();

        bDateStart = (FancyButton) findViewById(R.id.b_date_start);
        bDateEnd = (FancyButton) findViewById(R.id.b_date_end);

        etPassword = (EditText) findViewById(R.id.et_name);
        cbNoPass = (CheckBox) findViewById(R.id.cb_no_pass);
        cbSkipEmpty = (CheckBox) findViewById(R.id.cb_skip_empty);
        cbFleet = (CheckBox) findViewById(R.id.cb_fleet);

        bImport = findViewById(R.id.b_import);
        bExport = findViewById(R.id.b_export);
        bNaryadsInit = (FancyButton) findViewById(R.id.b_naryads_init);

        cbFleet.setChecked(Diary.isFleet);
        cbSkipEmpty.setChecked(Diary.skipEmptyDays);
        // An empty stored password means no password: the box starts checked and the field starts
        // hidden.
        cbNoPass.setChecked(password.isEmpty());
        if (cbNoPass.isChecked())
            etPassword.setText("");
        etPassword.setVisibility(cbNoPass.isChecked() ? View.GONE : View.VISIBLE);
        cbNoPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box clears any typed password, so a later save stores an empty one.
                if (cbNoPass.isChecked())
                    etPassword.setText("");
                etPassword.setVisibility(cbNoPass.isChecked() ? View.GONE : View.VISIBLE);
            }
        });

        bDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dpd = new DatePickerDialog(SettingsActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePickerDialog months are 0-based and LocalDate months 1-based:
                        // picking March gives monthOfYear 2, stored as month 3. The constructor
                        // arguments below subtract 1 for the same reason.
                        dateStart = new LocalDate(year, monthOfYear + 1, dayOfMonth);
                        // During initial configuration the end date follows the start, always one
                        // year later. Afterwards it is left as it is.
                        if (isInitialConfiguration)
                            dateEnd = dateStart.plusYears(1);
                        password = etPassword.getText().toString();
                        updateViews();
                    }
                }, dateStart.getYear(), dateStart.getMonthOfYear() - 1, dateStart.getDayOfMonth());
                dpd.show();
            }
        });

        bDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dpd = new DatePickerDialog(SettingsActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        dateEnd = new LocalDate(year, monthOfYear + 1, dayOfMonth);
                        password = etPassword.getText().toString();
                        updateViews();
                    }
                }, dateEnd.getYear(), dateEnd.getMonthOfYear() - 1, dateEnd.getDayOfMonth());
                dpd.show();
            }
        });

        bImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Diary.importRecords(SettingsActivity.this, null);
            }
        });
        bExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Diary.exportRecords(SettingsActivity.this);
            }
        });
        bNaryadsInit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a new layout on every click, with one row per NaryadCount holding its
                // name, count and minus and plus buttons.
                LinearLayout ll = new LinearLayout(SettingsActivity.this);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                for (NaryadCount nc : naryadsInitCountList) {
                    final View v = LayoutInflater.from(App.context).inflate(R.layout.li_naryad_count, null);
                    ll.addView(v);
                    ((TextView) v.findViewById(R.id.tv_naryad)).setText(nc.naryad);
                    ((TextView) v.findViewById(R.id.tv_count)).setText("" + nc.count);
                    v.findViewById(R.id.b_minus).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The count never goes below zero; minus at 0 does nothing.
                            if (nc.count > 0) {
                                // The NaryadCount object changes at once, so edits survive closing
                                // and reopening the dialog, and the dialog has no way to cancel
                                // them.
                                nc.count--;
                                ((TextView) v.findViewById(R.id.tv_count)).setText("" + nc.count);
                            }
                        }
                    });
                    v.findViewById(R.id.b_plus).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            nc.count++;
                            ((TextView) v.findViewById(R.id.tv_count)).setText("" + nc.count);
                        }
                    });
                }
                new MaterialDialog.Builder(SettingsActivity.this)
                        .title("Количество нарядов")
                        .customView(ll, true)
                        .positiveText("ОК")
                        .show();
            }
        });

        if (isInitialConfiguration)
            findViewById(R.id.l_advanced).setVisibility(View.GONE);
        updateViews();

    }

    /**
     * Writes the local fields into the date buttons and the password field; each value is checked
     * for null before it is shown.
     */
    private void updateViews() {
        if (dateStart != null)
            bDateStart.setText(getDateString(dateStart));
        if (dateEnd != null)
            bDateEnd.setText(getDateString(dateEnd));
        if (password != null)
            etPassword.setText(password);
    }

    /**
     * Formats as day.month.four-digit year, for example 05.03 followed by the year; a new
     * formatter is made on each call.
     */
    private String getDateString(LocalDate ld) {
        DateTimeFormatter dtf = DateTimeFormat.forPattern("dd.MM.yyyy");
        return dtf.print(ld);
    }

    /**
     * Returns the first failing rule's message, or null when everything passes. Password rules
     * apply only when the no-password box is unchecked: "abc" fails the 4-character minimum and
     * "ab cd" fails the no-spaces rule. Then the start must be strictly before the end, so equal
     * dates fail. The full years between the dates may not exceed 50: exactly 50 passes, 51 fails.
     */
    private String getError(String password, LocalDate start, LocalDate end) {
        if (!cbNoPass.isChecked()) {
            if (password.length() == 0) {
                return "Введите пароль";
            } else if (password.length() < 4) {
                return "Пароль должен состоять, как минимум, из 4 символов";
            } else if (password.contains(" ")) {
                return "Пароль не должен содержать пробелы";
            }
        }
        if (start.isEqual(end) || start.isAfter(end))
            return "Призыв не должен быть позже дембеля";
        if (Years.yearsBetween(start, end).getYears() > 50)
            return "Срок службы не должен превышать 50 лет";
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.mi_save:
                // The password is read from the field again here, so getError checks what is on
                // screen now.
                password = etPassword.getText().toString();
                String error = getError(password, dateStart, dateEnd);

                if (error != null) {
                    Utils.toast(error, TastyToast.WARNING);
                } else {
                    // Diary's statics change only after validation passes, so a rejected save
                    // leaves the stored settings untouched.
                    Diary.dateStart = dateStart;
                    Diary.dateEnd = dateEnd;
                    Diary.password = password;
                    Diary.skipEmptyDays = cbSkipEmpty.isChecked();
                    Diary.isFleet = cbFleet.isChecked();
                    Diary.naryadsInitCount = NaryadCount.listToMap(naryadsInitCountList);
                    Diary.save("Дневник настроен", false, true, false);

                    setResult(RESULT_OK);
                    // finish() only schedules teardown, so the startActivity below still runs and
                    // MainActivity replaces the setup screen.
                    finish();
                    if (isInitialConfiguration)
                        startActivity(new Intent(this, MainActivity.class));
                }
                break;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the first touch of a gesture is checked, and the event is always passed on to
        // super, so views still get the touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                // The visible rect is in screen coordinates, matching the raw touch coordinates it
                // is compared with.
                v.getGlobalVisibleRect(outRect);
                // a touch outside the focused field hides the keyboard
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

}
