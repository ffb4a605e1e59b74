package com.selnelin.mreehbataxi;

public final class R {
  private R() {}

  public static final class anim {
    public static int fade_in = 0x7f01001c;

    public static int pulse = 0x7f01002d;

    public static int pulse_animation = 0x7f01002e;

    public static int slide_in_left = 0x7f01002f;

    public static int slide_out_right = 0x7f010030;

    private anim() {}
  }

  public static final class color {
    public static int black = 0x7f050021;

    public static int blue = 0x7f050022;

    public static int blued = 0x7f050023;

    public static int bluedark = 0x7f050024;

    public static int bluel = 0x7f050025;

    public static int bluetext = 0x7f050026;

    public static int dark_gray = 0x7f050035;

    public static int gold = 0x7f050064;

    public static int goldtwo = 0x7f050065;

    public static int gray = 0x7f050066;

    public static int green = 0x7f050067;

    public static int green_600 = 0x7f050068;

    public static int light_gray = 0x7f05006b;

    public static int light_green = 0x7f05006c;

    public static int primary = 0x7f0502fd;

    public static int red = 0x7f050306;

    public static int switch_thumb_selector = 0x7f050313;

    public static int switch_track_selector = 0x7f050314;

    public static int white = 0x7f050317;

    public static int whitee = 0x7f050318;

    private color() {}
  }

  public static final class drawable {
    public static int audio_icon = 0x7f070078;

    public static int backgoundforit = 0x7f07007b;

    public static int background = 0x7f07007c;

    public static int background_for_spinner = 0x7f07007d;

    public static int backgroundforfragement = 0x7f07007e;

    public static int backround_for_profile = 0x7f07007f;

    public static int bg = 0x7f070080;

    public static int bg1 = 0x7f070081;

    public static int bgg = 0x7f070082;

    public static int blue_circle_icon = 0x7f070083;

    public static int bluedonedorap = 0x7f070084;

    public static int bluetaxin = 0x7f070085;

    public static int btn_custom = 0x7f07008b;

    public static int button_background = 0x7f070091;

    public static int button_bg = 0x7f070092;

    public static int button_border = 0x7f070093;

    public static int button_primiry_blue = 0x7f070094;

    public static int circle_blue = 0x7f070096;

    public static int cyber = 0x7f070097;

    public static int darkomode = 0x7f070098;

    public static int destination_icon_black = 0x7f07009e;

    public static int distance = 0x7f07009f;

    public static int distination = 0x7f0700a0;

    public static int dollar = 0x7f0700a1;

    public static int edittext_bg = 0x7f0700a2;

    public static int erroooo = 0x7f0700a3;

    public static int et_custom = 0x7f0700a4;

    public static int finaliconformyapp = 0x7f0700a5;

    public static int half_green_circle = 0x7f0700a6;

    public static int ic_choose = 0x7f0700ae;

    public static int ic_diamond = 0x7f0700b1;

    public static int ic_diamond_fixed = 0x7f0700b2;

    public static int ic_gold = 0x7f0700b3;

    public static int ic_gold_fixed = 0x7f0700b4;

    public static int ic_launcher_background = 0x7f0700b6;

    public static int ic_launcher_foreground = 0x7f0700b7;

    public static int ic_silver = 0x7f0700c4;

    public static int ic_silver_fixed = 0x7f0700c5;

    public static int icon = 0x7f0700c6;

    public static int icon_pulse = 0x7f0700c7;

    public static int iconanv = 0x7f0700c8;

    public static int iconav = 0x7f0700c9;

    public static int icongreen = 0x7f0700ca;

    public static int iconnotav = 0x7f0700cb;

    public static int iconofourproject = 0x7f0700cc;

    public static int iconsecces = 0x7f0700cd;

    public static int item_ride = 0x7f0700cf;

    public static int lightmode = 0x7f0700d0;

    public static int local_taxi_24 = 0x7f0700d1;

    public static int map_24 = 0x7f0700dd;

    public static int map_darkblue = 0x7f0700de;

    public static int mapicon = 0x7f0700df;

    public static int moneyicon = 0x7f0700ec;

    public static int notificationicon = 0x7f070123;

    public static int offlineicon = 0x7f070125;

    public static int onboarding_0 = 0x7f070126;

    public static int onboarding_1 = 0x7f070127;

