/*
 * Holds a flat table of named int constants with no methods and no mutable state. Every value has
 * 0x7f06 as its upper sixteen bits, and the values rise strictly in declaration order, so no two
 * fields are equal. Callers read the fields directly. Each field is static, final, of primitive
 * type and set from a literal, so javac treats it as a compile-time constant and copies the number
 * into every class that reads it. A changed value therefore reaches callers only after they are
 * recompiled.
 */
package app.res;

/**
 * Declared final so no subclass can be made of it; nothing here needs an instance, since every
 * member is static.
 */
public final class Dimens {

  /**
   * 0x7f060001 is 2131099649 in decimal: 0x7f000000 = 2130706432, plus 0x60000 = 393216, plus 1.
   * The top hex digit 7 is below 8, so the int sign bit is clear, and this value and every later
   * one in the table stay positive.
   */
  public static final int abc_action_bar_content_inset_material = 0x7f060001;

  public static final int abc_action_bar_content_inset_with_nav = 0x7f060002;

  public static final int abc_action_bar_default_height_material = 0x7f060003;

  public static final int abc_action_bar_default_padding_end_material = 0x7f060004;

  public static final int abc_action_bar_default_padding_start_material = 0x7f060005;

  public static final int abc_action_bar_elevation_material = 0x7f060006;

  public static final int abc_action_bar_icon_vertical_padding_material = 0x7f060007;

  public static final int abc_action_bar_overflow_padding_end_material = 0x7f060008;

  public static final int abc_action_bar_overflow_padding_start_material = 0x7f060009;

  /**
   * The low part keeps counting in hex, so 0x7f060009 above is followed by 0x7f06000a, that is 9
   * then 10, not a jump.
   */
  public static final int abc_action_bar_stacked_max_height = 0x7f06000a;

  public static final int abc_action_bar_stacked_tab_max_width = 0x7f06000b;

  public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f06000c;

  public static final int abc_action_bar_subtitle_top_margin_material = 0x7f06000d;

  public static final int abc_action_button_min_height_material = 0x7f06000e;

  public static final int abc_action_button_min_width_material = 0x7f06000f;

  public static final int abc_action_button_min_width_overflow_material = 0x7f060010;

  public static final int abc_alert_dialog_button_bar_height = 0x7f060011;

  public static final int abc_alert_dialog_button_dimen = 0x7f060012;

  public static final int abc_button_inset_horizontal_material = 0x7f060013;

  public static final int abc_button_inset_vertical_material = 0x7f060014;

  public static final int abc_button_padding_horizontal_material = 0x7f060015;

  public static final int abc_button_padding_vertical_material = 0x7f060016;

  public static final int abc_cascading_menus_min_smallest_width = 0x7f060017;

  /**
   * Each field is a constant expression, so it can serve as a case label in a switch. Labels in
   * one switch must differ, which the strictly increasing values here ensure for any mix of these
   * fields.
   */
  public static final int abc_config_prefDialogWidth = 0x7f060018;

  public static final int abc_control_corner_material = 0x7f060019;

  public static final int abc_control_inset_material = 0x7f06001a;

  public static final int abc_control_padding_material = 0x7f06001b;

  public static final int abc_dialog_corner_radius_material = 0x7f06001c;

  public static final int abc_dialog_fixed_height_major = 0x7f06001d;

  public static final int abc_dialog_fixed_height_minor = 0x7f06001e;

  public static final int abc_dialog_fixed_width_major = 0x7f06001f;

  public static final int abc_dialog_fixed_width_minor = 0x7f060020;

  public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7f060021;

  public static final int abc_dialog_list_padding_top_no_title = 0x7f060022;

  public static final int abc_dialog_min_width_major = 0x7f060023;

  public static final int abc_dialog_min_width_minor = 0x7f060024;

  public static final int abc_dialog_padding_material = 0x7f060025;

  public static final int abc_dialog_padding_top_material = 0x7f060026;

  public static final int abc_dialog_title_divider_material = 0x7f060027;

  public static final int abc_disabled_alpha_material_dark = 0x7f060028;

  public static final int abc_disabled_alpha_material_light = 0x7f060029;

  public static final int abc_dropdownitem_icon_width = 0x7f06002a;

  public static final int abc_dropdownitem_text_padding_left = 0x7f06002b;

  public static final int abc_dropdownitem_text_padding_right = 0x7f06002c;

  public static final int abc_edit_text_inset_bottom_material = 0x7f06002d;

  public static final int abc_edit_text_inset_horizontal_material = 0x7f06002e;

  public static final int abc_edit_text_inset_top_material = 0x7f06002f;

  /**
   * Comparing two of these constants with < orders them the same way as their declarations, since
   * each value is larger than the one above it.
   */
  public static final int abc_floating_window_z = 0x7f060030;

  public static final int abc_list_item_height_large_material = 0x7f060031;

  public static final int abc_list_item_height_material = 0x7f060032;

  public static final int abc_list_item_height_small_material = 0x7f060033;

  public static final int abc_list_item_padding_horizontal_material = 0x7f060034;

  public static final int abc_panel_menu_list_width = 0x7f060035;

  public static final int abc_progress_bar_height_material = 0x7f060036;

  public static final int abc_search_view_preferred_height = 0x7f060037;

