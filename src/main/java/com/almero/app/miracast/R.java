package com.almero.app.miracast;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int color_action_button_bg=0x7f050012;
        public static final int color_action_button_text=0x7f050011;
        public static final int color_action_button_text_disabled=0x7f050013;
        public static final int color_browsing_list_split=0x7f050003;
        public static final int color_edit_text=0x7f050010;
        public static final int color_list_normal=0x7f05000c;
        public static final int color_list_sub_text_disabled=0x7f05000b;
        public static final int color_list_sub_text_normal=0x7f050009;
        public static final int color_list_sub_text_pressed=0x7f05000a;
        public static final int color_list_text_disabled=0x7f050008;
        public static final int color_list_text_focused=0x7f050005;
        public static final int color_list_text_normal=0x7f050007;
        public static final int color_list_text_pressed=0x7f050004;
        public static final int color_list_text_selected=0x7f050006;
        public static final int color_pref_empty_main=0x7f050001;
        public static final int color_pref_empty_sub_text=0x7f050002;
        public static final int transparent=0x7f050000;
        public static final int tutorial_check_text=0x7f05000f;
        public static final int tutorial_text=0x7f05000e;
        public static final int tutorial_title_text=0x7f05000d;
    }
    public static final class dimen {
        public static final int action_bar_switch_padding=0x7f060000;
    }
    public static final class drawable {
        public static final int actionbar_icon_setting_w=0x7f020000;
        public static final int btn_action_button=0x7f020001;
        public static final int btn_action_button_text=0x7f020002;
        public static final int device_details_setting_selector=0x7f020003;
        public static final int ic_setting_miracast=0x7f020004;
        public static final int icon_device_me_small=0x7f020005;
        public static final int icon_device_tv_small=0x7f020006;
        public static final int icon_device_unknown_small=0x7f020007;
        public static final int no_contents_miracast=0x7f020008;
        public static final int pf_list_bg=0x7f020009;
        public static final int pf_list_subtext=0x7f02000a;
        public static final int pf_list_text=0x7f02000b;
        public static final int pt_btn_check_off_disabled_focused_holo_dark=0x7f02000c;
        public static final int pt_btn_check_off_disabled_holo_dark=0x7f02000d;
        public static final int pt_btn_check_off_focused_holo_dark=0x7f02000e;
        public static final int pt_btn_check_off_holo_dark=0x7f02000f;
        public static final int pt_btn_check_off_pressed_holo_dark=0x7f020010;
        public static final int pt_btn_check_on_disabled_focused_holo_dark=0x7f020011;
        public static final int pt_btn_check_on_disabled_holo_dark=0x7f020012;
        public static final int pt_btn_check_on_focused_holo_dark=0x7f020013;
        public static final int pt_btn_check_on_holo_dark=0x7f020014;
        public static final int pt_btn_check_on_pressed_holo_dark=0x7f020015;
        public static final int pt_btn_default_disabled_focused_holo_dark_txt=0x7f020016;
        public static final int pt_btn_default_disabled_holo_dark_txt=0x7f020017;
        public static final int pt_btn_default_focused_holo_dark_txt=0x7f020018;
        public static final int pt_btn_default_normal_holo_dark_txt=0x7f020019;
        public static final int pt_btn_default_pressed_holo_dark_txt=0x7f02001a;
        public static final int pt_dark_header=0x7f02001b;
        public static final int pt_list_focused_holo_dark=0x7f02001c;
        public static final int pt_list_pressed_holo_dark=0x7f02001d;
        public static final int pt_list_selected_holo_dark=0x7f02001e;
        public static final int shortcut_icon_new_icon_08=0x7f02001f;
        public static final int tips_locator_nor=0x7f020020;
        public static final int tips_locator_sel=0x7f020021;
        public static final int tips_miracast_land_01=0x7f020022;
        public static final int tips_miracast_land_01_e=0x7f020023;
        public static final int tips_miracast_land_02=0x7f020024;
        public static final int tips_miracast_land_02_e=0x7f020025;
        public static final int tips_miracast_land_03=0x7f020026;
        public static final int tips_miracast_land_03_e=0x7f020027;
        public static final int tips_miracast_port_01=0x7f020028;
        public static final int tips_miracast_port_01_e=0x7f020029;
        public static final int tips_miracast_port_02=0x7f02002a;
        public static final int tips_miracast_port_02_e=0x7f02002b;
        public static final int tips_miracast_port_03=0x7f02002c;
        public static final int tips_miracast_port_03_e=0x7f02002d;
        public static final int tutorial_bg=0x7f02002e;
        public static final int tutorial_btn_focused_dark=0x7f02002f;
        public static final int tutorial_btn_normal_dark=0x7f020030;
        public static final int tutorial_btn_selected_dark=0x7f020031;
        public static final int tutorial_check_btn=0x7f020032;
        public static final int vtp_btn_tutorial_end=0x7f020033;
    }
    public static final class id {
        public static final int action_button_id=0x7f0a0000;
        public static final int btn_end=0x7f0a001c;
        public static final int deviceDetails=0x7f0a0009;
        public static final int device_image=0x7f0a0004;
        public static final int device_mac_address=0x7f0a0007;
        public static final int device_name=0x7f0a0006;
        public static final int device_textlayout=0x7f0a0005;
        public static final int devicename_EditText=0x7f0a000a;
        public static final int divider=0x7f0a0008;
        public static final int empty_message_main=0x7f0a0011;
        public static final int empty_message_sub=0x7f0a0012;
        public static final int frag_list=0x7f0a000e;
        public static final int menu_resolution=0x7f0a001f;
        public static final int menu_tutorial=0x7f0a0020;
        public static final int my_device_item=0x7f0a000d;
        public static final int my_device_layout=0x7f0a000f;
        public static final int my_device_mac_address=0x7f0a0010;
        public static final int page_mark=0x7f0a001b;
        public static final int pager=0x7f0a001d;
        public static final int pairedname_EditText=0x7f0a001e;
        public static final int popup_scrollview=0x7f0a0013;
        public static final int progressBar_img=0x7f0a0016;
        public static final int progressBar_text_refresh=0x7f0a0015;
        public static final int rename_main=0x7f0a0001;
        public static final int rename_sub=0x7f0a0002;
        public static final int switchWidget=0x7f0a0014;
        public static final int tutorial_1_layout=0x7f0a0017;
        public static final int tutorial_2_layout=0x7f0a0018;
        public static final int tutorial_3_layout=0x7f0a0019;
        public static final int tutorial_base_layout=0x7f0a001a;
        public static final int tutorial_checkbox=0x7f0a000c;
        public static final int tutorial_checkview=0x7f0a000b;
        public static final int unpair_main=0x7f0a0003;
    }
    public static final class layout {
        public static final int btn_action=0x7f030000;
        public static final int device_details_list_0=0x7f030001;
        public static final int device_details_list_1=0x7f030002;
        public static final int device_item_widget=0x7f030003;
        public static final int dialog_change_devicename=0x7f030004;
        public static final int dialog_tutorial=0x7f030005;
        public static final int main=0x7f030006;
        public static final int mydevice_item_widget=0x7f030007;
        public static final int preference_empty=0x7f030008;
        public static final int preference_header_switch_item=0x7f030009;
        public static final int preference_progress_title=0x7f03000a;
        public static final int wfdvtp_help_1=0x7f03000b;
        public static final int wfdvtp_help_2=0x7f03000c;
        public static final int wfdvtp_help_3=0x7f03000d;
        public static final int wfdvtp_help_base=0x7f03000e;
        public static final int wifi_display_options=0x7f03000f;
    }
    public static final class menu {
        public static final int main_menu=0x7f090000;
    }
    public static final class string {
        public static final int Toast_off=0x7f070027;
        public static final int app_name=0x7f070000;
        public static final int cancel=0x7f070021;
        public static final int connecting_dialog_no=0x7f070014;
        public static final int connecting_dialog_title=0x7f070011;
        public static final int connecting_dialog_wifi_on=0x7f070010;
        public static final int connecting_dialog_yes=0x7f070013;
        public static final int connecting_p2p_disconnect=0x7f070015;
        public static final int connecting_terminate=0x7f07000f;
        public static final int connecting_wifi_turned_on=0x7f070016;
        public static final int devicename_dialog_message=0x7f07002c;
        public static final int devicename_dialog_save=0x7f07002d;
        public static final int empty_message_main=0x7f070009;
        public static final int empty_message_sub_off=0x7f07000a;
        public static final int my_device_dialog_btn_cancel=0x7f070005;
        public static final int my_device_dialog_btn_ok=0x7f070006;
        public static final int my_device_info=0x7f070003;
        public static final int my_device_name_change=0x7f070004;
        public static final int my_device_noname=0x7f070007;
        public static final int paired_device=0x7f07002a;
        public static final int paired_device_info=0x7f070008;
        public static final int perm_dhcp_desc=0x7f070001;
        public static final int perm_dhcp_label=0x7f070002;
        public static final int popup_cancel=0x7f070034;
        public static final int popup_ok=0x7f070033;
        public static final int progress_text_refresh=0x7f07000d;
        public static final int reconnecting_dialog_title=0x7f070012;
        public static final int rename=0x7f070028;
        public static final int resolution=0x7f07002e;
        public static final int resolution_1080=0x7f070030;
        public static final int resolution_720=0x7f07002f;
        public static final int resolution_menu_1080=0x7f070032;
        public static final int resolution_menu_720=0x7f070031;
        public static final int search_device=0x7f07000c;
        public static final int sending_screen=0x7f07002b;
        public static final int setting=0x7f07000e;
        public static final int setting_device_change_toast=0x7f070026;
        public static final int sink_select=0x7f07000b;
        public static final int status_available=0x7f07001c;
        public static final int status_connecting=0x7f07001e;
        public static final int status_playing=0x7f07001d;
        public static final int status_unavailable=0x7f07001f;
        public static final int stop=0x7f070020;
        public static final int toast_cancel_connect=0x7f070017;
        public static final int toast_connected=0x7f07001a;
        public static final int toast_end=0x7f070019;
        public static final int toast_timeout_connect=0x7f070018;
        public static final int toast_unavailable_to_connect=0x7f07001b;
        public static final int tutorial=0x7f070022;
        public static final int tutorial_check=0x7f070025;
        public static final int tutorial_dlg_desc=0x7f070023;
        public static final int tutorial_dlg_title=0x7f070024;
        public static final int unpair=0x7f070029;
    }
    public static final class style {
        public static final int ScreenTitle=0x7f080009;
        public static final int Separator=0x7f080000;
        public static final int SeparatorText=0x7f080002;
        public static final int SeparatorText_Right=0x7f080001;
        public static final int Translucent_Dialog=0x7f08000d;
        public static final int dialog_miracast=0x7f08000c;
        public static final int preference_list=0x7f080003;
        public static final int preference_list_line=0x7f080005;
        public static final int preference_list_sound=0x7f080004;
        public static final int preference_sound_loadings=0x7f080006;
        public static final int preference_text_main=0x7f080007;
        public static final int preference_text_sub=0x7f080008;
        public static final int tutorial_text=0x7f08000b;
        public static final int tutorial_title_text=0x7f08000a;
    }
    public static final class xml {
        public static final int wifi_display_settings=0x7f040000;
    }
}
