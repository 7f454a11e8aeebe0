/*
 * Linear layout holding a shared two-decimal format, so 1.5 prints as "1.50".
 */
package com.dordelor.ads.winnerpoll;

import android.widget.LinearLayout;

import java.text.DecimalFormat;

public class WinnerPollBannerView extends LinearLayout{

    private static final DecimalFormat oddsFormat;
    static {
        oddsFormat=new DecimalFormat("0.00");
    }

    protected WinnerPollBannerView() {
        super(null);
    }
}
