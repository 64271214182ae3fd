package com.basic.appbasiclibs.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date text conversions.
 */
public class Date_Helper
{
    /** Parses value with inFmt and formats it with outFmt; "" when it does not parse. */
    public static String FormateDateFromString(String inFmt, String outFmt, String value)
    {
        try
        {
            return new SimpleDateFormat(outFmt, Locale.US).format(new SimpleDateFormat(inFmt, Locale.US).parse(value));
        }
        catch (ParseException e)
        {
            return "";
        }
    }
}
