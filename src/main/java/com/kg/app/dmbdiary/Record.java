/*
 * Models one diary entry as public fields that Gson fills and writes, with the date held as a
 * string and parsed to a LocalDate on demand. Diary stores these objects as a JSON array and
 * orders them through getDate, and toString returns the same JSON form. Helpers convert photo
 * lists between strings and Uris.
 */
package com.kg.app.dmbdiary;

import android.net.Uri;

import com.google.gson.GsonBuilder;
import com.kg.app.dmbdiary.utils.MoodUtils;

import java.util.ArrayList;

import org.joda.time.LocalDate;

public class Record {
    public String date;
    public String text;
    public int mood;
    public float droch;
    public ArrayList<String> naryads;
    public ArrayList<String> tags;
    public ArrayList<String> photos;

    public Record() {
        // Пустой конструктор используется при конвертации из JSON формата
    }

    public Record(Record r) {
        this.date = r.date;
        this.text = r.text;
        this.mood = r.mood;
        this.droch = r.droch;
        // The copy shares the three lists with the source, so changing a list's contents shows in
        // both records.
        this.naryads = r.naryads;
        this.tags = r.tags;
        this.photos = r.photos;
    }

    // Возвращает дату записи
    public LocalDate getDate() {
        // Builds a new LocalDate from the ISO string on every call.
        return new LocalDate(date);
    }

    // Возвращает список URI фото записи
    public ArrayList<Uri> getPhotoUris() {
        ArrayList<Uri> res = new ArrayList<>();
        // photos must be non-null here; Gson leaves it null when the JSON has no photos field.
        for (String s : photos) {
            res.add(Uri.parse(s));
        }
        return res;
    }

    // Переводит список URI фотографий в список строк
    public static ArrayList<String> toStringUris(ArrayList<Uri> uris) {
        ArrayList<String> res = new ArrayList<>();
        for (Uri u : uris) {
            res.add(u.toString());
        }
        return res;
    }

    // Возвращает цвет записи
    public static int getColor(int mood) {
        return MoodUtils.getMoodColor(mood);
    }


    @Override
    public String toString() {
        return new GsonBuilder().create().toJson(this);
    }
}
