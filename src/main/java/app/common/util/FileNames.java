package app.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileNames {

    /** The date and time for a file name, e.g. 20240131_1542. */
    public static String timestamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmm", Locale.ROOT).format(new Date());
    }
}
