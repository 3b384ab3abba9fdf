/*
 * Fades views out, and fills compact record rows with a mood color strip, day and month labels,
 * shortened text and a thumbnail of the first photo; tapping a row opens RecordDialog for that
 * date. Also opens a photo URI in an external viewer.
 */
package com.kg.app.dmbdiary.utils;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kg.app.dmbdiary.App;
import com.kg.app.dmbdiary.R;
import com.kg.app.dmbdiary.Record;
import com.kg.app.dmbdiary.recorddialog.RecordDialog;
import com.squareup.picasso.Picasso;

import org.joda.time.LocalDate;

public class ViewUtils {
    public static void hideViewAnimated(final View view) {
        // Fades alpha to 0 over 1000 ms and sets GONE only on animation end. A cancelled fade
        // leaves the view visible at partial alpha. Alpha is not restored, so showing the view
        // again also needs alpha reset to 1.
        view.animate()
                .alpha(0f)
                .setDuration(1000)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
    }

    /**
     * rv may be a reused row, and a new one is inflated only when it is null. Because of reuse,
     * every field is overwritten: the photo is hidden before possibly being shown again, and the
     * click listener is replaced.
     */
    public static View createRecordView(View rv, final Record r, final Utils.SimpleListener listener, final Activity activity) {
        if (rv == null) {
            rv = LayoutInflater.from(App.context).inflate(R.layout.layout_record_small, null);
        }

        View vInd = rv.findViewById(R.id.v_indicator);
        vInd.setBackgroundColor(Record.getColor(r.mood));

        LocalDate date = r.getDate();
        TextView tvDay = rv.findViewById(R.id.tv_day);
        tvDay.setText(Utils.getShortDateString(date, true, false).toUpperCase());
        TextView tvMonth = rv.findViewById(R.id.tv_month);
        tvMonth.setText(Utils.getShortDateString(date, false, true).toUpperCase());
        TextView tvText = rv.findViewById(R.id.tv_text);

        String text = r.text;
        int maxLen = 50;
        if (Utils.isTextEmpty(text)) {
            text = "";
        } else {
            // Text over 50 characters is cut to 50, trimmed, and given "..." appended. A
            // 60-character entry therefore shows at most 53 characters.
            if (text.length() > maxLen) {
                text = text.substring(0, maxLen).trim() + "...";
            }
        }
        tvText.setText(text);

        ImageView iv = rv.findViewById(R.id.iv_photo);
        // Reset first so a reused row does not keep showing the previous record's photo.
        iv.setVisibility(View.GONE);
        if (!Utils.isListEmpty(r.photos)) {
            iv.setVisibility(View.VISIBLE);
            // Only the first photo is loaded, resized to 200×200 and center-cropped, with a
            // placeholder shown while it loads.
            Picasso
                    .with(App.context)
                    .load(r.photos.get(0))
                    .resize(200, 200)
                    .placeholder(R.drawable.photo)
                    .centerCrop()
                    .into(iv);
        }

        rv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the dialog for this record's date. The caller's listener is forwarded when
                // the dialog reports done, and a null listener is tolerated.
                new RecordDialog().show(activity, r.getDate(), new Utils.SimpleListener() {
                    @Override
                    public void done() {
                        if (listener != null) listener.done();
                    }
                });
            }
        });

        return rv;
    }

    public static void showPhoto(Uri uri, Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        if (!uri.toString().startsWith("http")) {
            intent.setDataAndType(uri, "image/*");
        }
        activity.startActivity(intent);
    }
}
