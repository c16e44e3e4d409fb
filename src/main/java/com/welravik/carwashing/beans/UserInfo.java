/*
 * Serializable user profile in public fields: name, sex code, phone and backup phone, VIP and
 * master-card flags, e-coins, balance, an address, coupon number, cid, total and present, most of
 * them strings. Each field has a getter and setter, the two flags have a pair of setters each, and
 * getIsAddtionalCard derives a third flag from those two.
 */
package com.welravik.carwashing.beans;

import java.io.Serializable;

public class UserInfo implements Serializable {

    public static long serialVersionUID = -4138245826759039193L;
    public String name;
    public int sex;
    public String phone;
    public String backupPhone;
    public boolean isVip;
    public boolean isMasterCard;
    /**
     * Amounts are held as strings, so arithmetic on them needs parsing first.
     */
    public String ecoins;
    public String balance;
    public String commonAddress;
    public String couponNO;
    public String cid;
    public String total;
    public String present;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getPresent() {
        return present;
    }

    public void setPresent(String present) {
        this.present = present;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public static void setSerialversionuid(long serialversionuid) {
        serialVersionUID = serialversionuid;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getCouponNO() {
        return couponNO;
    }

    public void setCouponNO(String couponNO) {
        this.couponNO = couponNO;
    }

    /**
     * Same effect as setIsMasterCard.
     */
    public void setMasterCard(boolean isMasterCard) {
        this.isMasterCard = isMasterCard;
    }

    /**
     * Same effect as setIsVip.
     */
    public void setVip(boolean isVip) {
        this.isVip = isVip;
    }

    public String getBackupPhone() {
        return backupPhone;
    }

    public String getBalance() {
        return balance;
    }

    /**
     * getCommonCarNO and setCommonCarNO read and write commonAddress, the only accessors for that
     * field.
     */
    public String getCommonCarNO() {
        return commonAddress;
    }

    public String getEcoins() {
        return ecoins;
    }

    /**
     * True only for a VIP without the master card: isVip true and isMasterCard false gives true,
     * both true gives false, and isVip false always gives false.
     */
    public boolean getIsAddtionalCard() {
        return isVip && !isMasterCard;
    }

    public boolean getIsMasterCard() {
        return isMasterCard;
    }

    public boolean getIsVip() {
        return isVip;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getSex() {
        return sex;
    }

    public void setBackupPhone(String backupPhone) {
        this.backupPhone = backupPhone;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCommonCarNO(String commonCarNO) {
        commonAddress = commonCarNO;
    }

    public void setEcoins(String ecoins) {
        this.ecoins = ecoins;
    }

    public void setIsMasterCard(boolean isMaster) {

        isMasterCard = isMaster;
    }

    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

}