    public static int onboarding_2 = 0x7f070128;

    public static int onboarding_3 = 0x7f070129;

    public static int onboarding_4 = 0x7f07012a;

    public static int onboarding_5 = 0x7f07012b;

    public static int online = 0x7f07012c;

    public static int onlineiconfor = 0x7f07012d;

    public static int phone_icon = 0x7f070133;

    public static int prf = 0x7f070135;

    public static int profile = 0x7f070136;

    public static int profilepic = 0x7f070137;

    public static int rating = 0x7f070138;

    public static int ride_mode_icon = 0x7f070139;

    public static int rides = 0x7f07013a;

    public static int round_back_dark_blue5 = 0x7f07013b;

    public static int round_back_for_map_buttom = 0x7f07013c;

    public static int round_back_primiry = 0x7f07013d;

    public static int setting_blue = 0x7f07013f;

    public static int settings = 0x7f070140;

    public static int settings_24 = 0x7f070141;

    public static int settingsicon = 0x7f070142;

    public static int sound = 0x7f070145;

    public static int soundicon = 0x7f070146;

    public static int status_icon = 0x7f070147;

    public static int taxi_rides_blue = 0x7f070148;

    public static int taxiicon = 0x7f070149;

    public static int taxiwhite = 0x7f07014a;

    public static int time = 0x7f07014c;

    public static int time_icon = 0x7f07014d;

    public static int userlacation = 0x7f070151;

    public static int verification_background = 0x7f070152;

    private drawable() {}
  }

  public static final class id {
    public static int Accept_ride_button = 0x7f080001;

    public static int ButtonSign = 0x7f080004;

    public static int Client_distance = 0x7f080006;

    public static int Go_Client = 0x7f080008;

    public static int Go_Taxi = 0x7f080009;

    public static int Loginbutton = 0x7f08000a;

    public static int NumberClient = 0x7f08000d;

    public static int PasswordClient = 0x7f08000e;

    public static int Passworddriver = 0x7f08000f;

    public static int Ride_mode = 0x7f080010;

    public static int Statistics_container = 0x7f080016;

    public static int Tiem_to_arive = 0x7f080019;

    public static int Timer_container = 0x7f08001a;

    public static int audio_container = 0x7f080061;

    public static int audio_icon = 0x7f080062;

    public static int audio_line = 0x7f080063;

    public static int audio_timer = 0x7f080064;

    public static int availability_container = 0x7f080069;

    public static int availability_icon = 0x7f08006a;

    public static int backgroundLayout = 0x7f08006c;

    public static int balanceAmount = 0x7f08006d;

    public static int balanceIcon = 0x7f08006e;

    public static int balanceLabel = 0x7f08006f;

    public static int balanceLayout = 0x7f080070;

    public static int blueMrahba = 0x7f080078;

    public static int bottomContainer = 0x7f08007a;

    public static int bottomLinear = 0x7f08007b;

    public static int bottom_rating_sheet = 0x7f08007c;

    public static int btnNext = 0x7f080081;

    public static int btnSendInvitation = 0x7f080082;

    public static int btnVerify = 0x7f080083;

    public static int btn_logir_driver = 0x7f080084;

    public static int btn_register = 0x7f080085;

    public static int btn_remove = 0x7f080086;

    public static int btn_submit = 0x7f080087;

    public static int buttonsContainer = 0x7f08008e;

    public static int centerImage = 0x7f080095;

    public static int checkIcon = 0x7f08009c;

    public static int client_distination = 0x7f0800a2;

    public static int contentContainer = 0x7f0800ad;

    public static int decline_ride_button = 0x7f0800bc;

    public static int destinationRow = 0x7f0800c6;

    public static int dialogDriverDetailRoot = 0x7f0800c7;

    public static int diamondContainer = 0x7f0800c9;

    public static int driverIcon = 0x7f0800d9;

    public static int driverNameContainer = 0x7f0800da;

    public static int driver_Name = 0x7f0800db;

    public static int driver_Number = 0x7f0800dc;

    public static int driver_password = 0x7f0800dd;

    public static int driver_phone = 0x7f0800de;

    public static int end = 0x7f0800e9;

    public static int etDestination = 0x7f0800ee;

    public static int etVerificationCode = 0x7f0800ef;

    public static int et_password = 0x7f0800f0;

    public static int et_phone = 0x7f0800f1;

