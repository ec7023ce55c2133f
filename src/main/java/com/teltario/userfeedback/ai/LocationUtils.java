/*
 * Static helpers for service points and location state. payloadContentParsing splits a service
 * point string into maps with Name, Add, Px and Py keys. getSortedServicePointInfo then adds each
 * point's distance from the device and orders the points nearest first, through
 * calculateDistanceAndSoring and sortingByDistance. The remaining methods report whether the GPS
 * and network location providers are on, and keep a never-ask-again flag for the location
 * permission in shared preferences.
 */
package com.teltario.userfeedback.ai;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationUtils {

    /**
     * Takes longitude before latitude, but passes them on as latitude then longitude, matching
     * calculateDistanceAndSoring. An empty input list gives null rather than an empty list, and so
     * does an empty sorted result; a null list throws.
     */
    public static List<Map<String, Object>> getSortedServicePointInfo(List<Map<String, Object>> unsortingParsingResult, double myLon, double myLat) {
        List<Map<String, Object>> mSortedServicePointInfo = null;
        if (unsortingParsingResult.size() != 0) {
            mSortedServicePointInfo = calculateDistanceAndSoring(unsortingParsingResult, myLat, myLon);
            if (mSortedServicePointInfo.size() == 0)
                mSortedServicePointInfo = null;
        }
        return mSortedServicePointInfo;
    }

    /**
     * Returns null for a null payload. Field values must contain no spaces, commas, quotes or
     * braces, because each of these becomes a separator after the replacements below. A segment
     * with too few fields throws ArrayIndexOutOfBoundsException.
     */
    public static List<Map<String, Object>> payloadContentParsing(String servicePointInfoPayload) {
        List<Map<String, Object>> unsortingParsingList = new ArrayList<>();
        if (servicePointInfoPayload != null) {
            String payloadReplacerUp = servicePointInfoPayload.replace('{', ' ');
            String payloadReplacerDown = payloadReplacerUp.replace('}', ' ');
            String payloadReplacerKey = payloadReplacerDown.replaceAll("\":\"", " ");
            String payloadReplacerUnit = payloadReplacerKey.replaceAll("\"", " ");

            String[] servicePointInfoPayloadList = payloadReplacerUnit.split(",");
            for (int ServicePayloadSort = 0; ServicePayloadSort < servicePointInfoPayloadList.length; ServicePayloadSort++) {
                String[] PayloadUnit = servicePointInfoPayloadList[ServicePayloadSort].split(" ");
                // The first segment starts with two spaces, one from the brace and one from a
                // quote, so splitting on spaces gives two empty strings first. Later segments give
                // one. Example: {"a":"b" becomes two spaces, a, space, b, space, which splits to
                // empty, empty, a, b, so the first field is at index 2.
                if (ServicePayloadSort == 0) {
                    Map<String, Object> NewServicePoint = new HashMap<String, Object>();
                    NewServicePoint.put("Name", PayloadUnit[2]);
                    NewServicePoint.put("Add", PayloadUnit[3]);
                    NewServicePoint.put("Px", PayloadUnit[4]);
                    NewServicePoint.put("Py", PayloadUnit[5]);
                    unsortingParsingList.add(NewServicePoint);

                } else {
                    Map<String, Object> NewServicePoint = new HashMap<String, Object>();
                    NewServicePoint.put("Name", PayloadUnit[1]);
                    NewServicePoint.put("Add", PayloadUnit[2]);
                    NewServicePoint.put("Px", PayloadUnit[3]);
                    NewServicePoint.put("Py", PayloadUnit[4]);
                    unsortingParsingList.add(NewServicePoint);
                }
            }
        } else {
            unsortingParsingList = null;
        }
        return unsortingParsingList;
    }

    /**
     * Adds a distance key to each given map in place, then returns them sorted nearest first. Py
     * must hold the latitude and Px the longitude, both parseable as doubles, or
     * NumberFormatException follows.
     */
    public static List<Map<String, Object>> calculateDistanceAndSoring(List<Map<String, Object>> originalServicePointInfo, double lat, double lon) {

        List<Map<String, Object>> resultAfterDistanceCalculate = new ArrayList<>();
        List<Map<String, Object>> SortedServicePointInfoList;

        for (int q = 0; q < originalServicePointInfo.size(); q++) {
            String servicePointLat = originalServicePointInfo.get(q).get("Py").toString();
            String servicePointLon = originalServicePointInfo.get(q).get("Px").toString();
            float[] results = new float[1];
            // distanceBetween writes the distance in metres into results[0].
            Location.distanceBetween(lat, lon, Double.parseDouble(servicePointLat), Double.parseDouble(servicePointLon), results);
            // distance in kilometres, rounded to three decimals
            double servicePointDistance = Math.round(results[0] / 1000f * 1000.0) / 1000.0;
            Map<String, Object> servicePoint = originalServicePointInfo.get(q);
            // Stored as a string that sortingByDistance parses back. For example, 1234.56 metres
            // rounds to 1235 and is stored as 1.235.
            servicePoint.put("distance", Double.toString(servicePointDistance));
            resultAfterDistanceCalculate.add(servicePoint);
        }
        SortedServicePointInfoList = sortingByDistance(resultAfterDistanceCalculate);

        return SortedServicePointInfoList;
    }

    /**
     * Sorts the given list in place, smallest distance first, and returns that same list. Each map
     * needs a distance value that parses as a double.
     */
    public static List<Map<String, Object>> sortingByDistance(List<Map<String, Object>> result) {
        Comparator<Map<String, Object>> ServicePointInfoSortLowToHigh = new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                return Double.compare(Double.parseDouble(lhs.get("distance").toString()), Double.parseDouble(rhs.get("distance").toString()));
            }
        };
        Collections.sort(result, ServicePointInfoSortLowToHigh);
        return result;
    }

    public static boolean isGPSEnabled(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Reports whether the network location provider is enabled, which is not the same as the Wi-Fi
     * radio being on.
     */
    public static boolean isWiFiEnabled(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Both methods use the location_never_ask_again key in permission_hint_prefs. It reads false
     * until the setter runs, and nothing here writes false back.
     */
    public static boolean getNeverAskLocationPermission(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("permission_hint_prefs", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("location_never_ask_again", false);
    }

    public static void setNeverAskLocationPermission(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("permission_hint_prefs", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("location_never_ask_again", true).apply();
    }
}
