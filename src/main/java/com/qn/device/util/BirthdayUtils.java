/*
 * Computes an age in whole years and formats dates as yyyy-MM-dd.
 */
package com.qn.device.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 生日相关
 */
public class BirthdayUtils {

    // 周岁，未来的日期为负数
    public static int getAge(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        // Takes the year difference first, then one less if this year's birthday is still ahead: a
        // birthday thirty years back but one day later in the calendar gives 30 - 1 = 29.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // 今年的生日还没到
        birth.set(Calendar.YEAR, now.get(Calendar.YEAR));
        if (now.before(birth)) {
            age--;
        }
        return age;
    }

    public static String format(Date date) {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