    public static int forgotPassword = 0x7f080103;

    public static int fragment_container = 0x7f080104;

    public static int goldContainer = 0x7f08010a;

    public static int graphContainer = 0x7f08010d;

    public static int iconDarkMode = 0x7f08011b;

    public static int iconNotifications = 0x7f08011c;

    public static int iconSound = 0x7f08011d;

    public static int icon_one = 0x7f08011f;

    public static int icon_three = 0x7f080120;

    public static int icon_two = 0x7f080121;

    public static int imgDestination = 0x7f080126;

    public static int imgDestinationIcon = 0x7f080127;

    public static int imgDiamond = 0x7f080128;

    public static int imgDistance = 0x7f080129;

    public static int imgGold = 0x7f08012a;

    public static int imgRideMode = 0x7f08012b;

    public static int imgRideModeIcon = 0x7f08012c;

    public static int imgRideTimeIcon = 0x7f08012d;

    public static int imgSilver = 0x7f08012e;

    public static int imgStatusIcon = 0x7f08012f;

    public static int imgTimeToArrive = 0x7f080130;

    public static int ivOnboard = 0x7f080139;

    public static int lineChart = 0x7f080143;

    public static int loginTitle = 0x7f080147;

    public static int logoImage = 0x7f080148;

    public static int main = 0x7f08014a;

    public static int map = 0x7f08014b;

    public static int number_diamond = 0x7f080199;

    public static int number_gold = 0x7f08019a;

    public static int number_paid_diamond = 0x7f08019b;

    public static int number_paid_gold = 0x7f08019c;

    public static int number_paid_silver = 0x7f08019d;

    public static int number_silver = 0x7f08019e;

    public static int optionDiamond = 0x7f0801b0;

    public static int optionGold = 0x7f0801b1;

    public static int optionSilver = 0x7f0801b2;

    public static int passwordContainer = 0x7f0801bc;

    public static int phoneContainer = 0x7f0801c2;

    public static int phoneIcon = 0x7f0801c3;

    public static int phoneLabel = 0x7f0801c4;

    public static int phoneNumber = 0x7f0801c5;

    public static int profileHeaderContainer = 0x7f0801ca;

    public static int profileImage = 0x7f0801cb;

    public static int profileName = 0x7f0801cc;

    public static int profileSwitchContainer = 0x7f0801cd;

    public static int progressBar = 0x7f0801ce;

    public static int radioDiamond = 0x7f0801d2;

    public static int radioGold = 0x7f0801d3;

    public static int radioSilver = 0x7f0801d4;

    public static int ratingBar = 0x7f0801d5;

    public static int ratingContainer = 0x7f0801d6;

    public static int ratingIcon = 0x7f0801d7;

    public static int ratingLabel = 0x7f0801d8;

    public static int ratingStars = 0x7f0801d9;

    public static int rating_container = 0x7f0801da;

    public static int rideOptionsContainer = 0x7f0801df;

    public static int rideOptionsRadioGroup = 0x7f0801e0;

    public static int ridesRecyclerView = 0x7f0801e1;

    public static int root_layout = 0x7f0801e6;

    public static int section_one = 0x7f0801fd;

    public static int section_three = 0x7f0801fe;

    public static int section_two = 0x7f0801ff;

    public static int signInSubtitle = 0x7f080209;

    public static int signInTitle = 0x7f08020a;

    public static int signUpSubtitle = 0x7f08020b;

    public static int silverContainer = 0x7f08020c;

    public static int spinnerRideOptions = 0x7f080218;

    public static int spinnerTimeOptions = 0x7f080219;

    public static int start = 0x7f080224;

    public static int subTitle = 0x7f08022c;

    public static int successRoot = 0x7f08022f;

    public static int successText = 0x7f080230;

    public static int supportText = 0x7f080232;

    public static int switchDarkMode = 0x7f080233;

    public static int switchDarkModeContainer = 0x7f080234;

    public static int switchNotifications = 0x7f080235;

    public static int switchNotificationsContainer = 0x7f080236;

    public static int switchSound = 0x7f080237;

    public static int switchSoundContainer = 0x7f080238;

    public static int switch_availability = 0x7f080239;

    public static int taxiContainer = 0x7f080248;

    public static int taxiIcon = 0x7f080249;

    public static int taxiLabel = 0x7f08024a;

