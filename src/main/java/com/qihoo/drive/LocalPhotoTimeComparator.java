/*
 * Sorts LocalPhoto objects newest first: compareByTime returns 1 when b's time is larger. For
 * example, a at 100 and b at 200 gives 1, so b comes first.
 */
package com.qihoo.drive;

import com.qihoo.dr.pojo.LocalPhoto;

import java.io.Serializable;
import java.util.Comparator;

public class LocalPhotoTimeComparator implements Serializable, Comparator {

    @Override
    public int compare(Object object1, Object object2) {// 实现接口中的方法
        LocalPhoto p1 = (LocalPhoto) object1; // 强制转换
        LocalPhoto p2 = (LocalPhoto) object2;
        return compareByTime(p1, p2);
    }

    public int compareByTime(LocalPhoto a, LocalPhoto b) {
        long ret = b.getTime() - a.getTime();
        if (ret > 0) {
            return 1;
        } else if (ret < 0) {
            return -1;
        }
        return 0;
    }
}
