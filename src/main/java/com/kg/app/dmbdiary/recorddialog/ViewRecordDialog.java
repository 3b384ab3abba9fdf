/*
 * Fills the read-only record panel with text, photos, mood and second rating blocks, the day
 * number, tags that link to search, and a share button that exports a screenshot. initRecordView
 * is static and public and needs only a root view, a record and an activity. It resets and fills
 * the common parts and hides tags and sharing. update calls it, then rebuilds the tags and turns
 * sharing back on. Sharing captures the dialog's top bar and this panel, stacks them with a logo,
 * writes a JPEG to external storage and opens a share chooser.
 */
package com.kg.app.dmbdiary.recorddialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kg.app.dmbdiary.App;
import com.kg.app.dmbdiary.Diary;
import com.kg.app.dmbdiary.R;
import com.kg.app.dmbdiary.Record;
import com.kg.app.dmbdiary.activities.SearchActivity;
import com.kg.app.dmbdiary.utils.MoodUtils;
import com.kg.app.dmbdiary.utils.TagViewUtils;
import com.kg.app.dmbdiary.utils.Utils;
import com.kg.app.dmbdiary.utils.ViewUtils;
import com.sdsmdg.tastytoast.TastyToast;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apmem.tools.layouts.FlowLayout;
import org.joda.time.Days;

public class ViewRecordDialog {

    /**
     * root is this panel; outerView is the whole dialog layout, used only to capture its top bar
     * when sharing.
     */
    private View root, outerView;
    private Activity activity;

    public ViewRecordDialog(View root, View outerView, Activity activity) {
        this.root = root;
        this.outerView = outerView;
        this.activity = activity;
    }

