package com.bravovia.plm.photoviewer;

public final class R {
  private R() {}

  public static final class drawable {
    public static int ic_back = 0x7f080130;

    public static int ic_share = 0x7f08016b;

    private drawable() {}
  }

  public static final class id {
    public static int back_button_review = 0x7f0a007f;

    public static int linearLayout = 0x7f0a01ae;

    public static int photo_pager = 0x7f0a023e;

    public static int photo_view = 0x7f0a023f;

    public static int share = 0x7f0a028d;

    public static int title = 0x7f0a02f0;

    private id() {}
  }

  public static final class layout {
    public static int fragment_photo_view_layout = 0x7f0d0057;

    public static int pager_page = 0x7f0d00a1;

    private layout() {}
  }
}
