package tech.jalvalor.customadapter;

public final class R {
  public static final class id {
    public static final int adContainerId = 2131362162;
  }
}
