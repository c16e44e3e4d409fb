/*
 * Callback with no arguments, signalling that order booking items changed.
 */
package com.welravik.carwashing.data;

public interface OrderBookingItemsListener {
    void onOrderBookingItemsChanged();
}
