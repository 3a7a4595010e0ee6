/*
 * Builds a new Gson per call that formats and parses Dates as month name, day, year and 12-hour
 * time.
 */
package com.dradefen.sudokuduel.utilities.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonWrapper {

    public static Gson GetGson() {

        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("MMM dd, yyyy hh:mm:ss a");

        return builder.create();


    }
}
