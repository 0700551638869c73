package com.taltator.addapptr;

public final class R {
	private R() {}

	public static final class id {
		private id() {}

		public static int network_key_text = 2131362488;
		public static int container_for_filter_rules = 2131361995;
		public static int placement_name_text = 2131362568;
		public static int network_creative_barrier = 2131362484;
		public static int container_for_debug_log = 2131361994;
		public static int placement_type_text = 2131362572;
		public static int network_creative_text = 2131362485;
		public static int third_parties_button = 2131362740;
		public static int network_time_text = 2131362491;
		public static int placement_type = 2131362569;
		public static int frame_layout = 2131362135;
		public static int app_logo_right = 2131361888;
		public static int header_right = 2131362151;
		public static int placement_interval = 2131362550;
		public static int network_key = 2131362486;
		public static int network_key_barrier = 2131362487;
		public static int switch_device_filter_rules = 2131362699;
		public static int app_logo_center = 2131361886;
		public static int header_center = 2131362148;
		public static int consent_button = 2131361991;
		public static int header_left = 2131362150;
		public static int switch_debug_log = 2131362698;
		public static int logo_left = 2131362207;
		public static int app_logo_left = 2131361887;
		public static int network_time_barrier = 2131362490;
		public static int logo_right = 2131362208;
		public static int text_view = 2131362731;
		public static int divider_end = 2131362036;
		public static int logo_center = 2131362206;
		public static int close_button = 2131361984;
		public static int network_time = 2131362489;
		public static int network_additional_info = 2131362483;
		public static int bitmap = 2131361927;
		public static int button_creatives_hostory = 2131361956;
		public static int debugDialogMessage = 2131362015;
		public static int placement_adquality = 2131362544;
		public static int placement_adquality_barrier = 2131362545;
		public static int placement_adquality_divider = 2131362546;
		public static int placement_adquality_text = 2131362547;
		public static int placement_barrier = 2131362548;
		public static int placement_button = 2131362549;
		public static int placement_interval_barrier = 2131362551;
		public static int placement_interval_divider = 2131362552;
		public static int placement_interval_text = 2131362553;
		public static int placement_is_loading_new_ad = 2131362554;
		public static int placement_is_loading_new_ad_barrier = 2131362555;
		public static int placement_is_loading_new_ad_divider = 2131362556;
		public static int placement_is_loading_new_ad_text = 2131362557;
		public static int placement_last_shown_ad = 2131362558;
		public static int placement_last_shown_ad_barrier = 2131362559;
		public static int placement_last_shown_ad_divider = 2131362560;
		public static int placement_last_shown_ad_text = 2131362561;
		public static int placement_loaded_ads = 2131362562;
		public static int placement_loaded_ads_barrier = 2131362563;
		public static int placement_loaded_ads_divider = 2131362564;
		public static int placement_loaded_ads_text = 2131362565;
		public static int placement_name = 2131362566;
		public static int placement_name_divider = 2131362567;
		public static int placement_type_barrier = 2131362570;
		public static int placement_type_divider = 2131362571;
		public static int recycler_view = 2131362594;
		public static int shareToEmail = 2131362648;
	}

	public static final class string {
		private string() {}

		public static int aatkit_close_button = 2131951623;
		public static int aatkit_libraries_button = 2131951626;
		public static int aatkit_consent_button = 2131951624;
		public static int aatkit_do_not_show_again = 2131951625;
		public static int aatkit_placements_button = 2131951627;
		public static int aatkit_share_to_email = 2131951628;
	}

	public static final class style {
		private style() {}

		public static int AATKitAppBottomSheetDialogTheme = 2132017152;
		public static int AATKitAppModalStyle = 2132017153;
		public static int AATKitAppModalTopBarStyle = 2132017154;
	}

	public static final class drawable {
		private drawable() {}

		public static int aatkit_item_background = 2131230770;
		public static int aatkit_modal_background = 2131230771;
	}

	public static final class dimen {
		private dimen() {}

		public static int aatkit_margin_0 = 2131165184;
		public static int aatkit_margin_12 = 2131165185;
		public static int aatkit_margin_16 = 2131165186;
		public static int aatkit_margin_20 = 2131165187;
		public static int aatkit_margin_24 = 2131165188;
		public static int aatkit_margin_32 = 2131165189;
		public static int aatkit_margin_4 = 2131165190;
		public static int aatkit_margin_40 = 2131165191;
		public static int aatkit_margin_48 = 2131165192;
		public static int aatkit_margin_64 = 2131165193;
		public static int aatkit_margin_8 = 2131165194;
		public static int aatkit_margin_88 = 2131165195;
	}

	public static final class color {
		private color() {}

		public static int aatkit_black = 2131099648;
		public static int aatkit_light_gray = 2131099649;
		public static int aatkit_red = 2131099650;
		public static int aatkit_white = 2131099651;
		public static int aatkit_white_opacity_25 = 2131099652;
	}

	public static final class layout {
		private layout() {}

		public static int aatkit_debug_home_dialog = 2131558400;
		public static int aatkit_debug_shake_dialog = 2131558401;
		public static int aatkit_debug_shake_dialog_with_recycler_view = 2131558402;
		public static int aatkit_debug_shake_placement_info = 2131558403;
		public static int aatkit_item_placement_creative_history = 2131558404;
		public static int aatkit_item_placement_with_name = 2131558405;
	}
}
