package net.weltevia.kidsworld;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int fade_out=0x7f040000;
    }
    public static final class attr {
    }
    public static final class array {
        public static final int listArray=0x7f090000;
        public static final int listValues=0x7f090001;
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f080000;
        public static final int ga_reportUncaughtExceptions=0x7f080001;
    }
    public static final class color {
        public static final int alert=0x7f0a000b;
        public static final int darkOrange=0x7f0a000d;
        public static final int green=0x7f0a0007;
        public static final int kids_bg=0x7f0a0000;
        public static final int kids_bg2=0x7f0a0001;
        public static final int list1_bg=0x7f0a0004;
        public static final int nightBlue=0x7f0a0005;
        public static final int nightGreen=0x7f0a0006;
        public static final int oldAppsBg=0x7f0a000a;
        public static final int orange=0x7f0a000c;
        public static final int parents_header=0x7f0a0002;
        public static final int parents_header_text=0x7f0a0003;
        public static final int select_item_bg=0x7f0a0008;
        public static final int select_item_text=0x7f0a0009;
    }
    public static final class drawable {
        public static final int anipuzzle_big=0x7f020000;
        public static final int atoz=0x7f020001;
        public static final int azbuka_big=0x7f020002;
        public static final int big_kolobok=0x7f020003;
        public static final int bubble=0x7f020004;
        public static final int bubble_big=0x7f020005;
        public static final int button=0x7f020006;
        public static final int button_active=0x7f020007;
        public static final int button_back=0x7f020008;
        public static final int button_back_active=0x7f020009;
        public static final int button_close=0x7f02000a;
        public static final int button_closelock=0x7f02000b;
        public static final int button_next=0x7f02000c;
        public static final int button_prev=0x7f02000d;
        public static final int cloud=0x7f02000e;
        public static final int cloud_frame=0x7f02000f;
        public static final int earth_big=0x7f020010;
        public static final int frame=0x7f020011;
        public static final int frame2=0x7f020012;
        public static final int ic_intro=0x7f020013;
        public static final int ic_launcher=0x7f020014;
        public static final int land=0x7f020015;
        public static final int land2=0x7f020016;
        public static final int night2=0x7f020017;
        public static final int night2_2=0x7f020018;
        public static final int refresh=0x7f020019;
        public static final int skazki_big=0x7f02001a;
        public static final int small_bubbles_left=0x7f02001b;
        public static final int small_bubbles_right=0x7f02001c;
        public static final int stiraika_big=0x7f02001d;
        public static final int sun2=0x7f02001e;
        public static final int youtube_small=0x7f02001f;
    }
    public static final class id {
        public static final int addAppsLayout=0x7f0c0006;
        public static final int appsGrid=0x7f0c0000;
        public static final int appsGridSelect=0x7f0c000c;
        public static final int btnAddApps=0x7f0c0008;
        public static final int btnAutoAddApps=0x7f0c0007;
        public static final int btnBack=0x7f0c002d;
        public static final int btnClose=0x7f0c0001;
        public static final int btnCloseHint=0x7f0c0002;
        public static final int btnCloseLock=0x7f0c0027;
        public static final int btnCloseLockHint=0x7f0c0029;
        public static final int btnQuit=0x7f0c0010;
        public static final int btnRestartHint=0x7f0c0028;
        public static final int btnRestartLock=0x7f0c0026;
        public static final int btnRestartTimer=0x7f0c0012;
        public static final int btnSendPassword=0x7f0c0015;
        public static final int btnSettings=0x7f0c0011;
        public static final int btnSubmitApps=0x7f0c000d;
        public static final int btnSubmitLists=0x7f0c0034;
        public static final int btnToApps=0x7f0c003b;
        public static final int btnVideo=0x7f0c0003;
        public static final int chk_apps=0x7f0c0020;
        public static final int chk_playlist=0x7f0c0023;
        public static final int email_layout=0x7f0c0017;
        public static final int enterIcBtn=0x7f0c001a;
        public static final int exitFrag=0x7f0c0004;
        public static final int feedback_email=0x7f0c0018;
        public static final int feedback_input=0x7f0c0016;
        public static final int feedback_submit=0x7f0c0019;
        public static final int homeHint=0x7f0c0009;
        public static final int homeHintText=0x7f0c000a;
        public static final int imageView=0x7f0c002f;
        public static final int img=0x7f0c001e;
        public static final int imgSelect=0x7f0c001f;
        public static final int info=0x7f0c0038;
        public static final int inputPass=0x7f0c0014;
        public static final int internet_progress_bar=0x7f0c0032;
        public static final int introLayout=0x7f0c001b;
        public static final int intro_help=0x7f0c001d;
        public static final int lblSelect=0x7f0c000b;
        public static final int loading_internet_layout=0x7f0c0031;
        public static final int loading_local_layout=0x7f0c0035;
        public static final int nightCircle=0x7f0c0025;
        public static final int offline_mode=0x7f0c0030;
        public static final int offline_mode_layout=0x7f0c002a;
        public static final int passHint=0x7f0c0013;
        public static final int playListsList=0x7f0c0033;
        public static final int playlist_select_layout=0x7f0c002e;
        public static final int progressBar=0x7f0c0022;
        public static final int promo_progress_bar=0x7f0c000e;
        public static final int promoteApps=0x7f0c000f;
        public static final int refreshButton=0x7f0c002c;
        public static final int relative_container=0x7f0c0021;
        public static final int singleVideos=0x7f0c0036;
        public static final int startBtn=0x7f0c001c;
        public static final int textLock=0x7f0c0024;
        public static final int textView=0x7f0c002b;
        public static final int timeFrag=0x7f0c0005;
        public static final int timeLeft=0x7f0c0039;
        public static final int txt=0x7f0c0037;
        public static final int videoGrid=0x7f0c003a;
    }
    public static final class integer {
        public static final int default_lock_time=0x7f0b0000;
    }
    public static final class layout {
        public static final int apps=0x7f030000;
        public static final int apps_select=0x7f030001;
        public static final int exit_fragment=0x7f030002;
        public static final int feedback=0x7f030003;
        public static final int intro=0x7f030004;
        public static final int item=0x7f030005;
        public static final int item_select=0x7f030006;
        public static final int item_select_playlist=0x7f030007;
        public static final int lock_screen=0x7f030008;
        public static final int offline_mode=0x7f030009;
        public static final int pass=0x7f03000a;
        public static final int playlist_select=0x7f03000b;
        public static final int promote_item=0x7f03000c;
        public static final int time_fragment=0x7f03000d;
        public static final int video=0x7f03000e;
        public static final int video_item=0x7f03000f;
    }
    public static final class raw {
        public static final int intro1=0x7f060000;
    }
    public static final class string {
        public static final int addAppsBtn=0x7f070006;
        public static final int app_name=0x7f070001;
        public static final int appsSelectedAuto=0x7f070057;
        public static final int appsSelectedDialogInfo=0x7f070058;
        public static final int autoAppsBtn=0x7f070055;
        public static final int btnEnterKW=0x7f070024;
        public static final int btn_send_pass=0x7f07004c;
        public static final int btn_timer_restart=0x7f070048;
        public static final int censor_blocked_app=0x7f07005a;
        public static final int chooseApps=0x7f07005b;
        public static final int chooseApps_desc=0x7f070005;
        public static final int choose_apps=0x7f070003;
        public static final int choose_apps_short=0x7f070004;
        public static final int choose_playlists=0x7f070008;
        public static final int choose_playlists_desc=0x7f07000a;
        public static final int choose_video=0x7f070007;
        public static final int email_feedback=0x7f07004d;
        public static final int email_not_send=0x7f070050;
        public static final int email_send=0x7f07004f;
        public static final int enter_email=0x7f070049;
        public static final int exitDialog_later=0x7f070040;
        public static final int exitDialog_rateBtn=0x7f07003e;
        public static final int exitDialog_reportBtn=0x7f07003f;
        public static final int exitDialog_text=0x7f07003d;
        public static final int exitDialog_title=0x7f07003c;
        public static final int fastExitEnabled=0x7f070038;
        public static final int fastExit_desc=0x7f070039;
        public static final int fast_restart_hint=0x7f070052;
        public static final int feedbackEmail_subj=0x7f070041;
        public static final int feedback_info=0x7f070026;
        public static final int flag_InitApps=0x7f070002;
        public static final int ga_trackingId=0x7f070000;
        public static final int gotoAppsBtn=0x7f070054;
        public static final int holdToExit=0x7f070037;
        public static final int intro_help=0x7f070015;
        public static final int intro_help_ICS=0x7f070017;
        public static final int latest_updates=0x7f070043;
        public static final int latest_updates_title=0x7f070042;
        public static final int loading_videos=0x7f07000c;
        public static final int locked_msg=0x7f07001d;
        public static final int msg_timer_off=0x7f070036;
        public static final int msg_timer_restart=0x7f070035;
        public static final int newi=0x7f070053;
        public static final int noAppsFound=0x7f070059;
        public static final int no_videos_msg=0x7f070032;
        public static final int offline_mode=0x7f070051;
        public static final int passHintEnabled=0x7f070029;
        public static final int pass_back_button_text=0x7f070010;
        public static final int pass_exit_button_text=0x7f07000e;
        public static final int pass_incorrect=0x7f07001f;
        public static final int pass_password_caption=0x7f070011;
        public static final int pass_settings_button_text=0x7f07000f;
        public static final int passhint_desc=0x7f07003a;
        public static final int playlist_caption=0x7f070009;
        public static final int pref_feedback_summary=0x7f070028;
        public static final int pref_feedback_title=0x7f070027;
        public static final int prefs_3g_network=0x7f07002d;
        public static final int prefs_3g_network_summary=0x7f07002e;
        public static final int prefs_enableVideo=0x7f07004e;
        public static final int prefs_locktext=0x7f07002b;
        public static final int prefs_locktext_summary=0x7f07002c;
        public static final int prefs_phone_call=0x7f070046;
        public static final int prefs_phone_call_summary=0x7f070047;
        public static final int prefscat_exit=0x7f070031;
        public static final int prefscat_main=0x7f070030;
        public static final int prefscat_network=0x7f07002f;
        public static final int prefscat_timerlock=0x7f07002a;
        public static final int quickExitBtnHelp=0x7f070045;
        public static final int recommend=0x7f07001b;
        public static final int right_pass=0x7f070012;
        public static final int selectHomeHint=0x7f070016;
        public static final int selectHomeHint_ICS=0x7f070018;
        public static final int selectYourself=0x7f070056;
        public static final int select_none=0x7f070020;
        public static final int send_feedback=0x7f070025;
        public static final int send_password=0x7f07004a;
        public static final int setPassword=0x7f070022;
        public static final int setPassword_desc=0x7f070023;
        public static final int single_videos=0x7f07000b;
        public static final int submit_apps=0x7f07001e;
        public static final int support_site=0x7f07003b;
        public static final int text_lock_warning=0x7f07000d;
        public static final int thanx_feedback=0x7f070034;
        public static final int time_limit=0x7f070014;
        public static final int time_limit_desc=0x7f070013;
        public static final int try_internet=0x7f070021;
        public static final int videos_hint=0x7f070033;
        public static final int welcome=0x7f070044;
        public static final int wifi_off_msg=0x7f07001c;
        public static final int wrong_email=0x7f07004b;
        public static final int ytPlaylist=0x7f070019;
        public static final int ytPlaylist_desc=0x7f07001a;
    }
    public static final class xml {
        public static final int prefs=0x7f050000;
    }
}
