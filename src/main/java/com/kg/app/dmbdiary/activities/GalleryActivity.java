/*
 * Shows every photo attached to a diary record in a grid. onCreate flattens Diary.records
 * into Photo pairs, again each time a record's dialog closes, each holding a URI and the record
 * it came from, and hands that list to an ArrayAdapter. Its getView fills each cell through
 * initGridItem. A cell has a mood-tinted indicator, day and month labels, a thumbnail that opens
 * the full photo, and a button that opens the record's dialog.
 */
package com.kg.app.dmbdiary.activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.kg.app.dmbdiary.App;
import com.kg.app.dmbdiary.Diary;
import com.kg.app.dmbdiary.R;
import com.kg.app.dmbdiary.Record;
import com.kg.app.dmbdiary.recorddialog.RecordDialog;
import com.kg.app.dmbdiary.utils.Utils;
import com.kg.app.dmbdiary.utils.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.joda.time.LocalDate;

public class GalleryActivity extends AppCompatActivity {

    private ArrayList<Photo> photos;
    private ArrayAdapter<Photo> adapter;
    private GridView gridView;

    private void initGridItem(final Photo photo, View root) {
        View v_indicator = root.findViewById(R.id.v_indicator);
        // mutate so the mood tint doesn't leak to other views sharing the background
        Drawable indicatorDrawable = v_indicator.getBackground().mutate();
        // MULTIPLY combines the background's pixels with the mood colour, so its shape and shading
        // stay while its hue follows the record's mood.
        indicatorDrawable.setColorFilter(Record.getColor(photo.record.mood),
                PorterDuff.Mode.MULTIPLY);

        LocalDate date = photo.record.getDate();
        ((TextView) root.findViewById(R.id.tv_day))
                .setText(Utils.getShortDateString(date, true, false).toUpperCase());
        ((TextView) root.findViewById(R.id.tv_month))
                .setText(Utils.getShortDateString(date, false, true).toUpperCase());

        root.findViewById(R.id.b_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RecordDialog().show(GalleryActivity.this, photo.record.getDate(),
                        new Utils.SimpleListener() {
                            @Override
                            public void done() {
                                // Rebuilds the photos list from Diary.records, so added and
                                // removed photos show.
                                photos.clear();
                                photos.addAll(getPhotos());
                                adapter.notifyDataSetChanged();
                            }
                        });
            }
        });

        ImageView iv = (ImageView) root.findViewById(R.id.iv_photo);
        // Picasso needs resize before centerCrop; the image is scaled to fill a 300 by 300 square
        // and cropped, not stretched. The placeholder shows until loading ends.
        Picasso.with(App.context).load(photo.photoUri).resize(300, 300)
                .placeholder(R.drawable.photo).centerCrop().into(iv);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.showPhoto(photo.photoUri, GalleryActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        photos = getPhotos();
        gridView = (GridView) findViewById(R.id.gridView);
        adapter = new ArrayAdapter<Photo>(this, R.layout.layout_gallery_photo, photos) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A recycled cell still carries the previous photo's labels, tint and listeners,
                // so initGridItem must reset all of them on every call.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext())
                            .inflate(R.layout.layout_gallery_photo, null);
                }
                // photos is the adapter's own backing list, so positions here match the adapter's
                // count.
                initGridItem(photos.get(position), convertView);
                return convertView;
            }
        };
        gridView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returning true for every id reports all menu selections as handled, not only home.
        return true;
    }

    private ArrayList<Photo> getPhotos() {
        ArrayList<Photo> res = new ArrayList<>();
        // Records whose photos list is empty are skipped. Each URI gives its own cell, so a record
        // with three photos yields three cells in Diary.records order.
        for (Record record : Diary.records) {
            if (!Utils.isListEmpty(record.photos)) {
                for (Uri pUri : record.getPhotoUris())
                    res.add(new Photo(pUri, record));

            }
        }
        return res;
    }

    class Photo {

        private Uri photoUri;
        private Record record;

        public Photo(Uri photoUri, Record record) {
            this.photoUri = photoUri;
            this.record = record;
        }

        /**
         * Equality looks only at the URI, so two Photos with the same URI are equal even when
         * their records differ.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Photo)) return false;

            Photo photo = (Photo) o;
            return photoUri.equals(photo.photoUri);
        }
    }
}
