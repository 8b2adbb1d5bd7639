/*
 * Wraps a java.util.Calendar as a date-time value with 1-based months, second-level fields and
 * ordering by the calendar's instant.
 */
package app.errors;

import app.log.CommonUtils;

import java.util.Calendar;

public class CalendarDate implements Comparable<CalendarDate>, Cloneable {

  private Calendar calendar;
  private static int YEAR = Calendar.YEAR;
  private static int MONTH = Calendar.MONTH;
  private static int DAY = Calendar.DAY_OF_MONTH;
  private static int HOUR = Calendar.HOUR_OF_DAY;
  private static int MINUTE = Calendar.MINUTE;
  private static int SECOND = Calendar.SECOND;

  private CalendarDate() {
    calendar = Calendar.getInstance();
  }

  /**
   * Calendar months start at zero, so adding 1 turns January into 1.
   */
  protected static int monthOf(Calendar calendar) {
    return calendar.get(MONTH) + 1;
  }

  public static CalendarDate now() {
    return new CalendarDate();
  }

  public int getDay() {
    return calendar.get(DAY);
  }

  public int getHour() {
    return calendar.get(HOUR);
  }

  public Object clone() {
    return this.copy();
  }

  public int getMinute() {
    return calendar.get(MINUTE);
  }

  public int getMonth() {
    return monthOf(calendar);
  }

  /**
   * Equality compares full instants, so now() and its copy() match only when the current
   * milliseconds happen to be zero, because copy rebuilds through the six-argument constructor.
   */
  public boolean equals(Object obj) {
    return obj instanceof CalendarDate && compareTo((CalendarDate) obj) == 0;
  }

  public int getSecond() {
    return calendar.get(SECOND);
  }

  public int getYear() {
    return calendar.get(YEAR);
  }

  public CalendarDate copy() {
    return new CalendarDate(getYear(), getMonth(), getDay(), getHour(),
        getMinute(), getSecond());
  }

  /**
   * Returns the internal calendar itself, so changing it changes this date.
   */
  public Calendar getCalendar() {
    return calendar;
  }

  public int compareTo(CalendarDate o) {
    // A null argument sorts before every date.
    if (o == null) return 1;
    return getCalendar().compareTo(o.getCalendar());
  }
  
  public String toString(){
    return CommonUtils.formatDate(calendar, CommonUtils.dateTimePattern);
  }
  /**
   * The month is 1-based here: month 3 is stored as Calendar month 2, March. Milliseconds are
   * cleared so equal fields give equal instants.
   */
  public CalendarDate(int year, int month, int day, int hour, int minute,
      int second) {
    calendar = Calendar.getInstance();
    calendar.set(year, month - 1, day, hour, minute, second);
    calendar.set(Calendar.MILLISECOND, 0);
  }

}
