package de.melnonex.nexuscp.cloud;

public final class R {
    private R() {}

    public static final class color {
        public static int accent_bg = 2131034138;
        public static int accent_bg_strong = 2131034139;
        public static int accent_dark = 2131034140;
        public static int accent_light = 2131034141;
        public static int bg = 2131034150;
        public static int bg_elevated = 2131034151;
        public static int border = 2131034153;
        public static int border_light = 2131034154;
        public static int cat_docs = 2131034169;
        public static int cat_images = 2131034170;
        public static int cat_music = 2131034171;
        public static int cat_other = 2131034172;
        public static int cat_videos = 2131034173;
        public static int danger = 2131034174;
        public static int danger_bg = 2131034175;
        public static int info = 2131034224;
        public static int logout_text = 2131034225;
        public static int nav_active = 2131034877;
        public static int nav_inactive = 2131034878;
        public static int nav_item_color = 2131034879;
        public static int on_accent = 2131034882;
        public static int success = 2131034898;
        public static int success_bg = 2131034899;
        public static int surface = 2131034900;
        public static int surface_2 = 2131034901;
        public static int surface_3 = 2131034902;
        public static int text = 2131034909;
        public static int text_dim = 2131034910;
        public static int text_mute = 2131034911;
        public static int text_secondary = 2131034912;
        public static int transparent = 2131034915;
        public static int warning = 2131034916;
        public static int white = 2131034917;

        public static int black        = 2131034152;
        public static int accent       = 2131034137;

        private color() {}
    }

    public static final class drawable {
        public static int bg_avatar = 2131165305;
        public static int bg_avatar_accent = 2131165306;
        public static int bg_avatar_white = 2131165307;
        public static int bg_cat_docs = 2131165308;
        public static int bg_cat_images = 2131165309;
        public static int bg_cat_music = 2131165310;
        public static int bg_cat_videos = 2131165311;
        public static int bg_console = 2131165312;
        public static int bg_file_icon_bg = 2131165313;
        public static int bg_filter_btn = 2131165314;
        public static int bg_icon_accent = 2131165315;
        public static int bg_icon_surface = 2131165316;
        public static int bg_legend_dot_docs = 2131165317;
        public static int bg_legend_dot_images = 2131165318;
        public static int bg_legend_dot_other = 2131165319;
        public static int bg_legend_dot_videos = 2131165320;
        public static int bg_login_glow = 2131165321;
        public static int bg_logo_badge = 2131165322;
        public static int bg_path_chip = 2131165323;
        public static int bg_pill_status = 2131165324;
        public static int bg_search_bar = 2131165325;
        public static int bg_sheet_handle = 2131165326;
        public static int ic_add = 2131165340;
        public static int ic_arrow_up = 2131165343;
        public static int ic_check_circle = 2131165350;
        public static int ic_chevron_right = 2131165351;
        public static int ic_cloud = 2131165354;
        public static int ic_delete = 2131165355;
        public static int ic_devices = 2131165356;
        public static int ic_doc = 2131165357;
        public static int ic_download = 2131165358;
        public static int ic_email = 2131165359;
        public static int ic_file = 2131165360;
        public static int ic_filter = 2131165361;
        public static int ic_folder_open = 2131165362;
        public static int ic_folder_outline = 2131165363;
        public static int ic_image = 2131165364;
        public static int ic_info = 2131165365;
        public static int ic_lock = 2131165367;
        public static int ic_logout = 2131165368;
        public static int ic_more_vert = 2131165372;
        public static int ic_music = 2131165377;
        public static int ic_nav_activity = 2131165378;
        public static int ic_nav_backup = 2131165379;
        public static int ic_nav_files = 2131165380;
        public static int ic_nav_overview = 2131165381;
        public static int ic_nav_settings = 2131165382;
        public static int ic_notifications = 2131165383;
        public static int ic_offline = 2131165384;
        public static int ic_palette = 2131165385;
        public static int ic_people = 2131165386;
        public static int ic_photo = 2131165387;
        public static int ic_restore = 2131165388;
        public static int ic_search = 2131165389;
        public static int ic_share = 2131165391;
        public static int ic_shield = 2131165392;
        public static int ic_storage = 2131165393;
        public static int ic_sync = 2131165394;
        public static int ic_trash = 2131165395;
        public static int ic_upload = 2131165396;
        public static int ic_video = 2131165397;
        public static int progress_quota = 2131165471;
        public static int progress_upload = 2131165472;

        private drawable() {}
    }

    public static final class id {
        public static int bottom_nav = 2131230808;
        public static int et_remote_folder = 2131230925;
        public static int fragment_container = 2131230949;
        public static int nav_files = 2131231053;
        public static int nav_overview = 2131231054;
        public static int nav_settings = 2131231055;
        public static int nav_share = 2131231056;
        public static int recyclerView = 2131231119;

