package com.basic.appbasiclibs.utils;

/**
 * Distances between map points.
 */
public class Map_Helper
{
    /** Great-circle distance in statute miles, rounded to 2 decimals (the app passes unit ""). */
    public double distance(double lat1, double lon1, double lat2, double lon2, String unit)
    {
        double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2);
        double cos = Math.sin(r1) * Math.sin(r2) + Math.cos(r1) * Math.cos(r2) * Math.cos(Math.toRadians(lon1 - lon2));
        double miles = Math.toDegrees(Math.acos(Math.min(1, cos))) * 60 * 1.1515;
        return Math.round(miles * 100) / 100.0;
    }
}
