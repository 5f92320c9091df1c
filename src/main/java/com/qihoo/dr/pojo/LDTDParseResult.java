/*
 * Collects parsed local driving tracks and indexes, per year-month key, the set of start dates
 * that have a track, so callers can ask which days of a month hold data. Items enter through
 * addAll, which indexes them before appending; getDateOfMonth reads the index back.
 */
package com.qihoo.dr.pojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * 本地的行车轨迹 解析结果
 */
public class LDTDParseResult {
    public List<LDTItem> mLDTList = new ArrayList<>();

    /**
     * Maps "yyyy-MM" keys to the distinct start dates in that month; the HashSet collapses several
     * tracks on one day into one entry.
     */
    private Map<String, Set<LocalDate>> mDateOfMonth = new HashMap<>();

    public void addAll(List<LDTItem> list) {
        // Null or empty lists are ignored; a null element is skipped by saveDateOfMonth but is
        // still appended to mLDTList.
        if (list != null && list.size() > 0) {
            for (LDTItem item : list) {
                saveDateOfMonth(item);
            }
            mLDTList.addAll(list);
        }
    }

    public void saveDateOfMonth(LDTItem ldtItem) {
        if (ldtItem == null) {
            return;
        }

        LocalDate startLocalDate = ldtItem.getStartLocalDate();

        String keyOfMonth = getKeyOfMonth(startLocalDate);

        Set<LocalDate> tempSet;
        if (mDateOfMonth.containsKey(keyOfMonth)) {
            tempSet = mDateOfMonth.get(keyOfMonth);
        } else {
            tempSet = new HashSet<>();
            mDateOfMonth.put(keyOfMonth, tempSet);
        }
        tempSet.add(startLocalDate);
    }

    public Set<LocalDate> getDateOfMonth(LocalDate localDate) {
        if (localDate == null) {
            return null;
        }
        // Returns null when no track has been indexed for that month.
        return mDateOfMonth.get(getKeyOfMonth(localDate));
    }

    public static String getKeyOfMonth(LocalDate localDate) {
        String ret = "";
        if (localDate == null) {
            return ret;
        }

        ret = localDate.toString("yyyy-MM");
        return ret;
    }
}
