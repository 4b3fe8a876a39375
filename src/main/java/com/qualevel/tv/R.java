package com.qualevel.tv;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int ic_atlas = 0x7f040000;
    public static int ic_bell = 0x7f040001;
    public static int ic_club = 0x7f040008;
    public static int ic_favorite = 0x7f040009;
    public static int ic_home = 0x7f04000a;
    public static int ic_live = 0x7f04000b;
    public static int ic_results = 0x7f04000c;
    public static int ic_settings = 0x7f04000d;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f080001;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f090000;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 0x7f0b0000;
  }
}
