/*
 * Holds a phone entry with its lab number, the numbers for open and closed hours, and an opening
 * and a closing time string for each weekday. The two lookup methods take a java.util.Calendar
 * weekday constant and return the matching field. toString shows only Name.
 */
package com.ixtadex.nvkc.objects;

import java.util.Calendar;

public class Phone {
    public String Id;
    public String Name;
    public String PhoneLab;
    public String PhoneOpened;
    public String PhoneClosed;

    public String MondayOpen;
    public String MondayClosed;
    public String TuesdayOpen;
    public String TuesdayClosed;
    public String WednesdayOpen;
    public String WednesdayClosed;
    public String ThursdayOpen;
    public String ThursdayClosed;
    public String FridayOpen;
    public String FridayClosed;
    public String SaturdayOpen;
    public String SaturdayClosed;
    public String SundayOpen;
    public String SundayClosed;

    /**
     * Maps Calendar.SUNDAY (1) through Calendar.SATURDAY (7) to that day's open field; for
     * example, Calendar.WEDNESDAY (4) returns WednesdayOpen. Any other int returns the text
     * "UNKNOWN", and a valid day whose field was never set returns null.
     */
    public String getOpenTimeForDay(int day) {
        String time = "UNKNOWN";
        switch (day) {
            case Calendar.MONDAY:
                time = MondayOpen;
                break;
            case Calendar.TUESDAY:
                time = TuesdayOpen;
                break;
            case Calendar.WEDNESDAY:
                time = WednesdayOpen;
                break;
            case Calendar.THURSDAY:
                time = ThursdayOpen;
                break;
            case Calendar.FRIDAY:
                time = FridayOpen;
                break;
            case Calendar.SATURDAY:
                time = SaturdayOpen;
                break;
            case Calendar.SUNDAY:
                time = SundayOpen;
                break;
        }
        return time;
    }

    /**
     * Uses the same mapping as getOpenTimeForDay but reads the closed fields, with the same
     * "UNKNOWN" and null results.
     */
    public String getClosedTimeForDay(int day) {
        String time = "UNKNOWN";
        switch (day) {
            case Calendar.MONDAY:
                time = MondayClosed;
                break;
            case Calendar.TUESDAY:
                time = TuesdayClosed;
                break;
            case Calendar.WEDNESDAY:
                time = WednesdayClosed;
                break;
            case Calendar.THURSDAY:
                time = ThursdayClosed;
                break;
            case Calendar.FRIDAY:
                time = FridayClosed;
                break;
            case Calendar.SATURDAY:
                time = SaturdayClosed;
                break;
            case Calendar.SUNDAY:
                time = SundayClosed;
                break;
        }
        return time;
    }

    public String toString() {
        return Name;
    }
}
