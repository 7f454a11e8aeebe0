/*
 * Gson-mapped settings: a list of URL entries, each with a name and a prob value, plus an enabled
 * flag, a delay and a period.
 */
package one.cricket.app.utils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConfigParameters {

    @SerializedName("urls")
    ArrayList<URL> urls;

    @SerializedName("enabled")
    public boolean enabled;

    @SerializedName("delay")
    private long delay;

    @SerializedName("period")
    private long period;

    class URL {

        @SerializedName("name")
        String name;

        @SerializedName("prob")
        double prob;

    }

}