        public static int tv_tag                  = 2131231295;
        public static int tvTitle                 = 2131231261;
        public static int tv_meta                 = 2131231281;
        public static int swipe_refresh           = 2131231201;
        public static int btn_up                  = 2131230833;
        public static int fab_upload              = 2131230934;
        public static int tvLabel                 = 2131231258;
        public static int tile_docs               = 2131231237;
        public static int tile_images             = 2131231238;
        public static int tile_music              = 2131231239;
        public static int tile_videos             = 2131231240;
        public static int progress_panel          = 2131231112;
        public static int tv_progress             = 2131231284;
        public static int tv_target               = 2131231296;
        public static int progress_bar            = 2131231109;
        public static int view_pager              = 2131231308;
        public static int tab_layout              = 2131231206;
        public static int recent_files_container  = 2131231117;
        public static int chip_group_type         = 2131230853;
        public static int chip_other              = 2131230856;
        public static int tv_icon                 = 2131231279;
        public static int card_files              = 2131230838;
        public static int card_photos             = 2131230840;
        public static int tv_sync_folder          = 2131231294;
        public static int chip_images             = 2131230854;
        public static int fabAdd                  = 2131230932;
        public static int btn_login               = 2131230822;
        public static int ivIcon                  = 2131230978;
        public static int tv_quota_label          = 2131231286;
        public static int et_password             = 2131230924;
        public static int et_email                = 2131230923;
        public static int chip_music              = 2131230855;
        public static int tv_count_videos         = 2131231272;
        public static int tvUsername              = 2131231262;
        public static int tv_size_videos          = 2131231293;
        public static int switch_sync             = 2131231204;
        public static int btn_back                = 2131230816;
        public static int chip_all                = 2131230851;
        public static int btn_download            = 2131230819;
        public static int btn_upgrade             = 2131230834;
        public static int row_sessions            = 2131231138;
        public static int tv_count_music          = 2131231271;
        public static int checkbox                = 2131230849;
        public static int progress                = 2131231108;
        public static int card_folder             = 2131230839;
        public static int tv_quota_pct            = 2131231287;
        public static int etSearch                = 2131230919;
        public static int tvMeta                  = 2131231259;
        public static int row_accounts            = 2131231129;
        public static int tv_size                 = 2131231289;
        public static int passLayout              = 2131231095;
        public static int tv_email                = 2131231274;
        public static int tv_path                 = 2131231283;
        public static int btn_space               = 2131230831;
        public static int btnGenerate             = 2131230813;
        public static int btn_restore_all         = 2131230828;
        public static int etUsername              = 2131230922;
        public static int tv_name                 = 2131231282;
        public static int row_about               = 2131231128;
        public static int btn_apply               = 2131230815;
        public static int empty_state             = 2131230912;
        public static int row_notifications       = 2131231134;
        public static int tv_message              = 2131231280;
        public static int tv_backup_count         = 2131231267;
        public static int btnCopyUser             = 2131230812;
        public static int emptyState              = 2131230911;
        public static int chip_docs               = 2131230852;
        public static int tv_account_email        = 2131231263;
        public static int tvStatus                = 2131231260;
        public static int btn_more                = 2131230824;
        public static int progress_quota          = 2131231113;
        public static int card_account            = 2131230837;
        public static int tv_version              = 2131231301;
        public static int toolbar                 = 2131231246;
        public static int iv_icon                 = 2131230979;
        public static int btnCopyPass             = 2131230811;
        public static int et_share_path           = 2131230927;
        public static int btn_clear               = 2131230817;
        public static int row_large               = 2131231133;
        public static int tv_date                 = 2131231273;
        public static int et_search               = 2131230926;
        public static int btnBackup               = 2131230810;
        public static int chip_videos             = 2131230857;
        public static int recycler_view           = 2131231120;
        public static int switchAuto              = 2131231202;
        public static int tv_quota_detail         = 2131231285;
        public static int card_storage            = 2131230841;
        public static int tv_backup_state         = 2131231268;
        public static int etNote                  = 2131230917;
        public static int sort_group              = 2131231178;
        public static int row_security            = 2131231137;
        public static int tv_usage_label          = 2131231299;
        public static int et_sync_interval        = 2131230928;
        public static int row_backup              = 2131231130;
        public static int progress_usage          = 2131231114;
        public static int tv_count_docs           = 2131231269;
        public static int til_share_path          = 2131231236;
        public static int btn_see_all             = 2131230830;
        public static int etPassword              = 2131230918;
        public static int tv_quota_used           = 2131231288;
        public static int tv_time                  = 2131231297;
        public static int tv_account_name         = 2131231264;
        public static int row_trash                = 2131231139;
        public static int btn_delete              = 2131230818;
        public static int btn_reset                = 2131230827;
        public static int fab_share_file            = 2131230933;
        public static int btn_new_folder           = 2131230825;
        public static int tv_usage_pct              = 2131231300;
        public static int tv_trash_size             = 2131231298;
        public static int btn_sync_now              = 2131230832;
        public static int tv_size_docs             = 2131231290;
        public static int row_privacy              = 2131231136;
        public static int row_offline              = 2131231135;
        public static int tv_size_other            = 2131231292;
        public static int btn_logout               = 2131230823;
        public static int btn_pick_folder          = 2131230826;
        public static int btn_filter               = 2131230821;
        public static int row_imprint              = 2131231131;
        public static int tv_size_images           = 2131231291;
        public static int btn_empty_trash          = 2131230820;
        public static int tv_count_images            = 2131231270;
        public static int btn_save_sync            = 2131230829;
        public static int tv_empty                 = 2131231275;
        public static int tv_empty_hint            = 2131231276;
        public static int tv_empty_title           = 2131231277;
        public static int tv_error                 = 2131231278;
        public static int btnRestore               = 2131230814;
        public static int etTitle                  = 2131230920;
        public static int etUrl                    = 2131230921;
        public static int searchLayout             = 2131231151;
        public static int tv_avatar                = 2131231265;
        public static int tv_avatar_initials       = 2131231266;

