// Stand-in for the MaterialSearchBar library (not served by any registry): a search field with a close button.
package com.mancj.materialsearchbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialSearchBar extends LinearLayout {
    public interface OnSearchActionListener {
        void onSearchStateChanged(boolean enabled);

        void onSearchConfirmed(CharSequence text);

        /**
         * Never called by this stub, which has no navigation or speech button; the library reports
         * those buttons through it.
         */
        void onButtonClicked(int buttonCode);
    }

    private final EditText edit;
    private OnSearchActionListener listener;
    private boolean enabled;

    public MaterialSearchBar(Context context) {
        this(context, null);
    }

    /**
     * The hint is fixed and there are no suggestions, while the library sets its hint from XML
     * attributes and can show suggestions.
     */
    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        edit = new EditText(context);
        edit.setHint("Поиск");
        edit.setSingleLine();
        edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(context);
        close.setText("✕");
        close.setTextSize(20);
        close.setPadding(24, 12, 24, 12);
        addView(close);

        edit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    enableSearch();
            }
        });
        edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                enableSearch();
            }
        });
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent e) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || e != null && e.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (e == null || e.getAction() == KeyEvent.ACTION_DOWN)
                        listener.onSearchConfirmed(edit.getText());
                    return true;
                }
                return false;
            }
        });
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edit.setText("");
                disableSearch();
            }
        });
    }

    public void setOnSearchActionListener(OnSearchActionListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        edit.setText(text);
    }

    public void enableSearch() {
        if (!enabled) {
            enabled = true;
            edit.requestFocus();
            listener.onSearchStateChanged(true);
        }
    }

    public void disableSearch() {
        if (enabled) {
            enabled = false;
            listener.onSearchStateChanged(false);
        }
    }
}
