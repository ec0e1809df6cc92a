/*
 * Holds int constants that this package passes to Context.getString and DialogBuilder as string
 * resource IDs. Most are initialized inline, which makes them compile-time constants that the
 * compiler copies into any class reading them. The five fields used in this package (buy, exit,
 * not_licensed, not_licensed_simple, permission) are blank finals set in the static initializer,
 * so they are not constant expressions. Code reading them loads the field at run time, and
 * accessing any of them first runs this class's static initializer.
 */
package com.valnelin.lvl;

public final class LicenseResources {

	/**
	 * Each value must name a string resource that exists in the app, or getString throws
	 * Resources.NotFoundException. Fields are ordered alphabetically by name, not numerically by
	 * value.
	 */
	public static final class StringIds {

		public static final int abc_action_bar_home_description = 2131099648;
		public static final int abc_action_bar_home_description_format = 2131099649;
		public static final int abc_action_bar_home_subtitle_description_format = 2131099650;
		public static final int abc_action_bar_up_description = 2131099651;
		public static final int abc_action_menu_overflow_description = 2131099652;
		public static final int abc_action_mode_done = 2131099653;
		public static final int abc_activity_chooser_view_see_all = 2131099654;
		public static final int abc_activitychooserview_choose_application = 2131099655;
		public static final int abc_capital_off = 2131099656;
		public static final int abc_capital_on = 2131099657;
		public static final int abc_font_family_body_1_material = 2131100358;
		public static final int abc_font_family_body_2_material = 2131100359;
		public static final int abc_font_family_button_material = 2131100360;
		public static final int abc_font_family_caption_material = 2131100361;
		public static final int abc_font_family_display_1_material = 2131100362;
		public static final int abc_font_family_display_2_material = 2131100363;
		public static final int abc_font_family_display_3_material = 2131100364;
		public static final int abc_font_family_display_4_material = 2131100365;
		public static final int abc_font_family_headline_material = 2131100366;
		public static final int abc_font_family_menu_material = 2131100367;
		public static final int abc_font_family_subhead_material = 2131100368;
		public static final int abc_font_family_title_material = 2131100369;
		public static final int abc_search_hint = 2131099658;
		public static final int abc_searchview_description_clear = 2131099659;
		public static final int abc_searchview_description_query = 2131099660;
		public static final int abc_searchview_description_search = 2131099661;
		public static final int abc_searchview_description_submit = 2131099662;
		public static final int abc_searchview_description_voice = 2131099663;
		public static final int abc_shareactionprovider_share_with = 2131099664;
		public static final int abc_shareactionprovider_share_with_application = 2131099665;
		public static final int abc_toolbar_collapse_description = 2131099666;
		public static final int action_abort = 2131099693;
		public static final int action_abort_service_message = 2131099694;
		public static final int alpha = 2131099726;
		public static final int app_name = 2131100378;
		public static final int appbar_scrolling_view_behavior = 2131100379;
		public static final int bottom_sheet_behavior = 2131100383;
		/**
		 * Blank final: the language requires exactly one assignment in the static block below.
		 * Adding another such field without assigning it there fails to compile.
		 */
		public static final int buy;
		public static final int character_counter_pattern = 2131100386;
		public static final int color_picker_title = 2131099774;
		public static final int crop__cancel = 2131099777;
		public static final int crop__cropping = 2131099778;
		public static final int crop__done = 2131099779;
		public static final int crop__pick_error = 2131099780;
		public static final int crop__saving = 2131099781;
		public static final int crop__title = 2131099782;
		public static final int crop__wait = 2131099783;
		public static final int date_picker = 2131099784;
		public static final int date_picker_title = 2131099785;
		public static final int day_all = 2131099786;
		public static final int day_friday = 2131099787;
		public static final int day_monday = 2131099788;
		public static final int day_saturday = 2131099789;
		public static final int day_sunday = 2131099790;
		public static final int day_thursday = 2131099791;
		public static final int day_today = 2131099792;
		public static final int day_tomorrow = 2131099793;
		public static final int day_tuesday = 2131099794;
		public static final int day_wednesday = 2131099795;
		public static final int day_weekend = 2131099796;
		public static final int day_work = 2131099797;
		public static final int day_yesterday = 2131099798;
		public static final int delete = 2131099801;
		public static final int edit = 2131099826;
		public static final int error_title = 2131099834;
		/**
		 * Assigned in the static block, like buy. The dialog uses it as the positive button label.
		 */
		public static final int exit;
		public static final int false_ = 2131099836;
		public static final int file_back_pressed = 2131099837;
		public static final int file_button_save = 2131099838;
		public static final int file_button_select = 2131099839;
		public static final int file_cannot_open = 2131099840;
		public static final int file_cannot_read = 2131099841;
		public static final int file_dialog_label = 2131100402;
		public static final int file_file_already_exists = 2131099842;
		public static final int file_folder_already_exists = 2131099843;
		public static final int file_menu_back = 2131099844;
		public static final int file_menu_home = 2131099845;
		public static final int file_menu_new_folder = 2131099846;
		public static final int file_menu_next = 2131099847;
		public static final int file_menu_sdcard = 2131099848;
		public static final int file_name = 2131099849;
		public static final int file_new_folder = 2131099850;
		public static final int file_title_select_file = 2131099851;
		public static final int file_title_select_folder = 2131099852;
		public static final int file_type_name = 2131099853;
		public static final int fingerprint_hint = 2131099854;
		public static final int fingerprint_not_recognized = 2131099855;
		public static final int fingerprint_success = 2131099856;
		public static final int license_checking = 2131099882;
		public static final int loading = 2131099883;
		public static final int menu_exit = 2131099901;
		public static final int no = 2131099932;
		public static final int no_intent_found = 2131099933;
		/**
		 * Used by LicenseMessages when a package name is supplied; also assigned in the static
		 * block.
		 */
		public static final int not_licensed;
		public static final int not_licensed_simple;
		public static final int notify_downloading = 2131099947;
		public static final int notify_downloading_wait = 2131099951;
		public static final int password_confirm = 2131099959;
		public static final int password_locked = 2131099960;
		public static final int password_much_retries = 2131099961;
		public static final int password_title_lock = 2131099962;
		public static final int password_title_unlock = 2131099963;
		public static final int password_wrong = 2131099964;
		/**
		 * Read by SmartLVLService for the log line written when the licensing permission is
		 * missing.
		 */
		public static final int permission;
		public static final int permission_group = 2131099968;
		public static final int pin_button_del = 2131099970;
		public static final int pin_button_ok = 2131099971;
		public static final int please_wait = 2131099972;
		public static final int pref_facebook = 2131100018;
		public static final int pref_facebook_summary = 2131100019;
		public static final int pref_feedback = 2131100023;
		public static final int pref_feedback_summary = 2131100024;
		public static final int pref_misc = 2131100053;
		public static final int pref_other_apps = 2131100102;
		public static final int pref_other_apps_summary = 2131100103;
		public static final int pref_rate = 2131100140;
		public static final int pref_rate_summary = 2131100141;
		public static final int pref_share = 2131100177;
		public static final int pref_share_summary = 2131100178;
		public static final int pref_valnelin = 2131100185;
		public static final int pref_upgrade = 2131100267;
		public static final int pref_upgrade_summary = 2131100268;
		public static final int press_color_to_apply = 2131100284;
		public static final int pro_changes = 2131100288;
		public static final int pro_only = 2131100290;
		public static final int pro_title = 2131100296;
		public static final int search_menu_title = 2131099687;
		public static final int speed = 2131100427;
		public static final int status_bar_notification_info_overflow = 2131099688;
		public static final int time_left_unknown = 2131100322;
		public static final int time_picker = 2131100323;
		public static final int toast_permission_denied = 2131100328;
		public static final int true_ = 2131100335;
		public static final int undo = 2131100340;
		public static final int undobar_message = 2131100343;
		public static final int undobar_message_undo = 2131100344;
		public static final int unrooted = 2131100348;
		public static final int yes = 2131100357;

		static {
			// These assignments run once, when the class is initialized, before any field of
			// StringIds can be read.
			buy = 2131099768;
			exit = 2131099835;
			not_licensed = 2131099935;
			not_licensed_simple = 2131099936;
			permission = 2131099965;
		}

	}

}
