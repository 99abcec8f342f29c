package app.scene;

import java.util.Calendar;

/**
 * The Christmas season: from the 1st of December to the 6th of January, by the device's date.
 */
public class ChristmasCalendar {
    public static boolean isChristmasTime() {
        return isChristmasTime(Calendar.getInstance());
    }

    static boolean isChristmasTime(Calendar date) {
        int month = date.get(Calendar.MONTH);
        return month == Calendar.DECEMBER
                || (month == Calendar.JANUARY && date.get(Calendar.DAY_OF_MONTH) <= 6);
    }
}
