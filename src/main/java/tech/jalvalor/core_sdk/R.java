package tech.jalvalor.core_sdk;

public final class R {
  public static final class drawable {
  }
  
  public static final class id {
    public static final int id_7f0a0084 = 0x7F0A0084;
    
    public static final int id_7f0a0086 = 0x7F0A0086;
    
    public static final int id_7f0a00e6 = 0x7F0A00E6;
    
    public static final int dropDown = 0x7F0A0178;
    
    public static final int id_7f0a02fb = 0x7F0A02FB;
    
    public static final int id_7f0a0669 = 0x7F0A0669;
    
    public static final int id_7f0a07d4 = 0x7F0A07D4;
    
    public static final int id_7f0a082e = 0x7F0A082E;
  }
  
  public static final class layout {
    public static final int layout_7f0d00e3 = 0x7F0D00E3;
    
    public static final int layout_7f0d0178 = 0x7F0D0178;
    
    public static final int layout_7f0d0179 = 0x7F0D0179;
    
    public static final int layout_7f0d017a = 0x7F0D017A;
  }
  
  public static final class string {
    public static final int string_7f13002f = 0x7F13002F;
    
    public static final int string_7f13006d = 0x7F13006D;
    
    public static final int string_7f130210 = 0x7F130210;

    public static final int b = 0x7F13002F;

    public static final int banner_ad_size_txt = 0x7F13006D;

    public static final int native_ad_error_txt = 0x7F130210;
  }
}
