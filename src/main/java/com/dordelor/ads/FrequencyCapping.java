/*
 * Records a campaign showing against its frequency cap in the database. Each recording call either
 * increments the campaign's existing row or inserts a new one with count 1. In both cases the next
 * allowed show time becomes now plus the delay, and a change of frequency type restarts the
 * window.
 */
package com.dordelor.ads;

import android.content.ContentValues;
import android.content.Context;

import com.dordelor.ads.enums.FrequencyType;
import com.dordelor.ads.utils.DBHandler;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

public class FrequencyCapping {

    /**
     * Shared handle, reassigned on each applyFrequencyCap call that gets past the early return.
     */
    public static DBHandler dbHandler;

    public static void applyFrequencyCap(int campaignId, FrequencyType type,
                                         int maxCount, long delay, Context context) {

        // The call returns without recording only when there is neither a frequency type nor a
        // delay; type NONE with a nonzero delay still writes a row.
        if((type == null || type.equals(FrequencyType.NONE)) && delay == 0)
            return;

        dbHandler = DBHandler.getInstance(context);
        FrequencyCappedCampaign frequencyCappedCampaign = dbHandler.getFrequencyCappedCampaign(campaignId);
        if (frequencyCappedCampaign != null)
        {
            ContentValues values = new ContentValues();
            // The count grows by one per call. The window bounds are rewritten only when the type
            // changes, so repeated calls with the same type keep the original window.
            values.put("count", frequencyCappedCampaign.count + 1);
            values.put("max_count", maxCount);
            // For example, a delay of 60000 sets next_shown_ts one minute ahead of the current
            // time.
            values.put("next_shown_ts", new Timestamp(System.currentTimeMillis()).getTime() + delay);
            // A null type never resets the window; otherwise the stored type is compared by
            // equals.
            if(type != null && !type.equals(frequencyCappedCampaign.frequencyType))
            {
                values.put("freq_type", type.name());
                values.put("start_ts", new Timestamp(System.currentTimeMillis()).getTime());
                long endTime = calculateEndTime(type);
                values.put("end_ts",endTime);
            }
            dbHandler.updateCampaign(values, campaignId);
        }
        else {
            // A first call with a null type and a nonzero delay stores an end time of -1, taken
            // from calculateEndTime.
            dbHandler.insertFrequencyCappedCampaign(campaignId,
                    new Timestamp(System.currentTimeMillis()).getTime(), calculateEndTime(type), 1, maxCount,type,new Timestamp(System.currentTimeMillis()).getTime() + delay);
        }
    }

    /**
     * Returns the current time in epoch milliseconds shifted by one day for DAILY, seven for
     * WEEKLY and thirty for MONTHLY. Other types such as NONE return the current time unchanged,
     * and a null type makes the switch throw, which the catch turns into -1.
     */
    public static long calculateEndTime(FrequencyType type)
    {
        long endTime = -1l;
        try {
            Calendar c = Calendar.getInstance();
            Date date = new Date();
            c.setTime(date);
            Date date1 = c.getTime();
            switch (type)
            {
                case DAILY:
                    c.add(Calendar.DAY_OF_YEAR, 1);
                    break;
                case WEEKLY:
                    c.add(Calendar.DAY_OF_YEAR, 7);
                    break;
                case MONTHLY:
                    c.add(Calendar.DAY_OF_YEAR, 30);
                    break;
            }
            Date date2 = c.getTime();
            endTime = date2.getTime();
        }catch (Exception e){

        }
        return endTime;
    }
}
