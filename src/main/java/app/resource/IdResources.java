/*
 * Holds the integer identifiers for named views and other id entries as compile-time constants,
 * one public static final int per name, with no methods or state. In the shown fields the values
 * rise in step with the names in character-code order, where digits sort before uppercase letters,
 * uppercase letters before the underscore, and the underscore before lowercase letters. Runs of
 * adjacent names therefore get consecutive numbers, and gaps appear between groups. A caller can
 * only obtain a value by naming its field; neither a suffix in a name nor a position in the list
 * gives the number.
 */
package app.resource;

/**
 * <p>Resource-access class for representing id resources</p>
 */
public final class IdResources {
	/**
	 * This name sorts ahead of the accessibility_custom_action_ entries because 'a' in action
	 * comes before 'c' in custom. That puts it at 2131296278, one below custom action 0.
	 */
	public static final int accessibility_action_clickable_span = 2131296278;
	/**
	 * The custom action fields are ordered by name text, not by number. action_0 is 2131296279,
	 * action_1 is 2131296280 and action_10 is 2131296281, while action_2 is 2131296291. Adding N
	 * to the action_0 value therefore gives the wrong field for any N from 2 upward, and a mapping
	 * from N to an id has to list the fields by name.
	 */
	public static final int accessibility_custom_action_0 = 2131296279;
	public static final int accessibility_custom_action_1 = 2131296280;
	public static final int accessibility_custom_action_10 = 2131296281;
	public static final int accessibility_custom_action_11 = 2131296282;
	public static final int accessibility_custom_action_12 = 2131296283;
	public static final int accessibility_custom_action_13 = 2131296284;
	public static final int accessibility_custom_action_14 = 2131296285;
	public static final int accessibility_custom_action_15 = 2131296286;
	public static final int accessibility_custom_action_16 = 2131296287;
	public static final int accessibility_custom_action_17 = 2131296288;
	public static final int accessibility_custom_action_18 = 2131296289;
	public static final int accessibility_custom_action_19 = 2131296290;
	public static final int accessibility_custom_action_2 = 2131296291;
	public static final int accessibility_custom_action_20 = 2131296292;
	public static final int accessibility_custom_action_21 = 2131296293;
	public static final int accessibility_custom_action_22 = 2131296294;
	public static final int accessibility_custom_action_23 = 2131296295;
	public static final int accessibility_custom_action_24 = 2131296296;
	public static final int accessibility_custom_action_25 = 2131296297;
	public static final int accessibility_custom_action_26 = 2131296298;
	public static final int accessibility_custom_action_27 = 2131296299;
	public static final int accessibility_custom_action_28 = 2131296300;
	public static final int accessibility_custom_action_29 = 2131296301;
	public static final int accessibility_custom_action_3 = 2131296302;
	public static final int accessibility_custom_action_30 = 2131296303;
	public static final int accessibility_custom_action_31 = 2131296304;
	public static final int accessibility_custom_action_4 = 2131296305;
	public static final int accessibility_custom_action_5 = 2131296306;
	public static final int accessibility_custom_action_6 = 2131296307;
	public static final int accessibility_custom_action_7 = 2131296308;
	public static final int accessibility_custom_action_8 = 2131296309;
	public static final int accessibility_custom_action_9 = 2131296310;
	/**
	 * action_bar sits at 2131296313, three above accessibility_custom_action_9 at 2131296310. The
	 * values between them belong to no field in this class.
	 */
	public static final int action_bar = 2131296313;
	public static final int action_bar_activity_content = 2131296314;
	public static final int action_bar_container = 2131296315;
	public static final int action_bar_root = 2131296316;
	public static final int action_bar_spinner = 2131296317;
	public static final int action_bar_subtitle = 2131296318;
	public static final int action_bar_title = 2131296319;
	public static final int action_container = 2131296320;
	public static final int action_context_bar = 2131296321;
	public static final int action_divider = 2131296322;
	public static final int action_image = 2131296323;
	/**
	 * action_image is 2131296323 and action_menu_divider is 2131296325, so adjacent names can
	 * still leave a one-value gap.
	 */
	public static final int action_menu_divider = 2131296325;
	public static final int action_menu_presenter = 2131296326;
	public static final int action_mode_bar = 2131296327;
	public static final int action_mode_bar_stub = 2131296328;
	public static final int action_mode_close_button = 2131296329;
	public static final int action_text = 2131296336;
	public static final int actions = 2131296337;
	public static final int activity_chooser_view_content = 2131296338;
	/**
	 * The ad_ names occupy twelve consecutive values, 2131296340 through 2131296351, from
	 * ad_advertiser to ad_view.
	 */
	public static final int ad_advertiser = 2131296340;
	public static final int ad_attribution = 2131296341;
	public static final int ad_body = 2131296342;
	public static final int ad_call_to_action = 2131296343;
	public static final int ad_choices_container = 2131296344;
	public static final int ad_headline = 2131296345;
	public static final int ad_icon = 2131296346;
	public static final int ad_media = 2131296347;
	public static final int ad_price = 2131296348;
	public static final int ad_stars = 2131296349;
	public static final int ad_store = 2131296350;
	public static final int ad_view = 2131296351;
	public static final int add = 2131296352;
	public static final int alertTitle = 2131296355;
	public static final int appRating = 2131296359;
	public static final int async = 2131296360;
	public static final int blocking = 2131296365;
	public static final int bottom = 2131296366;
	public static final int browser_actions_header_text = 2131296368;
	public static final int browser_actions_menu_item_icon = 2131296369;
	public static final int browser_actions_menu_item_text = 2131296370;
	public static final int browser_actions_menu_items = 2131296371;
	public static final int browser_actions_menu_view = 2131296372;
	public static final int btn_install = 2131296381;
	/**
	 * btn_scan, at 2131296384, comes before buttonPanel, at 2131296387, because 't' sorts before
	 * 'u'.
	 */
	public static final int btn_scan = 2131296384;
	public static final int buttonPanel = 2131296387;
	public static final int checkbox = 2131296401;
	public static final int checked = 2131296402;
	public static final int chronometer = 2131296405;
	public static final int clamp = 2131296406;
	public static final int content = 2131296413;
	public static final int contentPanel = 2131296414;
	public static final int custom = 2131296417;
	public static final int customPanel = 2131296418;
	public static final int decor_content_parent = 2131296422;
	public static final int default_activity_button = 2131296423;
	public static final int description = 2131296424;
	public static final int dialog_button = 2131296430;
	public static final int edit_query = 2131296437;
	public static final int end = 2131296438;
	public static final int expand_activities_button = 2131296443;
	public static final int expanded_menu = 2131296445;
	public static final int forever = 2131296456;
	public static final int glide_custom_view_target_tag = 2131296464;
	public static final int group_divider = 2131296466;
	public static final int home = 2131296471;
	public static final int icon = 2131296474;
	public static final int icon_group = 2131296475;
	public static final int image = 2131296478;
	public static final int info = 2131296516;
	public static final int italic = 2131296519;
	/**
	 * iv_fullImg, at 2131296535, falls between iv_close at 2131296534 and iv_image at 2131296536
	 * because 'f' sorts between 'c' and 'i'. The capital letter later in the name does not affect
	 * its place.
	 */
	public static final int iv_banner = 2131296531;
	public static final int iv_bnr = 2131296532;
	public static final int iv_close = 2131296534;
	public static final int iv_fullImg = 2131296535;
	public static final int iv_image = 2131296536;
	public static final int iv_logo = 2131296537;
	public static final int left = 2131296542;
	public static final int line1 = 2131296544;
	public static final int line3 = 2131296545;
	/**
	 * Uppercase sorts before the underscore, so listMode (2131296546) comes before list_item
	 * (2131296548), even though both share the prefix "list".
	 */
	public static final int listMode = 2131296546;
	public static final int list_item = 2131296548;
	public static final int ll_header = 2131296550;
	public static final int lnr_main = 2131296558;
	public static final int message = 2131296574;
	public static final int mirror = 2131296577;
	public static final int multiply = 2131296604;
	public static final int native_ad_body = 2131296606;
	public static final int native_ad_call_to_action = 2131296607;
	public static final int native_ad_icon = 2131296609;
	public static final int native_ad_media = 2131296610;
	public static final int native_ad_social_context = 2131296611;
	public static final int native_ad_sponsored_label = 2131296612;
	public static final int native_ad_title = 2131296613;
	public static final int native_ad_unit = 2131296614;
	public static final int native_icon_view = 2131296616;
	/**
	 * Because these fields are constant variables, they can appear as case labels in a Java switch
	 * statement. That only compiles while every value is distinct, and every value in this class
	 * differs.
	 */
	public static final int none = 2131296620;
	public static final int normal = 2131296621;
	public static final int notification_background = 2131296622;
	public static final int notification_main_column = 2131296623;
	public static final int notification_main_column_container = 2131296624;
	public static final int off = 2131296625;
	public static final int on = 2131296626;
	public static final int parentPanel = 2131296633;
	public static final int progress_circular = 2131296641;
	public static final int progress_horizontal = 2131296642;
	public static final int radio = 2131296645;
	public static final int repeat = 2131296654;
	public static final int right = 2131296656;
	public static final int right_icon = 2131296657;
	public static final int right_side = 2131296658;
	public static final int rl_main = 2131296660;
	public static final int screen = 2131296666;
	public static final int scrollIndicatorDown = 2131296668;
	public static final int scrollIndicatorUp = 2131296669;
	public static final int scrollView = 2131296670;
	public static final int search_badge = 2131296672;
	public static final int search_bar = 2131296673;
	public static final int search_button = 2131296674;
	public static final int search_close_btn = 2131296675;
	public static final int search_edit_frame = 2131296676;
	public static final int search_go_btn = 2131296677;
	public static final int search_mag_icon = 2131296678;
	public static final int search_plate = 2131296679;
	public static final int search_src_text = 2131296680;
	public static final int search_voice_btn = 2131296681;
	public static final int select_dialog_listview = 2131296683;
	public static final int shortcut = 2131296685;
	public static final int spacer = 2131296698;
	public static final int split_action_bar = 2131296699;
	public static final int sponsored_label = 2131296700;
	public static final int src_atop = 2131296703;
	public static final int src_in = 2131296704;
	public static final int src_over = 2131296705;
	public static final int start = 2131296707;
	public static final int submenuarrow = 2131296710;
	public static final int submit_area = 2131296711;
	public static final int tabMode = 2131296712;
	/**
	 * The tag_ names form an unbroken run of eight values, 2131296713 through 2131296720.
	 */
	public static final int tag_accessibility_actions = 2131296713;
	public static final int tag_accessibility_clickable_spans = 2131296714;
	public static final int tag_accessibility_heading = 2131296715;
	public static final int tag_accessibility_pane_title = 2131296716;
	public static final int tag_screen_reader_focusable = 2131296717;
	public static final int tag_transition_group = 2131296718;
	public static final int tag_unhandled_key_event_manager = 2131296719;
	public static final int tag_unhandled_key_listeners = 2131296720;
	/**
	 * text is 2131296723 and text2 is 2131296724, and textSpacerNoButtons follows at 2131296726.
	 * The digit '2' sorts before the uppercase 'S'.
	 */
	public static final int text = 2131296723;
	public static final int text2 = 2131296724;
	public static final int textSpacerNoButtons = 2131296726;
	public static final int textSpacerNoTitle = 2131296727;
	public static final int time = 2131296735;
	/**
	 * title is 2131296736, then titleDividerNoCustom is 2131296737, then title_template is
	 * 2131296738. The uppercase 'D' sorts before the underscore, so the longer camel-case name
	 * comes first.
	 */
	public static final int title = 2131296736;
	public static final int titleDividerNoCustom = 2131296737;
	public static final int title_template = 2131296738;
	public static final int top = 2131296740;
	public static final int topPanel = 2131296742;
	public static final int tv_description = 2131296750;
	public static final int tv_downloads = 2131296752;
	public static final int tv_install = 2131296754;
	public static final int tv_lblAd = 2131296755;
	/**
	 * tv_reviewCount, at 2131296762, comes before tv_reviews, at 2131296763, because the uppercase
	 * 'C' sorts before the lowercase 's'.
	 */
	public static final int tv_reviewCount = 2131296762;
	public static final int tv_reviews = 2131296763;
	public static final int tv_title = 2131296766;
	public static final int unchecked = 2131296777;
	public static final int uniform = 2131296778;
	public static final int up = 2131296780;
	/**
	 * wrap_content holds the highest value in this class, 2131296790.
	 */
	public static final int wrap_content = 2131296790;
}
