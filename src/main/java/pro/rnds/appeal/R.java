package pro.rnds.appeal;

public final class R {
  private R() {}

  public static final class anim {
    public static int sending_animation = 0x7f020030;

    private anim() {}
  }

  public static final class dimen {
    public static int activity_horizontal_margin = 0x7f070051;

    public static int activity_vertical_margin = 0x7f070052;

    private dimen() {}
  }

  public static final class drawable {
    public static int close_button_background = 0x7f0800af;

    public static int empty_claim_image = 0x7f0800cd;

    public static int ic_dashboard_black_24dp = 0x7f080142;

    public static int ic_drawer_close = 0x7f080143;

    public static int ic_home_black_24dp = 0x7f080145;

    public static int ic_image_gallary_attach = 0x7f080146;

    public static int ic_lock = 0x7f08014c;

    public static int ic_map_pick = 0x7f080150;

    public static int ic_notifications_black_24dp = 0x7f08015d;

    public static int template_button = 0x7f0801f7;

    public static int tutorial_image = 0x7f080206;

    private drawable() {}
  }

  public static final class id {
    public static int action_attach = 0x7f0a0034;

    public static int addPhoto = 0x7f0a0049;

    public static int addPhotoCamera = 0x7f0a004a;

    public static int addVideo = 0x7f0a004b;

    public static int addVideoCamera = 0x7f0a004c;

    public static int addVideoGallery = 0x7f0a004d;

    public static int add_attach_card = 0x7f0a004e;

    public static int add_attach_image = 0x7f0a004f;

    public static int add_attach_text = 0x7f0a0050;

    public static int address = 0x7f0a0051;

    public static int address_hint = 0x7f0a0052;

    public static int address_lock = 0x7f0a0053;

    public static int address_pick = 0x7f0a0054;

    public static int address_pick_card = 0x7f0a0055;

    public static int address_pick_card_hint = 0x7f0a0056;

    public static int address_title = 0x7f0a0057;

    public static int address_title_layer = 0x7f0a0058;

    public static int agreeClicked = 0x7f0a005b;

    public static int appbartoolbar = 0x7f0a0067;

    public static int applyAddress = 0x7f0a006a;

    public static int archive_toolbar = 0x7f0a006c;

    public static int attachButton = 0x7f0a006f;

    public static int attachLayer = 0x7f0a0070;

    public static int attach_linear = 0x7f0a0072;

    public static int attach_oversize_text = 0x7f0a0073;

    public static int attach_preview = 0x7f0a0074;

    public static int attach_remove = 0x7f0a0075;

    public static int attach_size = 0x7f0a0076;

    public static int auth = 0x7f0a0077;

    public static int cancel_send = 0x7f0a0095;

    public static int cardMap = 0x7f0a0097;

    public static int card_state_descr = 0x7f0a0098;

    public static int categoryInputLayout = 0x7f0a009a;

    public static int categoryPick = 0x7f0a009b;

    public static int categoryPickLayer = 0x7f0a009c;

    public static int category_lock = 0x7f0a009d;

    public static int category_title_layer = 0x7f0a009e;

    public static int claimDesc = 0x7f0a00ad;

    public static int claimDescLayout = 0x7f0a00ae;

    public static int claimTitle = 0x7f0a00b8;

    public static int claimTitleLayout = 0x7f0a00b9;

    public static int claim_descr_layer = 0x7f0a00bb;

    public static int classifier_layer = 0x7f0a00c1;

    public static int classifier_name = 0x7f0a00c2;

    public static int clear_classifier = 0x7f0a00c4;

    public static int close = 0x7f0a00c9;

    public static int close_appeal = 0x7f0a00ca;

    public static int close_dialog = 0x7f0a00cb;

    public static int close_drawer = 0x7f0a00cc;

    public static int close_preview = 0x7f0a00cd;

    public static int close_rate = 0x7f0a00ce;

    public static int container = 0x7f0a00d5;

    public static int copyDesc = 0x7f0a00dc;

    public static int copyTitle = 0x7f0a00dd;

    public static int copyright = 0x7f0a00de;

    public static int createClaim = 0x7f0a00e2;

    public static int dialog_content = 0x7f0a00f5;

    public static int eclipse_card = 0x7f0a010c;

    public static int emailSettings = 0x7f0a0111;

    public static int emptyLayer = 0x7f0a0113;

    public static int fileImage = 0x7f0a0150;

    public static int fileSize = 0x7f0a0151;

    public static int fileTitle = 0x7f0a0152;

    public static int fromScroll = 0x7f0a0164;

    public static int iagree = 0x7f0a017d;

    public static int imageSending = 0x7f0a0186;

    public static int imageView = 0x7f0a0187;

    public static int imageView2 = 0x7f0a0188;

    public static int imageView3 = 0x7f0a0189;

    public static int imageView4 = 0x7f0a018a;

    public static int imageView5 = 0x7f0a018b;

    public static int imageView6 = 0x7f0a018c;

    public static int imageView8 = 0x7f0a018d;

    public static int linearLayout2 = 0x7f0a01af;

    public static int map = 0x7f0a01b7;

    public static int mapCard = 0x7f0a01b8;

    public static int mapView = 0x7f0a01bb;

    public static int map_clicker = 0x7f0a01bc;

    public static int mobile_navigation = 0x7f0a01dc;

