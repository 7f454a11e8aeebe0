package tech.jalvalor.customadapter;

public final class R {
  public static final class id {
    public static final int adContainerId = 2131362162;
    public static final int crackle_ad_view = 0x7F0A0FF0;
  }
}
