package cn.uc.paysdk.log.impl;

import java.io.File;
import java.io.FileFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日志文件名 "通道_yyyyMMdd.log"; 作为过滤器时选出文件名日期早于 date 前 days 天的日志
 */
public class DateLogFileName implements FileFilter {
    private static final String PATTERN = "yyyyMMdd";
    private final long limit;

    public DateLogFileName(Date date, int days) {
        limit = startOfDay(date, days);
    }

    public static String name(String channel, Date date) {
        return channel + "_" + new SimpleDateFormat(PATTERN, Locale.US).format(date) + ".log";
    }

    /** date 前 days 天的零点 */
    static long startOfDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Override
    public boolean accept(File file) {
        String name = file.getName();
        int start = name.indexOf('_') + 1;
        if (!file.isFile() || start == 0 || name.length() < start + PATTERN.length()) {
            return false;
        }
        try {
            Date day = new SimpleDateFormat(PATTERN, Locale.US).parse(name.substring(start, start + PATTERN.length()));
            return day.getTime() < limit;
        } catch (ParseException e) {
            return false;
        }
    }
}
