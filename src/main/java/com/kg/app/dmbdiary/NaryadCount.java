/*
 * Pairs a naryad name with its initial count and converts between Diary.naryads plus
 * Diary.naryadsInitCount and an editable list: getCurrentList builds pairs in naryad order, and
 * listToMap folds them back into a map.
 */
package com.kg.app.dmbdiary;

import java.util.ArrayList;
import java.util.HashMap;

public class NaryadCount {
    public String naryad;
    public Integer count;

    public NaryadCount(String naryad, Integer count) {
        this.naryad = naryad;
        // A null count becomes 0, which is how naryads absent from the map appear.
        this.count = (count == null ? 0 : count);
    }

    public static HashMap<String, Integer> listToMap(ArrayList<NaryadCount> list) {
        HashMap<String, Integer> res = new HashMap<>();
        for (NaryadCount nc : list) {
            // With duplicate names, the later pair's count wins.
            res.put(nc.naryad, nc.count);
        }
        return res;
    }

    public static ArrayList<NaryadCount> getCurrentList() {
        ArrayList<NaryadCount> res = new ArrayList<>();
        for (String naryad : Diary.naryads) {
            res.add(new NaryadCount(naryad, Diary.naryadsInitCount.get(naryad)));
        }
        return res;
    }
}