        private id() {}
    }

    public static final class layout {
        public static int activity_app_backup = 2131427356;
        public static int activity_login = 2131427357;
        public static int activity_main = 2131427358;
        public static int activity_vault = 2131427359;
        public static int dialog_filter_sort = 2131427376;
        public static int dialog_share_file = 2131427377;
        public static int dialog_vault_entry = 2131427378;
        public static int fragment_activity = 2131427380;
        public static int fragment_backup = 2131427381;
        public static int fragment_files = 2131427382;
        public static int fragment_overview = 2131427383;
        public static int fragment_settings = 2131427384;
        public static int fragment_shared = 2131427385;
        public static int fragment_shared_list = 2131427386;
        public static int fragment_storage = 2131427387;
        public static int fragment_trash = 2131427388;
        public static int item_app = 2131427392;
        public static int item_file = 2131427393;
        public static int item_log = 2131427394;
        public static int item_recent_file = 2131427395;
        public static int item_vault = 2131427396;

        private layout() {}
    }

    public static final class menu {
        public static int bottom_nav_menu = 2131558400;

        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {}
    }

    public static final class raw {
        public static int panel_cert = 2131755008;

        private raw() {}
    }

    public static final class string {
        public static int app_name             = 2131820572;
        public static int backup_files         = 2131820574;
        public static int backup_files_desc    = 2131820575;
        public static int backup_folder        = 2131820576;
        public static int backup_folder_desc   = 2131820577;
        public static int backup_photos        = 2131820578;
        public static int backup_photos_desc   = 2131820579;
        public static int backup_subtitle      = 2131820580;
        public static int backup_title         = 2131820581;
        public static int error_login_failed   = 2131820602;
        public static int login_button         = 2131820612;
        public static int login_email          = 2131820613;
        public static int login_footer         = 2131820614;
        public static int login_password       = 2131820615;
        public static int login_subtitle       = 2131820616;
        public static int login_title          = 2131820617;
        public static int nav_activity         = 2131820718;
        public static int nav_backup           = 2131820719;
        public static int nav_files            = 2131820720;
        public static int nav_overview         = 2131820721;
        public static int nav_settings         = 2131820722;
        public static int nav_share            = 2131820723;
        public static int legal_privacy        = 2131820611;
        public static int legal_imprint        = 2131820610;
        public static int url_imprint          = 2131820741;
        public static int url_privacy          = 2131820743;
        public static int url_portal           = 2131820742;
        public static int shared_by_me         = 2131820735;
        public static int shared_with_me       = 2131820736;
        private string() {}
    }

    public static final class style {
        public static int Text_SectionLabel               = 2131886515;
        public static int Theme_NexusCpCloud              = 2131886738;
        public static int Theme_NexusCpCloud_Login        = 2131886739;
        public static int Widget_NexusCp_Button           = 2131887230;
        public static int Widget_NexusCp_Button_Icon      = 2131887231;
        public static int Widget_NexusCp_Button_Outlined    = 2131887232;
        public static int Widget_NexusCp_Button_Tonal       = 2131887233;
        public static int Widget_NexusCp_Card             = 2131887234;
        public static int Widget_NexusCp_TextInputLayout  = 2131887235;

        private style() {}
    }

    public static final class xml {
        public static int autofill_service = 2132017152;
        public static int file_provider_paths = 2132017153;
        public static int network_security_config = 2132017154;

        private xml() {}
    }
}
