/*
 * Keeps up to five recently used car entries in a static list loaded from ObjectCache at class
 * init and saved after each change. It follows the same flow as AddressManager but matches entries
 * by name alone, and a repeated entry only gets its time refreshed.
 */
package com.welravik.carwashing.data;

import com.welravik.carwashing.beans.CarInfo;
import com.welravik.carwashing.util.ObjectCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CarInforManager {
    private static List<CarInfo> histories;

    static {
        load();
    }

    public static void addToHistories(CarInfo carInfo) {
        Iterator<CarInfo> iterator = histories.iterator();
        CarInfo item = null;
        boolean isNew = true;
        while (iterator.hasNext()) {
            item = iterator.next();
            if (item.getName().equals(carInfo.getName())) {
                isNew = false;
            } else {
                isNew = true;
            }
            if (!isNew) {
                break;
            }
        }

        if (!isNew && item != null) {
            // A matching entry keeps its own fields; updateCar only stamps the current time, which
            // moves it to the front after sorting.
            updateCar(item, carInfo);
        } else if (!iterator.hasNext() && !carInfo.getName().trim().equals("")) {
            carInfo.setTime(System.currentTimeMillis());
            histories.add(carInfo);
        }
        sort();

        // 保留五个
        while (histories.size() > 5) {
            histories.remove(histories.size() - 1);
        }
        save();
    }

    public static List<CarInfo> getHistories() {
        return histories;
    }

    private static void load() {
        histories = (List<CarInfo>) ObjectCache.getObject("jiaoxiche_CarInfoes");
        if (histories == null) {
            histories = new ArrayList<CarInfo>();
        } else {
            sort();
        }
    }

    /**
     * Stores the given list, then load() rereads it, so histories becomes the cached list sorted
     * newest first; it is not trimmed to five here.
     */
    public static void save(List<CarInfo> carInfoes) {
    	ObjectCache.setObject("jiaoxiche_CarInfoes", carInfoes);
    	load();
    }
    
    private static void save() {
    	ObjectCache.setObject("jiaoxiche_CarInfoes", histories);
    }

    private static void sort() {
        Collections.sort(histories, new Comparator<CarInfo>() {

            @Override
            public int compare(CarInfo object1, CarInfo object2) {
                return Long.compare(object2.getTime(), object1.getTime());
            }

        });
    }

    private static void updateCar(CarInfo old, CarInfo newCar) {
        old.setTime(System.currentTimeMillis());
    }
}
