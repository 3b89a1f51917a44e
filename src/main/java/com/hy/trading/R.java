package com.hy.trading;

public final class R {
    private R() {}

    public static final class anim {
        public static final int trading_dialog_enter = 2130772010;
        public static final int trading_dialog_exit = 2130772011;
        public static final int trading_dialog_slide_dismiss = 2130772012;
        public static final int trading_dialog_slide_show = 2130772013;
        public static final int trading_fade_enter = 2130772014;
        public static final int trading_fade_exit = 2130772015;
        public static final int trading_push_bottom_in = 2130772016;
        public static final int trading_push_bottom_out = 2130772017;
        public static final int trading_push_up_in = 2130772018;
        public static final int trading_push_up_out = 2130772019;
        private anim() {}
    }

    public static final class color {
        public static final int permissionx_default_dialog_bg = 2131099874;
        public static final int permissionx_split_line = 2131099875;
        public static final int permissionx_text_color = 2131099876;
        public static final int permissionx_tint_color = 2131099877;
        public static final int purple_200 = 2131099886;
        public static final int purple_500 = 2131099887;
        public static final int purple_700 = 2131099888;
        public static final int teal_200 = 2131099925;
        public static final int teal_700 = 2131099926;
        public static final int trading_color_main = 2131099931;
        public static final int trading_sdk_black = 2131099932;
        public static final int trading_sdk_white = 2131099933;
        public static final int trading_text_bg_gray = 2131099934;
        public static final int trading_tool_bar_color = 2131099935;
        public static final int trading_transparent = 2131099936;
        private color() {}
    }

    public static final class drawable {
        public static final int permissionx_default_dialog_bg = 2131230884;
        public static final int permissionx_ic_alert = 2131230885;
        public static final int permissionx_ic_install = 2131230886;
        public static final int permissionx_ic_notification = 2131230887;
        public static final int permissionx_ic_setting = 2131230888;
        public static final int selector_bt_commit = 2131230889;
        public static final int shape_load_bg = 2131230891;
        public static final int shape_white_corners_10 = 2131230892;
        private drawable() {}
    }

    public static final class id {
        public static final int backToIconImg = 2131296351;
        public static final int clipImageLayout = 2131296395;
        public static final int glide_custom_view_target_tag = 2131296513;
        public static final int inputEt = 2131296533;
        public static final int iv_actionBar_back = 2131296539;
        public static final int iv_image = 2131296540;
        public static final int iv_item_check = 2131296541;
        public static final int iv_item_gif = 2131296542;
        public static final int iv_item_image = 2131296543;
        public static final int iv_item_imageCover = 2131296544;
        public static final int iv_main_play = 2131296545;
        public static final int layout_actionBar = 2131296557;
        public static final int ll_back = 2131296569;
        public static final int ll_pre_select = 2131296570;
        public static final int mWebView = 2131296583;
        public static final int message = 2131296606;
        public static final int messageText = 2131296607;
        public static final int negativeBtn = 2131296643;
        public static final int negativeLayout = 2131296644;
        public static final int okTv = 2131296653;
        public static final int permissionIcon = 2131296668;
        public static final int permissionText = 2131296669;
        public static final int permissionsLayout = 2131296670;
        public static final int placeView = 2131296672;
        public static final int positiveBtn = 2131296676;
        public static final int positiveLayout = 2131296677;
        public static final int rl_main_bottom = 2131296705;
        public static final int rv_main_imageFolders = 2131296709;
        public static final int rv_main_images = 2131296710;
        public static final int srl_item = 2131296860;
        public static final int statusView = 2131296868;
        public static final int testTv = 2131296890;
        public static final int toast = 2131296921;
        public static final int tv_actionBar_commit = 2131296939;
        public static final int tv_actionBar_title = 2131296940;
        public static final int tv_image_time = 2131296941;
        public static final int tv_item_folderName = 2131296942;
        public static final int tv_item_imageSize = 2131296943;
        public static final int tv_item_videoDuration = 2131296944;
        public static final int tv_main_imageFolders = 2131296946;
        public static final int tv_sure = 2131296947;
        public static final int vp_main_preImage = 2131296967;
        public static final int webRootLayout = 2131296969;
        private id() {}
    }