    /**
     * Picasso loads uri into a 200 by 200 centre-cropped thumbnail and shows the photo drawable
     * until the image arrives; a tap opens the full photo.
     */
    private static View addPhotoView(FlowLayout container, final Uri uri, final Activity activity) {

        View vPhoto = LayoutInflater.from(App.context).inflate(R.layout.layout_record_photo_view, null);
        container.addView(vPhoto);

        Picasso.with(App.context).load(uri).resize(200, 200).placeholder(R.drawable.photo).centerCrop().into(((ImageView) vPhoto.findViewById(R.id.iv_photo)));

        vPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.showPhoto(uri, activity);
            }
        });
        return vPhoto;
    }

    /**
     * GONE frees the panel's space for the edit panel shown in its place.
     */
    public void setVisible(boolean visible) {
        root.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private static void setupBlock(View block, String val, int drawable) {
        ((TextView) block.findViewById(R.id.tv_val)).setText(val);
        ((ImageView) block.findViewById(R.id.iv)).setImageResource(drawable);
    }

    /**
     * Needs a non-null record; RecordDialog calls this only when a record exists for the date.
     */
    public void update(final Record record) {
        initRecordView(root, record, activity);

        View lTags = root.findViewById(R.id.l_tags);
        final FlowLayout flTags = (FlowLayout) root.findViewById(R.id.fl_tags);
        // Cleared and hidden on each call because the same panel is refilled for every date shown
        // while navigating, so old tags would otherwise remain.
        flTags.removeAllViews();
        lTags.setVisibility(View.GONE);

        // Naryad entries come first with the accent background, then tags; both share one flow
        // layout, and either list being non-empty shows the block.
        if (!Utils.isListEmpty(record.naryads)) {
            lTags.setVisibility(View.VISIBLE);
            for (String naryad : record.naryads) {
                final View vNaryad = TagViewUtils.addTagView(flTags, -1, naryad, R.drawable.tag_bg_accent, false);

                vNaryad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a tag opens SearchActivity with the tag's text as the search
                        // query.
                        Intent intent = new Intent(activity, SearchActivity.class);
                        intent.putExtra(SearchActivity.INTENT_SEARCH_TEXT, TagViewUtils.getTagViewText(vNaryad));
                        activity.startActivity(intent);
                    }
                });
            }
        }

        if (!Utils.isListEmpty(record.tags)) {
            lTags.setVisibility(View.VISIBLE);
            for (String tag : record.tags) {
                final View vTag = TagViewUtils.addTagView(flTags, -1, tag, R.drawable.tag_bg, false);

                vTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, SearchActivity.class);
                        intent.putExtra(SearchActivity.INTENT_SEARCH_TEXT, TagViewUtils.getTagViewText(vTag));
                        activity.startActivity(intent);
                    }
                });
            }
        }

        // Shown again because initRecordView hides it.
        root.findViewById(R.id.l_share).setVisibility(View.VISIBLE);
        root.findViewById(R.id.b_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareScreenshot();
            }
        });
    }

    /**
     * Text, photos and the content area are hidden first, and each is shown only if the record has
     * that part, so a record with neither leaves the content area hidden. The background is the
     * mood colour passed through Utils.color with 0.9.
     */
    public static void initRecordView(View root, Record record, final Activity activity) {
        root.findViewById(R.id.l_big_content).setBackgroundColor(Utils.color(Record.getColor(record.mood), 0.9f));

        View vContent = root.findViewById(R.id.l_main_content);
        TextView tv = (TextView) vContent.findViewById(R.id.tv_text);
        FlowLayout flPhotos = (FlowLayout) vContent.findViewById(R.id.fl_photos);

        vContent.setVisibility(View.GONE);
        tv.setVisibility(View.GONE);
        flPhotos.setVisibility(View.GONE);

        if (!Utils.isTextEmpty(record.text)) {
            tv.setText(record.text);
            vContent.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
        }

        // The list is cleared before refilling so thumbnails from a previously shown record do not
        // stay. Emptiness is checked on record.photos, but the loop runs over getPhotoUris.
        flPhotos.removeAllViews();
        if (!Utils.isListEmpty(record.photos)) {

            for (Uri uri : record.getPhotoUris()) {
                addPhotoView(flPhotos, uri, activity);
            }

            vContent.setVisibility(View.VISIBLE);
            flPhotos.setVisibility(View.VISIBLE);
        }

        // Mood drawables are indexed by mood - 1, so mood 4 uses element 3. The default value
        // shows "?" with the third drawable.
        setupBlock(root.findViewById(R.id.l_mood), record.mood == MoodUtils.DEFAULT_VAL ? "?" : Utils.formatFloat(record.mood),
                record.mood == MoodUtils.DEFAULT_VAL ? MoodUtils.getDrawablesRes()[2] : MoodUtils.getDrawablesRes()[record.mood - 1]);
        // A zero value shows "?" instead of a number.
        setupBlock(root.findViewById(R.id.l_droch), record.droch == 0 ? "?" : Utils.formatFloat(record.droch), R.drawable.rating_droch_on);

        // The count starts at Diary.dateStart and includes it, so the start date is day 1 and the
        // next day is day 2.
        int dayNum = Days.daysBetween(Diary.dateStart, record.getDate()).getDays() + 1;

        ((TextView) root.findViewById(R.id.tv_day_num)).setText("День " + dayNum);

        // update turns these back on; other callers of initRecordView keep them hidden.
        root.findViewById(R.id.l_tags).setVisibility(View.GONE);
        root.findViewById(R.id.l_share).setVisibility(View.GONE);
    }

    private void shareScreenshot() {
        // The toast is shown first because the capture and the file write below run on the calling
        // thread.
        Utils.toast("Создаётся изображение, подождите...", TastyToast.DEFAULT);
        Bitmap bitmap = createScreenshotBitmap(outerView.findViewById(R.id.l_top), root);

        // The millisecond timestamp in the name gives each share its own file.
        String mPath = Environment.getExternalStorageDirectory().toString() + "/dmb_" + System.currentTimeMillis() + ".jpg";

        File imageFile = new File(mPath);

        // On a write error the user is told and nothing is shared.
        try {
            OutputStream fout = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
            fout.flush();
            fout.close();

        } catch (IOException e) {
            e.printStackTrace();
            Utils.toast("Не удалось создать изображение", TastyToast.ERROR);
            return;
        }

        // The file is shared as a file Uri with type image/jpeg through a chooser.
        Uri uri = Uri.fromFile(new File(mPath));

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/jpeg");
        activity.startActivity(Intent.createChooser(shareIntent, "Поделиться скриншотом"));
    }


    /**
     * The drawing cache is copied into a new bitmap before the cache is turned off, because
     * disabling it releases the cached bitmap.
     */
    private Bitmap createBitmapFromView(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap bmp = view.getDrawingCache();

        //Pixel point to crop from
        Rect statusBar = new Rect();

        Bitmap bitmap = Bitmap.createBitmap(bmp, 0, statusBar.top, bmp.getWidth(), bmp.getHeight() - statusBar.top, null, true);
        view.setDrawingCacheEnabled(false);

        return bitmap;
    }

    /**
     * The share button is hidden only while the content is captured, so it does not appear in the
     * image. Width comes from the top bitmap and the heights add up: a 120 px top and 800 px
     * content give 920 px, with the content drawn from y = 120.
     */
    private Bitmap createScreenshotBitmap(View top, View content) {
        Bitmap topBmp = createBitmapFromView(top);

        content.findViewById(R.id.b_share).setVisibility(View.GONE);
        Bitmap contentBmp = createBitmapFromView(content);
        content.findViewById(R.id.b_share).setVisibility(View.VISIBLE);

        Bitmap bmpLogo = BitmapFactory.decodeResource(App.context.getResources(), R.drawable.logo_1);
        bmpLogo = Bitmap.createScaledBitmap(bmpLogo, bmpLogo.getWidth() / 3, bmpLogo.getHeight() / 3, false);
        Bitmap bmpRes = Bitmap.createBitmap(topBmp.getWidth(), topBmp.getHeight() + contentBmp.getHeight(), topBmp.getConfig());

        Canvas canvas = new Canvas(bmpRes);
        canvas.drawBitmap(topBmp, new Matrix(), null);
        canvas.drawBitmap(contentBmp, 0, topBmp.getHeight(), null);
        // The logo, scaled to a third of its size, sits in the bottom-right corner.
        canvas.drawBitmap(bmpLogo, bmpRes.getWidth() - bmpLogo.getWidth(), bmpRes.getHeight() - bmpLogo.getHeight(), null);
        return bmpRes;
    }


}
