// Stand-in for the FormatDate class of an outside library that no registry serves: date to text
// and whole days between two dates. Only the members the app calls.
package br.com.ubiquesoftlib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FormatDate {

    public static String ToString(Date date) {
        return ToString(date, "dd/MM/yyyy HH:mm");
    }

    public static String ToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String getNowString(String pattern) {
        return ToString(new Date(), pattern);
    }

    /** Whole days from inicio to fim. */
    public static long intervaloEntreDatas(Date inicio, Date fim) {
        return TimeUnit.MILLISECONDS.toDays(fim.getTime() - inicio.getTime());
    }
}
