/*
 * Keeps recently used addresses in a static list loaded from ObjectCache when the class is first
 * used. addToHistories refreshes a matching entry or appends the new one, then sorts newest first,
 * trims to five and saves, so each call leaves the stored list in that order and size.
 */
package com.welravik.carwashing.data;

import com.welravik.carwashing.beans.Address;
import com.welravik.carwashing.util.ObjectCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AddressManager {
    private static List<Address> histories;

    static {
        load();
    }
    public static void addToHistories(Address address) {
        // A match needs equal city and name; the loop breaks on the first one, leaving it in item.
        Iterator<Address> iterator = histories.iterator();
        Address item = null;
        boolean isNew = true;
        while (iterator.hasNext()) {
            item = iterator.next();
            if (item.getCity().equals(address.getCity()) && item.getName().equals(address.getName())) {
                isNew = false;
            } else {
                isNew = true;
            }
            if (!isNew) {
                break;
            }
        }

        if (!isNew && item != null)
            updateAddr(item, address);
        else if (!iterator.hasNext()) {
            address.setLastUseTime(System.currentTimeMillis());
            histories.add(address);
        }
        sort();

        // 保留五个
        while (histories.size() > 5) {
            histories.remove(histories.size() - 1);
        }
        save();
    }

    public static List<Address> getHistories() {
        // Returns the live list; changes a caller makes are saved only by the next addToHistories
        // call.
        return histories;
    }

    private static void load() {
        histories = (List<Address>) ObjectCache.getObject("jiaoxiche_addresses");
        if (histories == null) {
            histories = new ArrayList<Address>();
        } else {
            sort();
        }
    }

    private static void save() {
    	ObjectCache.setObject("jiaoxiche_addresses", histories);
    }

    private static void sort() {
        Collections.sort(histories, new Comparator<Address>() {

            @Override
            public int compare(Address object1, Address object2) {
                return Long.compare(object2.getLastUseTime(), object1.getLastUseTime());
            }

        });
    }

    private static void updateAddr(Address old, Address newAddress) {
        old.setPoint(newAddress.getPoint());
        old.setLastUseTime(System.currentTimeMillis());
    }
}
