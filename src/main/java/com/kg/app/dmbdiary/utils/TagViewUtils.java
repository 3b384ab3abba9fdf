/*
 * Builds and updates tag chips inflated from layout_tag inside a FlowLayout. Selection has no
 * separate flag: setTagSelected swaps the background and text color, and isTagSelected reads
 * selection back by comparing the text color with c_primary_dark. Any other code that recolors the
 * text therefore changes what counts as selected.
 */
package com.kg.app.dmbdiary.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.kg.app.dmbdiary.App;
import com.kg.app.dmbdiary.R;

import org.apmem.tools.layouts.FlowLayout;

public class TagViewUtils {
    public static View addTagView(FlowLayout flowLayout, int index, String titleString, int bg, boolean canClose) {
        // Inflated without a parent, so the FlowLayout applies its own layout params when the view
        // is added.
        View v = LayoutInflater.from(App.context).inflate(R.layout.layout_tag, null, false);
        TextView tvTitle = v.findViewById(R.id.tv_text);
        View vClose = v.findViewById(R.id.ic_close);
        setBackground(v, bg);
        if (!canClose) vClose.setVisibility(View.GONE);
        // The label is shown upper-cased, so getTagViewText returns the upper-cased form, not the
        // original string.
        tvTitle.setText(titleString.toUpperCase());
        // A negative index appends at the end, while 0 inserts before all existing tags.
        if (index >= 0) {
            flowLayout.addView(v, index);
        } else {
            flowLayout.addView(v);
        }
        return v;
    }

    public static boolean isTagSelected(View tag) {
        int currentColor = ((TextView) tag.findViewById(R.id.tv_text)).getCurrentTextColor();
        int selectColor = App.context.getResources().getColor(R.color.c_primary_dark);
        return currentColor == selectColor;
    }

    public static void setTagSelected(View tag, boolean selected) {
        int bg;
        int tc;
        if (selected) {
            bg = R.drawable.tag_bg;
            tc = R.color.c_primary_dark;
        } else {
            bg = R.drawable.tag_bg_empty;
            tc = R.color.tag;
        }
        setBackground(tag, bg);
        ((TextView) tag.findViewById(R.id.tv_text)).setTextColor(App.context.getResources().getColor(tc));
    }

    /**
     * Unlike addTagView, this sets the text as given, without upper-casing it.
     */
    public static void setTagViewText(View tag, String text) {
        TextView tv = tag.findViewById(R.id.tv_text);
        tv.setText(text);
    }

    public static String getTagViewText(View tag) {
        TextView tv = tag.findViewById(R.id.tv_text);
        return tv.getText().toString();
    }

    /**
     * The background goes on the inner l_tag_bg view, not on the inflated root.
     */
    private static void setBackground(View v, int bg) {
        v.findViewById(R.id.l_tag_bg).setBackgroundResource(bg);
    }
}
