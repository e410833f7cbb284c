package com.sdk.platform.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateKit {
    private static final String DATE = "yyyy-MM-dd";
    private static final String MILLIS = "yyyy-MM-dd HH:mm:ss.SSS";

    public static String formatDate(long millis) {
        return new SimpleDateFormat(DATE, Locale.ROOT).format(new Date(millis));
    }

    public static String formatMillis(long millis) {
        return new SimpleDateFormat(MILLIS, Locale.ROOT).format(new Date(millis));
    }

    //当前时间加减天数
    public static Date nowAdd(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    //formatDate 的逆运算，无法解析时返回 null
    public static Date parseDate(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE, Locale.ROOT);
            format.setLenient(false);
            return format.parse(text);
        } catch (Exception e) {
            return null;
        }
    }
}