    public static int nav_host_fragment = 0x7f0a01fd;

    public static int nav_view = 0x7f0a01ff;

    public static int navigation_dashboard = 0x7f0a0206;

    public static int navigation_home = 0x7f0a0208;

    public static int navigation_notifications = 0x7f0a0209;

    public static int new_claim = 0x7f0a020d;

    public static int new_claim_fab = 0x7f0a020e;

    public static int openAgree = 0x7f0a021b;

    public static int openArchive = 0x7f0a021c;

    public static int openDevSettings = 0x7f0a021d;

    public static int openSettings = 0x7f0a021e;

    public static int openSupport = 0x7f0a021f;

    public static int percente = 0x7f0a023d;

    public static int pickedAddressEdit = 0x7f0a0240;

    public static int pickedAddressView = 0x7f0a0241;

    public static int preview_image = 0x7f0a0246;

    public static int preview_video = 0x7f0a0247;

    public static int progress = 0x7f0a0248;

    public static int pushSettings = 0x7f0a024c;

    public static int quit = 0x7f0a024d;

    public static int rate_desc = 0x7f0a0252;

    public static int rate_desc2 = 0x7f0a0253;

    public static int rate_star1 = 0x7f0a0254;

    public static int rate_star2 = 0x7f0a0255;

    public static int rate_star3 = 0x7f0a0256;

    public static int rate_star4 = 0x7f0a0257;

    public static int rate_star5 = 0x7f0a0258;

    public static int ratingBar = 0x7f0a0259;

    public static int reason = 0x7f0a025c;

    public static int recycler = 0x7f0a025f;

    public static int relative = 0x7f0a0263;

    public static int remove_attach = 0x7f0a0264;

    public static int requestProgress = 0x7f0a0267;

    public static int rootView = 0x7f0a026d;

    public static int saveProgress = 0x7f0a0272;

    public static int sendAppeal = 0x7f0a028a;

    public static int sendRate = 0x7f0a028b;

    public static int sendingProgress = 0x7f0a028c;

    public static int smsSettings = 0x7f0a029a;

    public static int swiperefresh = 0x7f0a02c3;

    public static int textView = 0x7f0a02d9;

    public static int textView2 = 0x7f0a02da;

    public static int textView5 = 0x7f0a02dd;

    public static int textView6 = 0x7f0a02de;

    public static int textView8 = 0x7f0a02df;

    public static int textView9 = 0x7f0a02e0;

    public static int text_dashboard = 0x7f0a02e1;

    public static int text_home = 0x7f0a02e2;

    public static int text_notifications = 0x7f0a02e6;

    public static int toolbar = 0x7f0a02f4;

    public static int use_my_location = 0x7f0a0308;

    public static int userComment = 0x7f0a0309;

    public static int userCommentLabel = 0x7f0a030a;

    public static int userName = 0x7f0a030b;

    public static int user_email = 0x7f0a030c;

    public static int user_phone = 0x7f0a030d;

    public static int videoIcon = 0x7f0a030f;

    public static int www = 0x7f0a0324;

    private id() {}
  }

  public static final class layout {
    public static int app_settings = 0x7f0d0024;

    public static int dialog_pick_attach_source = 0x7f0d0039;

    public static int dialog_user_blocked = 0x7f0d003a;

    public static int fragment_about_app = 0x7f0d0046;

    public static int fragment_appeal_info = 0x7f0d0047;

    public static int fragment_archive_claim_list = 0x7f0d0048;

    public static int fragment_attach_list = 0x7f0d0049;

    public static int fragment_auth_fragment = 0x7f0d004a;

    public static int fragment_claim_create = 0x7f0d004b;

    public static int fragment_claim_create_form = 0x7f0d004c;

    public static int fragment_claim_list = 0x7f0d004d;

    public static int fragment_classifier_dialog = 0x7f0d004e;

    public static int fragment_classifier_list = 0x7f0d004f;

    public static int fragment_dashboard = 0x7f0d0050;

    public static int fragment_drawer = 0x7f0d0051;

    public static int fragment_home = 0x7f0d0052;

    public static int fragment_main_tab = 0x7f0d0053;

    public static int fragment_map_pick = 0x7f0d0054;

    public static int fragment_notifications = 0x7f0d0055;

    public static int fragment_photo_view = 0x7f0d0056;

    public static int fragment_rate = 0x7f0d0058;

    public static int fragment_tutorial = 0x7f0d0059;

    public static int frame_map = 0x7f0d005a;

    public static int inflate_attach_layer = 0x7f0d005d;

    public static int inflate_file_layer = 0x7f0d005e;

    public static int xml_attach_layout = 0x7f0d00ab;

    private layout() {}
  }

  public static final class menu {
    public static int bottom_nav_menu = 0x7f0f0000;

    private menu() {}
  }

  public static final class navigation {
    public static int mobile_navigation = 0x7f110000;

    private navigation() {}
  }

  public static final class string {
    public static int app_name = 0x7f140028;

    public static int title_activity_bottom = 0x7f140201;

    public static int title_dashboard = 0x7f140202;

    public static int title_home = 0x7f140203;

    public static int title_notifications = 0x7f140204;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 0x7f15000c;

    public static int HintText = 0x7f150146;

    public static int SplashTheme = 0x7f1501b9;

    public static int error_appearance = 0x7f150494;

    private style() {}
  }
}
