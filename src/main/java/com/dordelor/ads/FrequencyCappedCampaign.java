/*
 * Plain record of one campaign's frequency-cap row: how often it has been shown within a window,
 * the cap, the window type and the earliest time it may show next.
 */
package com.dordelor.ads;

import com.dordelor.ads.enums.FrequencyType;

public class FrequencyCappedCampaign {

    /**
     * id is the row's own key and campaignId the campaign it caps; FrequencyCapping looks rows up
     * by campaignId.
     */
    int id, campaignId;

    /**
     * Start of the current window in epoch milliseconds, reset by FrequencyCapping when the
     * frequency type changes.
     */
    long startTime;

    /**
     * End of the window in epoch milliseconds; it is -1 when the row was written with a null type.
     */
    long endTime;

    int count,maxCount;

    FrequencyType frequencyType;

    /**
     * Epoch milliseconds at which the latest applyFrequencyCap call ran, plus the delay it was
     * given.
     */
    long nextShownTime;

    public FrequencyCappedCampaign(int id, int campaignId, long startTime, long endTime,
                                   int count, int maxCount, FrequencyType frequencyType,
                                   long nextShownTime) {

        this.id = id;
        this.campaignId = campaignId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.count = count;
        this.maxCount = maxCount;
        this.frequencyType = frequencyType;
        this.nextShownTime = nextShownTime;
    }

    @Override
    public String toString() {
        return "FrequencyCappedCampaign{" +
                "id=" + id +
                ", campaignId='" + campaignId + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", count=" + count +
                ", maxCount=" + maxCount +
                ", frequencyType=" + frequencyType +
                ", nextShownTime=" + nextShownTime +
                '}';
    }
}
