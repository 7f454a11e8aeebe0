/*
 * Holds the settings of one app open ad, from media links and request body to frequency capping,
 * gap time and two ad-unit queues, and lets the object cross Android component or process
 * boundaries as a Parcelable. The full constructor fills every field. The Parcel constructor,
 * reached through CREATOR, reads back the subset that writeToParcel writes, in the same order.
 * Callers read the queues and capping settings through getters, and only the Lottie JSON can be
 * changed after construction.
 */
package com.dordelor.ads.appopen;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordelor.ads.enums.FrequencyType;

import java.util.LinkedList;
import java.util.Queue;

public class AppOpenAdData implements Parcelable {

    int campaignId;
    int mediaType;
    String clickUrl;
    String imgUrl;
    String lottieUrl;
    String htmlLink;
    String adUnit;
    String videoUrl;
    String cachedVideoUrl;
    String lottieJsonObject;
    /**
     * Defaults to an empty JSON object, but both constructors overwrite it, so it holds whatever
     * was passed in or read from the Parcel, null included.
     */
    String requestBody = "{}";

    /**
     * Only this queue has an initializer, so an object rebuilt from a Parcel keeps it empty,
     * because the Parcel format carries no queue.
     */
    Queue waterfallAdUnits = new LinkedList();
    /**
     * Returned by getFallbackAdUnits; the Parcel constructor replaces it with a new empty list.
     */
    Queue dummyWaterfallAdUnits;

    int frequencyMaxCount;
    FrequencyType frequencyType;
    int showGapTime;
    boolean logEnabled;
    /**
     * Not written to the Parcel, so a rebuilt copy has it null.
     */
    FirebaseCrashlytics firebaseCrashlytics;

    /**
     * Android calls createFromParcel to rebuild objects written by writeToParcel; newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<AppOpenAdData> CREATOR = new Parcelable.Creator<AppOpenAdData>() {
        @Override
        public AppOpenAdData createFromParcel(Parcel source) {
            return new AppOpenAdData(source);
        }

        @Override
        public AppOpenAdData[] newArray(int size) {
            return new AppOpenAdData[size];
        }
    };

    /**
     * Stores every argument as given, with no checks and no copies, so the two queues are shared
     * with the caller and changes on either side are seen by both.
     */
    public AppOpenAdData(int campaignId, int mediaType, String clickUrl, String imgUrl, String lottieUrl,
                         String htmlLink, String lottieJsonObject, String adUnit, String requestBody,
                         Queue waterfallAdUnits, Queue dummyWaterfallAdUnits, int frequencyMaxCount,
                         FrequencyType frequencyType, int showGapTime, boolean logEnabled,
                         FirebaseCrashlytics firebaseCrashlytics, String videoUrl, String cachedVideoUrl) {
       this.campaignId = campaignId;
        this.mediaType = mediaType;
        this.clickUrl = clickUrl;
        this.imgUrl = imgUrl;
        this.lottieUrl =  lottieUrl;
        this.htmlLink =  htmlLink;
        this.adUnit =  adUnit;
       this.lottieJsonObject =  lottieJsonObject;
        this.requestBody =  requestBody;
        this.waterfallAdUnits =  waterfallAdUnits;
        this.dummyWaterfallAdUnits =  dummyWaterfallAdUnits;
        this.frequencyMaxCount =  frequencyMaxCount;
        this.frequencyType =  frequencyType;
        this.showGapTime =  showGapTime;
        this.logEnabled =  logEnabled;
        this.firebaseCrashlytics =  firebaseCrashlytics;
        this.videoUrl = videoUrl;
        this.cachedVideoUrl = cachedVideoUrl;
    }

    public Queue getFallbackAdUnits() {
        return dummyWaterfallAdUnits;
    }

    public int getFrequencyMaxCount() {
        return frequencyMaxCount;
    }

    public FrequencyType getFrequencyType() {
        return frequencyType;
    }

    public String getHtmlLink() {
        return htmlLink;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getShowGapTime() {
        return showGapTime;
    }

    /**
     * Hands out the stored queue itself, so polling it removes entries for every holder of this
     * object.
     */
    public Queue getPriorityAdUnits() {
        return waterfallAdUnits;
    }

    /**
     * The campaign id; -1 marks an ad that carries only the ad-unit queues.
     */
    public int getStatus() {
        return campaignId;
    }

    public void setLottieJsonObject(String lottieJsonObject) {
        this.lottieJsonObject = lottieJsonObject;
    }

    @Override
    public String toString() {
        return "AppOpenAdData{" +
                "campaignId=" + campaignId +
                ", mediaType=" + mediaType +
                ", clickURL='" + clickUrl + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", lottieURL='" + lottieUrl + '\'' +
                ", htmlLink='" + htmlLink + '\'' +
                ", adUnit='" + adUnit + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", cachedVideoUrl='" + cachedVideoUrl + '\'' +
                ", lottieJSONObject='" + lottieJsonObject + '\'' +
                ", requestBody='" + requestBody + '\'' +
                ", waterfallAdUnits=" + waterfallAdUnits +
                ", dummyWaterfallAdUnits=" + dummyWaterfallAdUnits +
                ", frequencyMaxCount=" + frequencyMaxCount +
                ", frequencyType=" + frequencyType +
                ", showGapTime=" + showGapTime +
                ", isLogEnabled=" + logEnabled +
                ", firebaseCrashlytics=" + firebaseCrashlytics +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fields in a fixed order that the Parcel constructor reads back one for one.
        // Adding, removing or reordering a write here needs the same change there, or later values
        // are read into the wrong fields.
        dest.writeInt(this.campaignId);
        dest.writeInt(this.mediaType);
        dest.writeString(this.adUnit);
        dest.writeString(this.clickUrl);
        dest.writeString(this.imgUrl);
        dest.writeString(this.lottieUrl);
        dest.writeString(this.htmlLink);
        dest.writeString(this.lottieJsonObject);
        dest.writeString(this.requestBody);
        dest.writeInt(this.frequencyMaxCount);
        dest.writeInt(this.showGapTime);
        // The enum travels by name: a null frequencyType throws NullPointerException here, and the
        // reader's valueOf throws for any name the enum lacks.
        dest.writeString(this.frequencyType.name());
        // The boolean travels as one byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.logEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.videoUrl);
        dest.writeString(this.cachedVideoUrl);
    }

    protected AppOpenAdData(Parcel in) {
        this.dummyWaterfallAdUnits = new LinkedList();
        this.campaignId = in.readInt();
        this.mediaType = in.readInt();
        this.adUnit = in.readString();
        this.clickUrl = in.readString();
        this.imgUrl = in.readString();
        this.lottieUrl = in.readString();
        this.htmlLink = in.readString();
        this.lottieJsonObject = in.readString();
        this.requestBody = in.readString();
        this.frequencyMaxCount = in.readInt();
        this.showGapTime = in.readInt();
        String frequencyType = in.readString();
        this.frequencyType = FrequencyType.valueOf((frequencyType));
        this.logEnabled = in.readByte() != 0;
        this.videoUrl = in.readString();
        this.cachedVideoUrl = in.readString();
    }
}
