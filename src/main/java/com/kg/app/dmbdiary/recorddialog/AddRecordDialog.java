/*
 * Binds a record editor view to Record objects: a text field, photo thumbnails, a mood bar, a
 * rating bar and selectable tag and naryad chips. init runs from the constructor; it finds the
 * views, wires the handlers and builds chips from Diary.tags and Diary.naryads. update fills the
 * form from a record, or clears it for null, and getRecord writes the form back into a record.
 * Each FlowLayout keeps its "+" button as the last child, so views are inserted at childCount-1
 * and loops stop before it. Adding or deleting a tag or naryad changes the global Diary lists and
 * saves them at once, apart from any record save.
 */
package com.kg.app.dmbdiary.recorddialog;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kg.app.dmbdiary.App;
import com.kg.app.dmbdiary.Diary;
import com.kg.app.dmbdiary.R;
import com.kg.app.dmbdiary.Record;
import com.kg.app.dmbdiary.utils.MoodUtils;
import com.kg.app.dmbdiary.utils.TagViewUtils;
import com.kg.app.dmbdiary.utils.Utils;
import com.sdsmdg.tastytoast.TastyToast;
import com.squareup.picasso.Picasso;

import gun0912.tedbottompicker.TedBottomPicker;

import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;
import org.joda.time.LocalDate;

/* Class for add new record and edit existing record dialog */

public class AddRecordDialog {

    private EditText etText;
    private FlowLayout flPhotos;
    private View bAddPhoto;
    private View moodBar;
    private RatingBar rbDroch;
    private FlowLayout flTags, flNaryad;
    private View bAddTag, bAddNaryad;
    /**
     * Backs the photo thumbnails: the delete, picker and URL handlers edit this list together with
     * the views. It is only assigned in updatePhotos, so update must run before getRecord or
     * before any photo is added.
     */
    private ArrayList<Uri> photos;

    /**
     * The editor's container view, kept so setVisible can show or hide the whole form.
     */
    private View root;



    public AddRecordDialog(Activity a, View root, MoodUtils.MoodListener moodListener) {
        init(a, root, moodListener);
    }

    /**
     * GONE also removes the form from layout, so it takes no space while hidden.
     */
    public void setVisible(boolean visible) {
        root.setVisibility(visible ? View.VISIBLE : View.GONE);
    }



