package com.nortaren.genie.games;

public final class R {
    private R() {}
    public static final class dimen {
        public static int gdpr_big_padding = 0x7f0600a5;
        public static int gdpr_small_padding = 0x7f0600a6;
        public static int gdpr_text_size_big = 0x7f0600a7;
        public static int gdpr_text_size_normal = 0x7f0600a8;
        public static int gdpr_text_size_small = 0x7f0600a9;

        private dimen() {}
    }

    public static final class id {
        public static int btAgeOK = 0x7f080064;
        public static int btAgree = 0x7f080065;
        public static int btBack = 0x7f080066;
        public static int btDisagree = 0x7f080067;
        public static int btOk = 0x7f080068;

        public static int cbAge = 0x7f08006d;

        public static int consentPref = 0x7f08008b;

        public static int datePicker1 = 0x7f080098;
        public static int llPage0 = 0x7f0800ff;
        public static int llPage1 = 0x7f080100;
        public static int llPages = 0x7f080101;
        public static int pbWProgress = 0x7f08016d;
        public static int pbWProgressLayout = 0x7f08016e;
        public static int toolbar = 0x7f0801ea;
        public static int tvPPInfo = 0x7f0801f6;
        public static int tvQuestion = 0x7f0801f7;
        public static int tvServiceErr = 0x7f0801f8;
        public static int tvServiceInfo1 = 0x7f0801f9;
        public static int tvServiceInfo2 = 0x7f0801fa;
        public static int tvServiceInfo3 = 0x7f0801fb;
        public static int tvText1 = 0x7f0801fc;
        public static int tvText2 = 0x7f0801fd;
        public static int tvText3 = 0x7f0801fe;

        private id() {}
    }

    public static final class layout {
        public static int age_dialog = 0x7f0b001e;

        public static int consent_layout = 0x7f0b0026;
        public static int gdpr_dialog = 0x7f0b0038;
        public static int gdpr_dialog_bottom = 0x7f0b0039;
        public static int gdpr_dialog_err = 0x7f0b003a;
        public static int layout_pbar = 0x7f0b003f;

        private layout() {}
    }

    public static final class string {
        public static int consent_age = 0x7f10005e;
        public static int consent_npa = 0x7f10005f;

        public static int consentage = 0x7f100060;
        public static int consenteea = 0x7f100061;

        public static int gdpr_age_invalid = 0x7f100076;
        public static int gdpr_age_not_confirmed = 0x7f100077;
        public static int gdpr_age_privacy = 0x7f100078;
        public static int gdpr_buy_app = 0x7f100079;
        public static int gdpr_cheap = 0x7f10007a;
        public static int gdpr_dialog_age_title = 0x7f10007b;
        public static int gdpr_dialog_age_validate = 0x7f10007c;
        public static int gdpr_dialog_agree = 0x7f10007d;
        public static int gdpr_dialog_back = 0x7f10007e;
        public static int gdpr_dialog_close = 0x7f10007f;
        public static int gdpr_dialog_confirm_age = 0x7f100080;
        public static int gdpr_dialog_disagree_buy_app = 0x7f100081;
        public static int gdpr_dialog_disagree_info = 0x7f100082;
        public static int gdpr_dialog_disagree_no_ads = 0x7f100083;
        public static int gdpr_dialog_disagree_no_thanks = 0x7f100084;
        public static int gdpr_dialog_err_ok = 0x7f100085;
        public static int gdpr_dialog_question = 0x7f100086;
        public static int gdpr_dialog_question_ads_info = 0x7f100087;
        public static int gdpr_dialog_text1 = 0x7f100088;
        public static int gdpr_dialog_text2_plural = 0x7f100089;
        public static int gdpr_dialog_text2_singular = 0x7f10008a;
        public static int gdpr_dialog_text3 = 0x7f10008b;
        public static int gdpr_dialog_text_err = 0x7f10008c;
        public static int gdpr_dialog_text_explicit_non_personalised_info1 = 0x7f10008d;
        public static int gdpr_dialog_text_info1 = 0x7f10008e;
        public static int gdpr_dialog_text_info3 = 0x7f10008f;
        public static int gdpr_dialog_text_info3_privacy_policy_part = 0x7f100090;
        public static int gdpr_dialog_title = 0x7f100091;
        public static int gdpr_free = 0x7f100092;
        public static int gdpr_googles_check_is_eaa_request_url = 0x7f100093;
        public static int gdpr_googles_check_json_field_companies = 0x7f100094;
        public static int gdpr_googles_check_json_field_company_name = 0x7f100095;
        public static int gdpr_googles_check_json_field_is_request_in_eea_or_unknown = 0x7f100096;
        public static int gdpr_googles_check_json_field_policy_url = 0x7f100097;
        public static int gdpr_last_list_seperator = 0x7f100098;
        public static int gdpr_list_seperator = 0x7f100099;
        public static int gdpr_preference = 0x7f10009a;
        public static int gdpr_preference_app_version = 0x7f10009b;
        public static int gdpr_preference_date = 0x7f10009c;
        public static int gdpr_preference_file = 0x7f10009d;
        public static int gdpr_preference_is_in_eea_or_unknown = 0x7f10009e;
        public static int gdpr_show_me_partners = 0x7f10009f;
        public static int gdpr_type_ads = 0x7f1000a0;
        public static int gdpr_type_analytics = 0x7f1000a1;
        public static int gdpr_type_cloud_database = 0x7f1000a2;
        public static int gdpr_type_crash = 0x7f1000a3;
        public static int gdpr_type_notifications = 0x7f1000a4;
        public static int gdpr_withdraw_consent = 0x7f1000a5;
        public static int in_eea = 0x7f1000b1;
        public static int loading = 0x7f1000b5;

        public static int publisher_id = 0x7f10012f;

        private string() {}
    }

}
