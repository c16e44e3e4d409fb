/*
 * Driver record for an order, held in public fields that are all strings except the two
 * coordinates, which are doubles. The empty constructor leaves strings null and coordinates 0.0;
 * the full one takes every field in declaration order.
 */
package com.welravik.carwashing.beans;

public class OrderDriverInfo {
    public String driver_id;//司机id
    public String name;//司机姓名
    public String year;//司机驾龄
    public String state;//司机状态
    public String domicile;//司机籍贯
    public String new_level;//司机最新等级
    public String recommand;//司机的推荐指数
    public String recommand_begin_time;//司机有特别推荐的时间段的开始时间
    public String recommand_end_time;//司机有特别推荐的时间段的结束时间
    public String goback;//司机的回头客
    public String service_times;//司机的服务量
    public String distance;//司机的距离
    public double longitude;//司机的经度
    public double latitude;//司机的纬度
    public String picture_small;//司机的小头像
    public String phone;//司机的手机号码
    public String idCard;//司机的身份证号码

    public OrderDriverInfo() {
    }

    /**
     * Longitude comes before latitude here, the reverse of LatLng's constructor, so passing them
     * in LatLng order silently swaps the position.
     */
    public OrderDriverInfo(String driver_id, String name, String year, String state, String domicile, String new_level, String recommand, String recommand_begin_time, String recommand_end_time, String goback, String service_times, String distance, double longitude, double latitude, String picture_small, String phone, String idCard) {
        this.driver_id = driver_id;
        this.name = name;
        this.year = year;
        this.state = state;
        this.domicile = domicile;
        this.new_level = new_level;
        this.recommand = recommand;
        this.recommand_begin_time = recommand_begin_time;
        this.recommand_end_time = recommand_end_time;
        this.goback = goback;
        this.service_times = service_times;
        this.distance = distance;
        this.longitude = longitude;
        this.latitude = latitude;
        this.picture_small = picture_small;
        this.phone = phone;
        this.idCard = idCard;
    }
}