    public static int taxiName = 0x7f08024b;

    public static int taxiNumber = 0x7f08024c;

    public static int taxiRating = 0x7f08024d;

    public static int taxi_Number = 0x7f08024e;

    public static int textDarkMode = 0x7f080251;

    public static int textNotifications = 0x7f080253;

    public static int textSound = 0x7f080254;

    public static int textViewMrehba = 0x7f080259;

    public static int text_availability = 0x7f08025a;

    public static int text_one = 0x7f08025e;

    public static int text_three = 0x7f08025f;

    public static int text_two = 0x7f080260;

    public static int timeRow = 0x7f080268;

    public static int timerTextView = 0x7f080269;

    public static int title = 0x7f08026a;

    public static int tvDestination = 0x7f08027c;

    public static int tvRideMode = 0x7f08027d;

    public static int tvRideTime = 0x7f08027e;

    public static int tvStatus = 0x7f08027f;

    public static int tv_prompt = 0x7f080280;

    public static int txtDiamond = 0x7f080281;

    public static int txtGold = 0x7f080282;

    public static int txtSilver = 0x7f080283;

    public static int usernameClient = 0x7f080289;

    public static int waiting_message = 0x7f080295;

    public static int whiteMrahba = 0x7f080297;

    private id() {}
  }

  public static final class layout {
    public static int activity_are_you = 0x7f0b001c;

    public static int activity_client_map = 0x7f0b001d;

    public static int activity_client_profile = 0x7f0b001e;

    public static int activity_client_rides = 0x7f0b001f;

    public static int activity_driver_map = 0x7f0b0020;

    public static int activity_login_client = 0x7f0b0021;

    public static int activity_logindriver = 0x7f0b0022;

    public static int activity_main = 0x7f0b0023;

    public static int activity_notactivated = 0x7f0b0024;

    public static int activity_onboarding = 0x7f0b0025;

    public static int activity_sign_up = 0x7f0b0026;

    public static int activity_sign_up_client = 0x7f0b0027;

    public static int activity_signup_success = 0x7f0b0028;

    public static int activity_taxi_map = 0x7f0b0029;

    public static int activity_taxi_profile = 0x7f0b002a;

    public static int activity_taxi_rides = 0x7f0b002b;

    public static int dialog_client_replay = 0x7f0b003d;

    public static int dialog_client_request = 0x7f0b003e;

    public static int dialog_driver_detail = 0x7f0b003f;

    public static int dialog_invitation = 0x7f0b0040;

    public static int fragment_verification = 0x7f0b0041;

    public static int item_ride = 0x7f0b0044;

    public static int rating_fragment = 0x7f0b007e;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_round = 0x7f0d0001;

    private mipmap() {}
  }

  public static final class raw {
    public static int isrgrootx1 = 0x7f0f0000;

    public static int posistivenotification = 0x7f0f0001;

    public static int recivemessage = 0x7f0f0002;

    public static int vibe = 0x7f0f0003;

    private raw() {}
  }

  public static final class string {
    public static int app_name = 0x7f10001e;

    public static int hello_blank_fragment = 0x7f100048;

    public static int login = 0x7f10004d;

    public static int password = 0x7f1000b9;

    public static int phone_number = 0x7f1000bf;

    public static int re_type_password = 0x7f1000c1;

    public static int register = 0x7f1000c2;

    public static int signup_success = 0x7f1000cf;

    public static int swipe_left_for_register = 0x7f1000d3;

    public static int swipe_right_for_login = 0x7f1000d4;

    public static int tag = 0x7f1000d5;

    public static int taxi_id = 0x7f1000d6;

    public static int your_email = 0x7f1000d9;

    public static int your_name = 0x7f1000da;

    public static int your_number = 0x7f1000db;

    public static int your_taxi_id = 0x7f1000dc;

    private string() {}
  }

  public static final class style {
    public static int Base_Theme_MreehbaTaxi = 0x7f110078;

    public static int Theme_MreehbaTaxi = 0x7f110275;

    private style() {}
  }

  public static final class xml {
    public static int activity_main_scene = 0x7f130000;

    public static int activity_main_scene2 = 0x7f130001;

    public static int backup_rules = 0x7f130002;

    public static int data_extraction_rules = 0x7f130003;

    public static int network_security_config = 0x7f130004;

    private xml() {}
  }
}
