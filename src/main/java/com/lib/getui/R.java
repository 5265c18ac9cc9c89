package com.lib.getui;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f02004b;
        public static final int push=0x7f020096;
    }
    public static final class id {
        public static final int app_logo=0x7f0900f2;
        public static final int app_logo_province=0x7f0900f3;
        public static final int app_name=0x7f0900f4;
        public static final int app_name_title=0x7f0900f1;
        public static final int app_need_size=0x7f0900f7;
        public static final int app_progress=0x7f0900f8;
        public static final int app_size=0x7f0900f6;
        public static final int app_version=0x7f0900f5;
        public static final int click_down=0x7f090104;
        public static final int click_down_img=0x7f090105;
        public static final int click_upload=0x7f0900f9;
        public static final int close=0x7f090120;
        public static final int down_click_linearLayout=0x7f0900ff;
        public static final int downlaod_progress_horizontal=0x7f0901e3;
        public static final int download_app_name=0x7f0901e1;
        public static final int download_app_version=0x7f0901e2;
        public static final int download_layout=0x7f0901dd;
        public static final int getui_big_bigtext_defaultView=0x7f0900ef;
        public static final int getui_big_bigview_defaultView=0x7f0900ee;
        public static final int getui_big_defaultView=0x7f0900e6;
        public static final int getui_big_default_Content=0x7f0900e5;
        public static final int getui_big_imageView_headsup=0x7f0900e3;
        public static final int getui_big_imageView_headsup2=0x7f0900de;
        public static final int getui_big_notification=0x7f0900ea;
        public static final int getui_big_notification_content=0x7f0900ed;
        public static final int getui_big_notification_date=0x7f0900e8;
        public static final int getui_big_notification_icon=0x7f0900e7;
        public static final int getui_big_notification_icon2=0x7f0900e9;
        public static final int getui_big_notification_title=0x7f0900eb;
        public static final int getui_big_notification_title_center=0x7f0900ec;
        public static final int getui_big_text_headsup=0x7f0900e4;
        public static final int getui_bigview_banner=0x7f0900db;
        public static final int getui_bigview_expanded=0x7f0900da;
        public static final int getui_headsup_banner=0x7f0900dd;
        public static final int getui_icon_headsup=0x7f0900df;
        public static final int getui_message_headsup=0x7f0900e2;
        public static final int getui_notification__style2_title=0x7f0900d4;
        public static final int getui_notification_bg=0x7f0900cc;
        public static final int getui_notification_date=0x7f0900ce;
        public static final int getui_notification_download_content=0x7f0900d8;
        public static final int getui_notification_download_progressbar=0x7f0900d9;
        public static final int getui_notification_headsup=0x7f0900dc;
        public static final int getui_notification_icon=0x7f0900cd;
        public static final int getui_notification_icon2=0x7f0900cf;
        public static final int getui_notification_style1=0x7f0900d0;
        public static final int getui_notification_style1_content=0x7f0900d2;
        public static final int getui_notification_style1_title=0x7f0900d1;
        public static final int getui_notification_style2=0x7f0900d3;
        public static final int getui_notification_style3=0x7f0900d5;
        public static final int getui_notification_style3_content=0x7f0900d6;
        public static final int getui_notification_style4=0x7f0900d7;
        public static final int getui_time_headsup=0x7f0900e1;
        public static final int getui_title_headsup=0x7f0900e0;
        public static final int m_background=0x7f0900f0;
        public static final int manage_app=0x7f090101;
        public static final int maybe=0x7f090106;
        public static final int maybe_list=0x7f090107;
        public static final int next_time=0x7f090103;
        public static final int notification_background=0x7f0901d0;
        public static final int notification_diffsize=0x7f0901da;
        public static final int notification_fullsize=0x7f0901d9;
        public static final int notification_icon=0x7f0901d2;
        public static final int notification_layout=0x7f0901d1;
        public static final int notification_name=0x7f0901d6;
        public static final int notification_right=0x7f0901d3;
        public static final int notification_right_left=0x7f0901d4;
        public static final int notification_right_top_left=0x7f0901d5;
        public static final int notification_right_under_left=0x7f0901d8;
        public static final int notification_update_icon=0x7f0901db;
        public static final int notification_update_text=0x7f0901dc;
        public static final int notification_version=0x7f0901d7;
        public static final int other_operation=0x7f090100;
        public static final int rec_install1=0x7f09010a;
        public static final int rec_install2=0x7f090110;
        public static final int rec_install3=0x7f090116;
        public static final int rec_install4=0x7f09011c;
        public static final int recommend1=0x7f09010d;
        public static final int recommend2=0x7f090113;
        public static final int recommend3=0x7f090119;
        public static final int recommend4=0x7f09011f;
        public static final int recommend_lin1=0x7f090108;
        public static final int recommend_lin2=0x7f09010e;
        public static final int recommend_lin3=0x7f090114;
        public static final int recommend_lin4=0x7f09011a;
        public static final int recommend_logo1=0x7f090109;
        public static final int recommend_logo2=0x7f09010f;
        public static final int recommend_logo3=0x7f090115;
        public static final int recommend_logo4=0x7f09011b;
        public static final int recommend_pro1=0x7f09010b;
        public static final int recommend_pro2=0x7f090111;
        public static final int recommend_pro3=0x7f090117;
        public static final int recommend_pro4=0x7f09011d;
        public static final int setup_app_name=0x7f0901e5;
        public static final int setup_app_version=0x7f0901e6;
        public static final int setup_icon=0x7f0901e8;
        public static final int setup_layout=0x7f0901e4;
        public static final int setup_message=0x7f0901e7;
        public static final int setup_text=0x7f0901e9;
        public static final int status=0x7f0901de;
        public static final int status1=0x7f09010c;
        public static final int status2=0x7f090112;
        public static final int status3=0x7f090118;
        public static final int status4=0x7f09011e;
        public static final int status_img=0x7f0901df;
        public static final int status_txt=0x7f0901e0;
        public static final int update=0x7f0900fb;
        public static final int update_msg=0x7f0900fc;
        public static final int update_msg1=0x7f0900fd;
        public static final int update_msg2=0x7f0900fe;
        public static final int upload_status=0x7f0900fa;
        public static final int wifi_download=0x7f090102;
    }
    public static final class layout {
        public static final int getui_notification=0x7f030034;
        public static final int increment_popup_dialog=0x7f030035;
        public static final int notification_inc=0x7f030060;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
