package pro.rnds.appeals;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 2131099685;
    public static int ic_launcher_background = 2131099800;
    public static int purple_200 = 2131100473;
    public static int purple_500 = 2131100474;
    public static int purple_700 = 2131100475;
    public static int teal_200 = 2131100499;
    public static int teal_700 = 2131100500;
    public static int white = 2131100506;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 2131231049;
    public static int ic_launcher_foreground = 2131231050;
    public static int ic_push = 2131231073;
  }

  public static final class id {
    private id() {}

    public static int content = 2131362007;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 2131558428;
    public static int auth_activity = 2131558437;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131755009;
    public static int ic_launcher_foreground = 2131755010;
    public static int ic_launcher_round = 2131755011;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2132017192;
    public static int default_notification_channel_id = 2132017319;
    public static int default_web_client_id = 2132017320;
    public static int firebase_database_url = 2132017393;
    public static int gcm_defaultSenderId = 2132017396;
    public static int google_api_key = 2132017397;
    public static int google_app_id = 2132017398;
    public static int google_crash_reporting_api_key = 2132017399;
    public static int google_storage_bucket = 2132017400;
    public static int project_id = 2132017579;
  }

  public static final class style {
    private style() {}

    public static int AlertDialogTheme_Light = 2132082690;
    public static int AppTheme = 2132082700;
    public static int AppThemeToolbarStyle = 2132082701;
    public static int HintText = 2132083014;
    public static int InsertCustomButtonStyleHere = 2132083015;
    public static int TextInputLayoutAppearance = 2132083255;
    public static int Theme_Appeals = 2132083279;
    public static int ToolbarTextAttr = 2132083474;
    public static int Widget_MyApp_TextInputLayout = 2132083858;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2132213760;
    public static int data_extraction_rules = 2132213761;
    public static int provider_paths = 2132213763;
  }
}