  public static final int abc_search_view_preferred_width = 0x7f060038;

  public static final int abc_seekbar_track_background_height_material = 0x7f060039;

  public static final int abc_seekbar_track_progress_height_material = 0x7f06003a;

  public static final int abc_select_dialog_padding_start_material = 0x7f06003b;

  public static final int abc_switch_padding = 0x7f06003c;

  public static final int abc_text_size_body_1_material = 0x7f06003d;

  public static final int abc_text_size_body_2_material = 0x7f06003e;

  public static final int abc_text_size_button_material = 0x7f06003f;

  public static final int abc_text_size_caption_material = 0x7f060040;

  public static final int abc_text_size_display_1_material = 0x7f060041;

  public static final int abc_text_size_display_2_material = 0x7f060042;

  public static final int abc_text_size_display_3_material = 0x7f060043;

  public static final int abc_text_size_display_4_material = 0x7f060044;

  public static final int abc_text_size_headline_material = 0x7f060045;

  public static final int abc_text_size_large_material = 0x7f060046;

  public static final int abc_text_size_medium_material = 0x7f060047;

  public static final int abc_text_size_menu_header_material = 0x7f060048;

  public static final int abc_text_size_menu_material = 0x7f060049;

  public static final int abc_text_size_small_material = 0x7f06004a;

  public static final int abc_text_size_subhead_material = 0x7f06004b;

  public static final int abc_text_size_subtitle_material_toolbar = 0x7f06004c;

  public static final int abc_text_size_title_material = 0x7f06004d;

  public static final int abc_text_size_title_material_toolbar = 0x7f06004e;

  /**
   * The values jump from 0x7f06004e to 0x7f060059, a step of 0x0b (eleven) rather than one. A
   * neighbour's value therefore cannot be computed by adding one across this boundary; each value
   * has to be read from its own field.
   */
  public static final int compat_button_inset_horizontal_material = 0x7f060059;

  public static final int compat_button_inset_vertical_material = 0x7f06005a;

  public static final int compat_button_padding_horizontal_material = 0x7f06005b;

  public static final int compat_button_padding_vertical_material = 0x7f06005c;

  public static final int compat_control_corner_material = 0x7f06005d;

  public static final int compat_notification_large_icon_max_height = 0x7f06005e;

  public static final int compat_notification_large_icon_max_width = 0x7f06005f;

  /**
   * Another jump, from 0x7f06005f to 0x7f06008f, a step of 0x30 (48).
   */
  public static final int disabled_alpha_material_dark = 0x7f06008f;

  public static final int disabled_alpha_material_light = 0x7f060090;

  /**
   * From 0x7f060090 the values step by four to 0x7f060094, and then rise by one again through
   * 0x7f06009a.
   */
  public static final int highlight_alpha_material_colored = 0x7f060094;

  public static final int highlight_alpha_material_dark = 0x7f060095;

  public static final int highlight_alpha_material_light = 0x7f060096;

  public static final int hint_alpha_material_dark = 0x7f060097;

  public static final int hint_alpha_material_light = 0x7f060098;

  public static final int hint_pressed_alpha_material_dark = 0x7f060099;

  public static final int hint_pressed_alpha_material_light = 0x7f06009a;

  /**
   * The largest gap in this table: 0x7f06009a to 0x7f060134 is a step of 0x9a (154). The low part
   * now needs three hex digits, so only the full low sixteen bits single out an entry here.
   */
  public static final int notification_action_icon_size = 0x7f060134;

  public static final int notification_action_text_size = 0x7f060135;

  public static final int notification_big_circle_margin = 0x7f060136;

  public static final int notification_content_margin_start = 0x7f060137;

  public static final int notification_large_icon_height = 0x7f060138;

  public static final int notification_large_icon_width = 0x7f060139;

  public static final int notification_main_column_padding_top = 0x7f06013a;

  public static final int notification_media_narrow_margin = 0x7f06013b;

  public static final int notification_right_icon_size = 0x7f06013c;

  public static final int notification_right_side_padding_top = 0x7f06013d;

  public static final int notification_small_icon_background_padding = 0x7f06013e;

  public static final int notification_small_icon_size_as_large = 0x7f06013f;

  public static final int notification_subtext_size = 0x7f060140;

  public static final int notification_top_pad = 0x7f060141;

  public static final int notification_top_pad_large_text = 0x7f060142;

  /**
   * From 0x7f060142 to 0x7f06014e is a step of twelve. The run then rises by one through the end
   * of the table.
   */
  public static final int tooltip_corner_radius = 0x7f06014e;

  public static final int tooltip_horizontal_padding = 0x7f06014f;

  public static final int tooltip_margin = 0x7f060150;

  public static final int tooltip_precise_anchor_extra_offset = 0x7f060151;

  public static final int tooltip_precise_anchor_threshold = 0x7f060152;

  public static final int tooltip_vertical_padding = 0x7f060153;

  public static final int tooltip_y_offset_non_touch = 0x7f060154;

  /**
   * This is the largest value in the table: 0x7f060155 = 2131099648 + 341 = 2131099989. It is
   * still below 0x7f070000, the lowest value with the prefix used in Drawables, so no int here can
   * equal one from that table.
   */
  public static final int tooltip_y_offset_touch = 0x7f060155;
}