    public static final class layout {
        public static final int activity_crop_image = 2131492894;
        public static final int activity_imagepicker = 2131492897;
        public static final int activity_pre_image = 2131492898;
        public static final int activity_trading_sdk_main = 2131492901;
        public static final int dialog_input_trading = 2131492932;
        public static final int include_layout_actionbar = 2131492937;
        public static final int item_recyclerview_camera = 2131492938;
        public static final int item_recyclerview_folder = 2131492939;
        public static final int item_recyclerview_image = 2131492940;
        public static final int item_recyclerview_video = 2131492941;
        public static final int layout_loading_view = 2131492945;
        public static final int permissionx_default_dialog_layout = 2131492995;
        public static final int permissionx_permission_item = 2131492996;
        public static final int pop_window_back_to = 2131492997;
        public static final int pop_window_goods_shelves = 2131492998;
        public static final int pop_window_goods_shelves_landscape = 2131492999;
        public static final int pop_window_input = 2131493000;
        public static final int pop_window_sdkh5 = 2131493001;
        public static final int pop_window_sdkh5_landscape = 2131493002;
        public static final int window_image_folders = 2131493076;
        private layout() {}
    }

    public static final class mipmap {
        public static final int ic_loading = 2131558427;
        public static final int icon_actionbar_back = 2131558428;
        public static final int icon_album_index = 2131558429;
        public static final int icon_gif = 2131558430;
        public static final int icon_image_camera = 2131558431;
        public static final int icon_image_check = 2131558432;
        public static final int icon_image_checked = 2131558433;
        public static final int icon_image_default = 2131558434;
        public static final int icon_image_folder = 2131558435;
        public static final int icon_image_folder_checked = 2131558436;
        public static final int icon_video = 2131558437;
        public static final int icon_video_play = 2131558438;
        public static final int select_back = 2131558439;
        public static final int trading_back_to_icon = 2131558443;
        public static final int zanwushuju = 2131558565;
        private mipmap() {}
    }

    public static final class string {
        public static final int all_media = 2131689524;
        public static final int all_video = 2131689526;
        public static final int confirm = 2131689664;
        public static final int confirm_msg = 2131689665;
        public static final int image_num = 2131689678;
        public static final int image_picker = 2131689679;
        public static final int image_select = 2131689680;
        public static final int loading_desc_str = 2131689694;
        public static final int permission_toast = 2131689751;
        public static final int permissionx_access_background_location = 2131689752;
        public static final int permissionx_body_sensor_background = 2131689753;
        public static final int permissionx_manage_external_storage = 2131689754;
        public static final int permissionx_post_notification = 2131689755;
        public static final int permissionx_request_install_packages = 2131689756;
        public static final int permissionx_system_alert_window = 2131689757;
        public static final int permissionx_write_settings = 2131689758;
        public static final int scanner_image = 2131689765;
        public static final int select_image_max = 2131689767;
        public static final int single_type_choose = 2131689772;
        public static final int take_photo = 2131689895;
        private string() {}
    }

    public static final class style {
        public static final int LoadingDialog = 2131755240;
        public static final int PermissionXDefaultDialog = 2131755252;
        public static final int imageFolderAnimator = 2131755733;
        public static final int tradingAnimBottom = 2131755740;
        public static final int tradingAnimFade = 2131755741;
        public static final int tradingAnimUp = 2131755742;
        public static final int tradingBasicDialogAnim = 2131755743;
        public static final int tradingCustomDialog = 2131755744;
        public static final int tradingTransparentActivity = 2131755745;
        public static final int trading_progress_dialog = 2131755746;
        private style() {}
    }

    public static final class xml {
        public static final int file_paths = 2131886080;
        public static final int image_picker = 2131886081;
        private xml() {}
    }
}