    /* Add thumbnail photo view to container */
    private View addPhotoView(final FlowLayout container, final Uri uri) {
        // Inflated with no parent; the view becomes a child only through the addView below.
        final View vPhoto = LayoutInflater.from(App.context).inflate(R.layout.layout_record_photo_add, null);
        // The insert index is one before the end, which keeps the "+" button as the last child.
        container.addView(vPhoto, container.getChildCount() - 1);
        // Picasso loads the image asynchronously, shows the placeholder until then, and resizes
        // and center-crops it to 100x100.
        Picasso.with(App.context).load(uri).resize(100, 100).placeholder(R.drawable.photo).centerCrop().into((ImageView)vPhoto.findViewById(R.id.iv_photo));
        vPhoto.findViewById(R.id.b_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view and its URI are removed together. remove(Object) drops only the first
                // equal URI, so if a link was added twice one entry remains.
                container.removeView(vPhoto);
                photos.remove(uri);
            }
        });
        return vPhoto;
    }

    /* Update photos view */
    private void updatePhotos(ArrayList<Uri> photos) {
        // The given list is adopted as the backing list itself, so later edits change the caller's
        // list.
        this.photos = photos;
        // Removes childCount-1 views from index 0. With three photos plus the button there are 4
        // children, and 3 are removed.
        flPhotos.removeViews(0, flPhotos.getChildCount() - 1);      // удалить все фото кроме кнопки + (она последняя)
        for (Uri u : this.photos) {
            addPhotoView(flPhotos, u);
        }
    }

    /* Reset all tags to unselected state */
    private void resetTags(FlowLayout flTags) {
        // The bound excludes the last child, which is the "+" button, not a chip.
        for (int i=0; i<flTags.getChildCount()-1; i++) {
            TagViewUtils.setTagSelected(flTags.getChildAt(i), false);
        }
    }

    /* Add tag view to container */
    private View addTagView(final String tag, final Activity a) {
        // add tag view
        final View vTag = TagViewUtils.addTagView(flTags, flTags.getChildCount() - 1, tag, R.drawable.tag_bg_empty, false);
        // New chips start unselected until update or a click selects them.
        TagViewUtils.setTagSelected(vTag, false);   // make deactive

        // click listener - toggle tag selection
        vTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A short click only toggles selection for the current record; Diary.tags is not
                // changed.
                TagViewUtils.setTagSelected(vTag, !TagViewUtils.isTagSelected(vTag));
            }
        });

        vTag.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                // Finds the Diary.tags entry that Utils.equals matches to the chip text and uses
                // that exact string, so the remove(Object) below hits the stored element. When
                // several entries match, the last one wins.
                String tmpTag = TagViewUtils.getTagViewText(view);
                // to fix string problem
                for (String t : Diary.tags) {
                    if (Utils.equals(t, tmpTag)) {
                        tmpTag = t;
                    }
                }
                final String finalTag = tmpTag;
                // show confirmation dialog
                new MaterialDialog.Builder(a)
                        .title("Удаление тега")
                        .content("Вы уверены, что хотите удалить тег '" + finalTag + "'?")
                        .positiveText("Удалить")
                        .negativeText("Отмена")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // delete tag
                                flTags.removeView(view);
                                // Deletes only the first equal entry from the global list, then
                                // saves. Records that already hold this tag are not touched here.
                                Diary.tags.remove(finalTag);    // ok, tag name now fixed
                                Diary.save(null, false, true, false);
                            }
                        }).show();
                // Returning true consumes the long press, so the short-click toggle does not also
                // fire.
                return true;
            }
        });
        return vTag;
    }


    /* Add naryad view to container */
    private View addNaryadView(final String naryad, final Activity a) {
        // add naryad view
        final View vNaryad = TagViewUtils.addTagView(flNaryad, flNaryad.getChildCount() - 1, naryad, R.drawable.tag_bg_empty, false);
        // Naryad chips follow the same rules as tag chips, applied to flNaryad and Diary.naryads.
        TagViewUtils.setTagSelected(vNaryad, false);   // make deactive

        // click listener - toggle naryad selection
        vNaryad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling changes only what getRecord will collect; Diary.naryads stays as it is.
                TagViewUtils.setTagSelected(vNaryad, !TagViewUtils.isTagSelected(vNaryad));
            }
        });

        vNaryad.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                // Swaps the chip text for the matching Diary.naryads string so that removing it
                // matches the stored element.
                String tmpNaryad = TagViewUtils.getTagViewText(view);
                // to fix string problem
                for (String n : Diary.naryads) {
                    if (Utils.equals(n, tmpNaryad)) {
                        tmpNaryad = n;
                    }
                }
                final String finalNaryad = tmpNaryad;
                // show confirmation dialog
                new MaterialDialog.Builder(a)
                        .title("Удаление наряда")
                        .content("Вы уверены, что хотите удалить наряд '" + finalNaryad + "'?")
                        .positiveText("Удалить")
                        .negativeText("Отмена")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // delete naryad
                                flNaryad.removeView(view);
                                // Removes the first equal name and saves; records that already
                                // reference it keep it.
                                Diary.naryads.remove(finalNaryad);    // ok, naryad name now fixed
                                Diary.save(null, false, true, false);
                            }
                        }).show();
                // Consumes the long press so the chip's selection is not toggled as well.
                return true;
            }
        });
        return vNaryad;
    }



    public void init(final Activity a, View root, MoodUtils.MoodListener moodListener) {
        // The root is stored for setVisible; each field below is looked up within it.
        this.root = root;
        etText =        	(EditText)	root.findViewById(R.id.et_text);
        flPhotos =      	(FlowLayout)root.findViewById(R.id.fl_photos);
        bAddPhoto =     	root.findViewById(R.id.b_add_photo);
        moodBar =       	root.findViewById(R.id.l_mood_bar);
        rbDroch =       	(RatingBar)	root.findViewById(R.id.rb_droch);
        flTags =        	(FlowLayout)root.findViewById(R.id.fl_tags);
        bAddTag =       	root.findViewById(R.id.b_add_tag);
        flNaryad = 			(FlowLayout)root.findViewById(R.id.fl_naryads);
        bAddNaryad =		root.findViewById(R.id.b_add_naryad);

        // click on question icon
        root.findViewById(R.id.b_help_tags).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three help buttons show explanatory toasts and change no state.
                Utils.toast("Добавить тег - кнопка '+'\nУдалить тег - длинное нажатие", TastyToast.LENGTH_LONG, TastyToast.DEFAULT);
            }
        });

        // click on question icon
        root.findViewById(R.id.b_help_naryads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.toast("Добавить наряд - кнопка '+'\nУдалить наряд - длинное нажатие", TastyToast.LENGTH_LONG, TastyToast.DEFAULT);
            }
        });

        root.findViewById(R.id.b_help_photos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.toast("Добавить ссылку URL - длинное нажатие на '+'", TastyToast.LENGTH_LONG, TastyToast.DEFAULT);
            }
        });


        // click on add photo button
		bAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each image chosen in the bottom picker is appended to photos and gets a
                // thumbnail before the "+" button.
                TedBottomPicker tedBottomPicker = new TedBottomPicker.Builder(a)
                        .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                            @Override
                            public void onImageSelected(Uri uri) {
                                photos.add(uri);
                                addPhotoView(flPhotos, uri);
                            }
                        })
                        .create();
                // The cast requires the host activity to be an AppCompatActivity, because the
                // picker is shown through the support fragment manager.
                tedBottomPicker.show(((AppCompatActivity) a).getSupportFragmentManager());
            }
        });

        // hot-keys -> long click on add photo button to add photo by url
        bAddPhoto.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new MaterialDialog.Builder(a)
                    .title("Ссылка на фото")
                    .content("* Отображение фото в дневнике доступно только для прямых ссылок и ссылок из Dropbox")
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .input("https://...", "", new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog materialDialog, CharSequence input) {
                            // If any step throws, an error toast is shown and nothing is added to
                            // photos or the view.
                            try {
                                String str = input.toString();
                                // A link ending in "?dl=0" is rewritten to end in "?raw=1". For
                                // example "…/a.jpg?dl=0" becomes "…/a.jpg?raw=1"; other links are
                                // used as typed.
                                if (str.endsWith("?dl=0")) str = str.replace("?dl=0", "?raw=1");
                                Uri res = Uri.parse(str);
                                photos.add(res);
                                addPhotoView(flPhotos, res);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Utils.toast("Некорректная ссылка", TastyToast.ERROR);
                            }
                        }
                    }).show();
                return true;
            }
        });




        // click on add new tag button
        bAddTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(a)
                    .title("Новый тег")
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .input("Текст тега", "", new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog materialDialog, CharSequence input) {
                            // The text is taken as typed and is not compared with existing names,
                            // so entering a name that already exists adds a second entry and a
                            // second chip.
                            String tag = input.toString();
                            // The global list is updated first, then a chip is added before "+",
                            // then the tag list is saved.
                            Diary.tags.add(tag);                    // add tag to global tags list
                            addTagView(tag, a);                     // add view to container
                            Diary.save(null, false, true, false);  // save new tag
                        }
                    }).show();
            }
        });


        // click on add new naryad button
        bAddNaryad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(a)
                        .title("Новый наряд")
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input("Название наряда", "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog materialDialog, CharSequence input) {
                                // Works the same way as the tag input, writing to Diary.naryads
                                // and flNaryad.
                                String naryad = input.toString();
                                Diary.naryads.add(naryad);                    // add naryad to global naryads list
                                addNaryadView(naryad, a);                     // add view to container
                                Diary.save(null, false, true, false);  // save new naryad
                            }
                        }).show();
            }
        });





        // init change mood listener & update mood view
        MoodUtils.init(moodBar, moodListener);

        // remove all views except the last "+" button
        flTags.removeViewsInLayout(0, flTags.getChildCount() - 1);
        // Clears the chips left from an earlier init so that rebuilding from the Diary lists does
        // not duplicate them. The "+" button survives as the last child.
        flNaryad.removeViewsInLayout(0, flNaryad.getChildCount() - 1);

        // init tags
        for (String tag : Diary.tags) {
            // Builds one unselected chip per global tag, in list order.
            addTagView(tag, a);
        }

        // init naryads
        for (String naryad : Diary.naryads) {
            // Builds one unselected chip per global naryad, in list order.
            addNaryadView(naryad, a);
        }
    }




    /**
     * Every field is cleared first, so null gives an empty form and a record never inherits values
     * shown earlier.
     */
    public void update(Record r) {
        etText.setText("");         // clear text
        // A fresh empty list replaces the previous backing list before any thumbnails are rebuilt.
        updatePhotos(new ArrayList<Uri>());     // remove all photo views
        MoodUtils.setMood(moodBar, MoodUtils.DEFAULT_VAL);          // clear mood
        rbDroch.setRating(0);                   // clear rating
        resetTags(flTags);                 // unselect all tags
        resetTags(flNaryad);               // unselect all naryads

        // ********** init already saved data ***********
        if (r != null) {
            etText.setText(r.text);
            if (!Utils.isListEmpty(r.photos)) {
                // Copies the record's URIs into a new list, so deletions in the form do not alter
                // the collection the record returned.
                updatePhotos(new ArrayList<Uri>(r.getPhotoUris()));
            }
            MoodUtils.setMood(moodBar, r.mood);
            rbDroch.setRating(r.droch);

            // tags
            if (!Utils.isListEmpty(r.tags)) {
                for (int i=0; i<flTags.getChildCount()-1; i++) {    // check all tag views
                    // A chip is selected when the record's tags contain its text. With chips [A,
                    // B, +] and r.tags = [B, C], A is off, B is on, and C has no chip and is
                    // ignored.
                    TagViewUtils.setTagSelected(flTags.getChildAt(i), r.tags.contains(TagViewUtils.getTagViewText(flTags.getChildAt(i))));
                }
            }

            // naryads
            if (!Utils.isListEmpty(r.naryads)) {
                for (int i=0; i<flNaryad.getChildCount()-1; i++) {    // check all naryad views
                    // The same text match is applied to naryad chips against r.naryads.
                    TagViewUtils.setTagSelected(flNaryad.getChildAt(i), r.naryads.contains(TagViewUtils.getTagViewText(flNaryad.getChildAt(i))));
                }
            }
        }
    }


    /* Update record */
    public Record getRecord(Record r, LocalDate date) {
        // A null record makes a new Record, which is appended to Diary.records before its fields
        // are set. The caller gets that same object, and nothing is saved here.
        if (r == null) {
            r = new Record();
            Diary.records.add(r);
        }
        // Joda's LocalDate.toString gives ISO form, for example 2020-03-15.
        r.date = date.toString();
        r.text = etText.getText().toString();
        // Photos are stored as strings converted from the backing URI list.
        r.photos = Record.toStringUris(photos);
        r.mood = MoodUtils.getMood(moodBar);
        r.droch = rbDroch.getRating();

        // update tags
        r.tags = new ArrayList<>();
        r.naryads = new ArrayList<>();

        // Selected chip texts are collected in display order; the "+" button is skipped by the
        // bound.
        for (int i=0; i<flTags.getChildCount()-1; i++) {
            if (TagViewUtils.isTagSelected(flTags.getChildAt(i))) {
                r.tags.add(TagViewUtils.getTagViewText(flTags.getChildAt(i)));
            }
        }

        // update naryads
        for (int i=0; i<flNaryad.getChildCount()-1; i++) {
            if (TagViewUtils.isTagSelected(flNaryad.getChildAt(i))) {
                r.naryads.add(TagViewUtils.getTagViewText(flNaryad.getChildAt(i)));
            }
        }

        // The returned record is the one passed in, or the new one already added to Diary.records.
        return r;
    }


}
