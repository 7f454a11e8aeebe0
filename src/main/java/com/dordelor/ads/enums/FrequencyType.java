/*
 * Period options passed to frequency capping: none, daily, weekly or monthly.
 */
package com.dordelor.ads.enums;

public enum FrequencyType {
    NONE,
    DAILY,
    WEEKLY,
    MONTHLY
}
