/*
 * Converts epoch-millisecond values, digit strings and formatted date text into one another, and
 * compares date strings. Each call creates its own SimpleDateFormat, using the default time zone
 * and locale. Because the formatters are never shared, the thread-unsafe SimpleDateFormat is not
 * used from two threads at once.
 */
package com.dramelor.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 转化时间的工具类
 */
public class MyTimeUtils {
    public static String getLongToDate(long time){
        Date date=new Date(time);
        SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd");
        return sd.format(date);
    }
    /**
     * 将“yyyy-MM-dd HH:mm:ss”格式 转为“yyyy-MM-dd”
     */
    public static String formatTime(String time) {
        // Returns null when time does not parse. parse needs only a matching prefix, so
        // "2015-06-04 19:29:47.0" gives "2015-06-04".
        SimpleDateFormat oldFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = null;
        try {
            Date date = oldFmt.parse(time);
            SimpleDateFormat newFmt=new SimpleDateFormat("yyyy-MM-dd");
            format =newFmt.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return format;
    }
    public static String getStringToDate(String time){
        // time must be decimal milliseconds, or parseLong throws NumberFormatException.
        long times = Long.parseLong(time);
        return getLongToDate(times);
    }
    public static String getStringToTime(String time){
       Long times = Long.parseLong(time);
        return getStringToTime(times);
    }
    public static String getStringToTime(Long times){
        Date date=new Date(times);
        SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sd.format(date);
    }
    public static boolean compareStimeAndEtimeDoubleDigit(String startTime, String endTime){
        //范例时间格式 - - 2015-06-04 19:29:47.0
        if(startTime.compareTo(endTime)<0){
            return true;
        }
        return false;


    }

    /**
     * 比较时间大小 如： "2015-7-15   2015-10-15 true
     * @param startTime
     * @param endTime
     * @return
     */
    public static boolean compareStimeAndEtimeSingleDigit(String startTime, String endTime) {
        boolean flag=false;
        // Lenient parsing of "yyyy-M-d" also accepts zero-padded months and days. Equal dates and
        // unparseable input both return false.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-M-d");
        try {
            Date startDate=simpleDateFormat.parse(startTime);
            Date endDate=simpleDateFormat.parse(endTime);
            int  compareTo = startDate.compareTo(endDate);
            if (compareTo<0) {
                flag=true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 将以20140304开头且长度大于8的时间串变为2014-03-04，否则返回空串
     * @param time 以20140304形式开头的时间
     * @return
     */
    public static String formatDateStrToDate(String time){
        String onlyTime="";
        if (StringUtils.isNotEmpty(time)) {
           // The string needs more than 8 characters, so exactly "20140304" returns "".
           // "20140304123000" gives "2014-03-04". The characters are not checked to be digits.
           if (time.length()>8){
            String time8=time.substring(0,8);
            String year = time8.substring(0, 4);
            String month = time8.substring(4, 6);
            String day = time8.substring(6, 8);
            onlyTime=year+"-"+month+"-"+day;
           }
        }
        return onlyTime;
    }

}
