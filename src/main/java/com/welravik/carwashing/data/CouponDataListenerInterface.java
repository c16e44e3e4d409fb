/*
 * Callbacks for a coupon refresh: a failure with result code and description, or the loaded coupon
 * list.
 */
package com.welravik.carwashing.data;

import com.welravik.carwashing.beans.CouponInfo;

import java.util.List;

public interface CouponDataListenerInterface {
    void couponRefreshFailed(Integer resultCode, String resultDescription);

    void couponRefreshFinished(List<CouponInfo> couponList);
}
