/*
 * Copies resource ids from the generated R class into nested holder classes, so code reaches them
 * as AppResources.Holder.name. Nothing is computed here. Each field reads its R entry when its
 * holder class is first used. Some names appear in several holders (btnCancel, btnOK, icon, text,
 * textMessage, listView, dialog); because those copies read one R entry, they always hold equal
 * values. Any R entry that is removed or renamed makes the field that reads it fail to compile, so
 * resource changes and this list have to change together.
 */
package com.qihoo.dr.utils;

/**
 * Resource ids of the utils package, read through these nested classes. Each field is the R
 * entry of the same name.
 */
public class AppResources {

    /**
     * Color ids. transparent here comes from R.color, while ImageResources.transparent comes from
     * R.drawable; the same name under two resource types gives two separate ids, so the fields
     * cannot stand in for each other.
     */
    public static final class ColorRes {
        public static final int status_bar_color_v22 = R.color.status_bar_color_v22;
        public static final int transparent = R.color.transparent;
    }

    /**
     * View ids. btnCancel, btnOK, icon, text and textMessage also appear in ViewIds, and icon also
     * in id; since every copy reads the same R.id entry, any of them finds the same view.
     */
    public static final class IdRes {
        public static final int addr_detail = R.id.addr_detail;
        public static final int addr_name = R.id.addr_name;
        public static final int btnBack = R.id.btnBack;
        public static final int btnCancel = R.id.btnCancel;
        public static final int btnDone = R.id.btnDone;
        public static final int btnOK = R.id.btnOK;
        public static final int btn_camera = R.id.btn_camera;
        /**
         * btn_cancel is a separate R.id entry from btnCancel above; a view declared with one is
         * not found by looking up the other.
         */
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int btn_file = R.id.btn_file;
        public static final int btn_location = R.id.btn_location;
        public static final int checkBox = R.id.checkBox;
        public static final int container = R.id.container;
        public static final int divider = R.id.divider;
        public static final int get_location_input_clear = R.id.get_location_input_clear;
        public static final int guid_image = R.id.guid_image;
        public static final int icon = R.id.icon;
        public static final int id_text_loading_text = R.id.id_text_loading_text;
        public static final int input_layout = R.id.input_layout;
        public static final int input_text = R.id.input_text;
        public static final int input_tips_list = R.id.input_tips_list;
        public static final int item = R.id.item;
        public static final int map = R.id.map;
        /**
         * mapView and map are two separate ids; findViewById with one does not return the view
         * declared with the other.
         */
        public static final int mapView = R.id.mapView;
        public static final int map_center_location_textview = R.id.map_center_location_textview;
        public static final int progressBar = R.id.progressBar;
        public static final int rootView = R.id.rootView;
        public static final int status_bar = R.id.status_bar;
        public static final int text = R.id.text;
        public static final int textMessage = R.id.textMessage;
        public static final int textTitle = R.id.textTitle;
        public static final int textView = R.id.textView;
        public static final int user_guide_layout = R.id.user_guide_layout;
    }

    /**
     * Drawable ids. Every camera_ image, and kid_seat, comes as a pair: a full entry and one
     * ending in _small, each with its own id.
     */
    public static final class ImageResources {
        public static final int camera_common = R.drawable.camera_common;
        public static final int camera_common_small = R.drawable.camera_common_small;
        public static final int camera_g350 = R.drawable.camera_g350;
        public static final int camera_g350_small = R.drawable.camera_g350_small;
        public static final int camera_g380 = R.drawable.camera_g380;
        public static final int camera_g380_small = R.drawable.camera_g380_small;
        public static final int camera_g600 = R.drawable.camera_g600;
        public static final int camera_g600_small = R.drawable.camera_g600_small;
        public static final int camera_g800 = R.drawable.camera_g800;
        public static final int camera_g800_small = R.drawable.camera_g800_small;
        public static final int camera_j501 = R.drawable.camera_j501;
        public static final int camera_j501_small = R.drawable.camera_j501_small;
        public static final int camera_j511 = R.drawable.camera_j511;
        public static final int camera_j511_small = R.drawable.camera_j511_small;
        public static final int camera_j511c = R.drawable.camera_j511c;
        public static final int camera_j511c_small = R.drawable.camera_j511c_small;
        public static final int camera_j521 = R.drawable.camera_j521;
        public static final int camera_j521_small = R.drawable.camera_j521_small;
        public static final int camera_j521p = R.drawable.camera_j521p;
        public static final int camera_j521p_small = R.drawable.camera_j521p_small;
        public static final int camera_j631 = R.drawable.camera_j631;
        public static final int camera_j631_small = R.drawable.camera_j631_small;
        public static final int camera_j632 = R.drawable.camera_j632;
        public static final int camera_j632_small = R.drawable.camera_j632_small;
        public static final int camera_j634 = R.drawable.camera_j634;
        public static final int camera_j634_small = R.drawable.camera_j634_small;
        public static final int camera_j635 = R.drawable.camera_j635;
        public static final int camera_j635_small = R.drawable.camera_j635_small;
        public static final int camera_j701 = R.drawable.camera_j701;
        public static final int camera_j701_small = R.drawable.camera_j701_small;
        public static final int camera_j711 = R.drawable.camera_j711;
        public static final int camera_j711_small = R.drawable.camera_j711_small;
        public static final int camera_j721 = R.drawable.camera_j721;
        public static final int camera_j721_small = R.drawable.camera_j721_small;
        public static final int camera_j731 = R.drawable.camera_j731;
        public static final int camera_j731_small = R.drawable.camera_j731_small;
        public static final int camera_m320 = R.drawable.camera_m320;
        public static final int camera_m320_small = R.drawable.camera_m320_small;
        public static final int camera_m800 = R.drawable.camera_m800;
        public static final int camera_m800_small = R.drawable.camera_m800_small;
        public static final int comment_sort_type_select_bg = R.drawable.comment_sort_type_select_bg;
        public static final int ic_menu_connect_device = R.drawable.ic_menu_connect_device;
        public static final int ic_menu_publish_photo = R.drawable.ic_menu_publish_photo;
        public static final int ic_menu_publish_video = R.drawable.ic_menu_publish_video;
        public static final int ic_toast_ok = R.drawable.ic_toast_ok;
        public static final int ic_toast_warning = R.drawable.ic_toast_warning;
        public static final int kid_seat = R.drawable.kid_seat;
        public static final int kid_seat_small = R.drawable.kid_seat_small;
        public static final int menu_popup_bg = R.drawable.menu_popup_bg;
        /**
         * single_slection_off and single_slection_on keep the spelling of their R entries; the
         * field names must match R exactly or they do not compile.
         */
        public static final int single_slection_off = R.drawable.single_slection_off;
        public static final int single_slection_on = R.drawable.single_slection_on;
        public static final int traffic_map_location_icon = R.drawable.traffic_map_location_icon;
        /**
         * Drawable transparent, separate from the color of the same name in ColorRes.
         */
        public static final int transparent = R.drawable.transparent;
    }

    /**
     * Layout ids, the values that LayoutInflater.inflate and setContentView take; they are not
     * view ids, so passing one to findViewById finds nothing.
     */
    public static final class LayoutRes {
        public static final int activity_get_location = R.layout.activity_get_location;
        public static final int bottom_tips_dlg = R.layout.bottom_tips_dlg;
        public static final int comment_sort_type_select_item = R.layout.comment_sort_type_select_item;
        public static final int common_dialog_confirm = R.layout.common_dialog_confirm;
        public static final int custom_popup_window = R.layout.custom_popup_window;
        public static final int dialog_circle_progressbar = R.layout.dialog_circle_progressbar;
        public static final int dialog_confirm_okonly = R.layout.dialog_confirm_okonly;
        public static final int dialog_local_video_media_error_confirm = R.layout.dialog_local_video_media_error_confirm;
        public static final int dialog_notify = R.layout.dialog_notify;
        public static final int dialog_single_selection = R.layout.dialog_single_selection;
        /**
         * A separate layout from dialog_single_selection above, with its own id.
         */
        public static final int dialog_single_selection_item = R.layout.dialog_single_selection_item;
        public static final int input_tips_list_item = R.layout.input_tips_list_item;
        public static final int location_map_wrapper = R.layout.location_map_wrapper;
        public static final int popup_upload_file_option_select = R.layout.popup_upload_file_option_select;
        public static final int report_dialog_confirm = R.layout.report_dialog_confirm;
        public static final int toast_center_style = R.layout.toast_center_style;
        public static final int user_guide_popup = R.layout.user_guide_popup;
        public static final int view_menu_item = R.layout.view_menu_item;
        public static final int view_text_loading_dialog = R.layout.view_text_loading_dialog;
    }

    /**
     * String ids. The text is looked up through Context.getString or Resources.getString at run
     * time, so it follows the device locale while the id stays fixed. Ids such as
     * comment_like_count_million whose text contains format placeholders need their arguments
     * passed to getString.
     */
    public static final class StringRes {
        /**
         * The seven HttpRes_ entries form one group of texts keyed by request outcome.
         */
        public static final int HttpRes_http_apn_wap_tips = R.string.HttpRes_http_apn_wap_tips;
        public static final int HttpRes_http_illegal_args = R.string.HttpRes_http_illegal_args;
        public static final int HttpRes_http_io_exception = R.string.HttpRes_http_io_exception;
        public static final int HttpRes_http_req_fail = R.string.HttpRes_http_req_fail;
        public static final int HttpRes_http_req_success = R.string.HttpRes_http_req_success;
        public static final int HttpRes_http_ssl_exception = R.string.HttpRes_http_ssl_exception;
        public static final int HttpRes_http_time_out = R.string.HttpRes_http_time_out;
        public static final int ID_I_Know = R.string.ID_I_Know;
        public static final int ID_Loading = R.string.ID_Loading;
        public static final int app_name = R.string.app_name;
        public static final int camera_model_name_j360caros = R.string.camera_model_name_j360caros;
        public static final int camera_model_name_j501 = R.string.camera_model_name_j501;
        public static final int camera_model_name_j501c = R.string.camera_model_name_j501c;
        public static final int camera_model_name_j511 = R.string.camera_model_name_j511;
        public static final int camera_model_name_j511c = R.string.camera_model_name_j511c;
        public static final int camera_model_name_j521 = R.string.camera_model_name_j521;
        public static final int camera_model_name_j521P = R.string.camera_model_name_j521P;
        public static final int camera_model_name_j631 = R.string.camera_model_name_j631;
        public static final int camera_model_name_j635 = R.string.camera_model_name_j635;
        public static final int camera_model_name_j701 = R.string.camera_model_name_j701;
        /**
         * comment_like_count_million and like_count_million below are two separate entries, each
         * with its own text.
         */
        public static final int comment_like_count_million = R.string.comment_like_count_million;
        public static final int directory_base = R.string.directory_base;
        /**
         * drving_track_dration_1 to _3 are three separate entries, spelled exactly as their R
         * names.
         */
        public static final int drving_track_dration_1 = R.string.drving_track_dration_1;
        public static final int drving_track_dration_2 = R.string.drving_track_dration_2;
        public static final int drving_track_dration_3 = R.string.drving_track_dration_3;
        /**
         * Eight etc_order_status_ entries, each a separate string id.
         */
        public static final int etc_order_status_active_success = R.string.etc_order_status_active_success;
        public static final int etc_order_status_check_failed = R.string.etc_order_status_check_failed;
        public static final int etc_order_status_check_success = R.string.etc_order_status_check_success;
        public static final int etc_order_status_checking = R.string.etc_order_status_checking;
        public static final int etc_order_status_issued_success = R.string.etc_order_status_issued_success;
        public static final int etc_order_status_tobe_active = R.string.etc_order_status_tobe_active;
        public static final int etc_order_status_tobe_issued = R.string.etc_order_status_tobe_issued;
        public static final int etc_order_status_unreg_success = R.string.etc_order_status_unreg_success;
        public static final int find_need_gps_on_dlg_content = R.string.find_need_gps_on_dlg_content;
        public static final int find_need_gps_on_dlg_title = R.string.find_need_gps_on_dlg_title;
        public static final int find_open = R.string.find_open;
        public static final int fragment_nearby_locating = R.string.fragment_nearby_locating;
        public static final int fragment_nearby_location_failed_gps_permission = R.string.fragment_nearby_location_failed_gps_permission;
        public static final int like_count_million = R.string.like_count_million;
        public static final int local_photo_time_today = R.string.local_photo_time_today;
        public static final int local_photo_time_yesterday = R.string.local_photo_time_yesterday;
        public static final int location_permissions_tips = R.string.location_permissions_tips;
        public static final int main_menu_connect_device = R.string.main_menu_connect_device;
        public static final int main_menu_publish_photo = R.string.main_menu_publish_photo;
        public static final int main_menu_publish_video = R.string.main_menu_publish_video;
        public static final int mutex_login_tips = R.string.mutex_login_tips;
        public static final int need_relogin_tips = R.string.need_relogin_tips;
        public static final int network_error_dlg_tips = R.string.network_error_dlg_tips;
        public static final int permissions_set_go = R.string.permissions_set_go;
        public static final int photo_detail_comment_sort_hot = R.string.photo_detail_comment_sort_hot;
        public static final int photo_detail_comment_sort_time = R.string.photo_detail_comment_sort_time;
        public static final int popup_upload_file_option_camera = R.string.popup_upload_file_option_camera;
        public static final int popup_upload_file_option_camera_re = R.string.popup_upload_file_option_camera_re;
        public static final int popup_upload_file_option_file = R.string.popup_upload_file_option_file;
        public static final int popup_upload_file_option_file_re = R.string.popup_upload_file_option_file_re;
        /**
         * rejected_permissions_tips_0 and the four entries after it are separate strings, one per
         * suffix.
         */
        public static final int rejected_permissions_tips_0 = R.string.rejected_permissions_tips_0;
        public static final int rejected_permissions_tips_camera = R.string.rejected_permissions_tips_camera;
        public static final int rejected_permissions_tips_location = R.string.rejected_permissions_tips_location;
        public static final int rejected_permissions_tips_phone = R.string.rejected_permissions_tips_phone;
        public static final int rejected_permissions_tips_sdcard = R.string.rejected_permissions_tips_sdcard;
        public static final int share_photo_message_no_gps = R.string.share_photo_message_no_gps;
        /**
         * toast_error_tips_iot_auth_faild keeps the spelling of its R entry.
         */
        public static final int toast_error_tips_iot_auth_faild = R.string.toast_error_tips_iot_auth_faild;
        public static final int toast_error_tips_iot_need_relogin = R.string.toast_error_tips_iot_need_relogin;
        public static final int toast_error_tips_iot_network = R.string.toast_error_tips_iot_network;
        public static final int write_external_storage_permissions_tips = R.string.write_external_storage_permissions_tips;
    }

    /**
     * Style ids. dialog equals style.dialog below, because both read R.style.dialog.
     */
    public static final class StyleRes {
        public static final int TextLoading = R.style.TextLoading;
        public static final int dialog = R.style.dialog;
        public static final int fullscreen_dialog = R.style.fullscreen_dialog;
        public static final int tab_fragment_dialog = R.style.tab_fragment_dialog;
        public static final int transparent_dialog_no_animation = R.style.transparent_dialog_no_animation;
    }

    /**
     * The int[] fields are attribute arrays for Context.obtainStyledAttributes, and the int fields
     * are indexes into the TypedArray it returns. An index is only meaningful with the array whose
     * name it starts with.
     */
    public static final class Styleable {
        /**
         * Assigning an array copies only the reference, so this field and
         * R.styleable.TextViewShadowDips are the same array; writing into one changes the other.
         */
        public static final int[] TextViewShadowDips = R.styleable.TextViewShadowDips;
        /**
         * For example a.getColor(TextViewShadowDips_shadowColor, fallback) reads this attribute
         * from the TypedArray a that obtainStyledAttributes(attrs, TextViewShadowDips) returned.
         */
        public static final int TextViewShadowDips_shadowColor = R.styleable.TextViewShadowDips_shadowColor;
        public static final int TextViewShadowDips_shadowDx = R.styleable.TextViewShadowDips_shadowDx;
        public static final int TextViewShadowDips_shadowDy = R.styleable.TextViewShadowDips_shadowDy;
        public static final int TextViewShadowDips_shadowRadius = R.styleable.TextViewShadowDips_shadowRadius;
        /**
         * A second attribute array; its two indexes below are valid only against a TypedArray
         * obtained with this array.
         */
        public static final int[] zhou_RichText = R.styleable.zhou_RichText;
        public static final int zhou_RichText_zhou_default_height = R.styleable.zhou_RichText_zhou_default_height;
        public static final int zhou_RichText_zhou_default_width = R.styleable.zhou_RichText_zhou_default_width;
    }

    /**
     * View ids. Each one that also appears in IdRes or id holds the same value as its copies
     * there.
     */
    public static final class ViewIds {
        public static final int btnCancel = R.id.btnCancel;
        public static final int btnOK = R.id.btnOK;
        public static final int circle_progressbar = R.id.circle_progressbar;
        public static final int common_dialogTitle = R.id.common_dialogTitle;
        public static final int contentLayout = R.id.contentLayout;
        public static final int icon = R.id.icon;
        public static final int listView = R.id.listView;
        public static final int text = R.id.text;
        /**
         * text1 and text2 come from this package's R, not android.R, so they do not match views
         * declared with android:id/text1 or android:id/text2.
         */
        public static final int text1 = R.id.text1;
        public static final int text2 = R.id.text2;
        public static final int textMessage = R.id.textMessage;
        public static final int title = R.id.title;
    }

    /**
     * The lowercase holders below follow R's own class names and work beside the *Res holders; a
     * name found in both, such as dialog or icon, gives equal values.
     */
    public static final class anim {
        public static final int popmenu_close_rotate = R.anim.popmenu_close_rotate;
    }

    /**
     * Attribute ids from R.attr, each naming one attribute; they are not the TypedArray indexes
     * held in Styleable.
     */
    public static final class attr {
        public static final int angle = R.attr.angle;
        public static final int colors = R.attr.colors;
        public static final int customFont = R.attr.customFont;
        public static final int duration = R.attr.duration;
    }

    public static final class color {
        public static final int gray_202020 = R.color.gray_202020;
        public static final int popup_menu_bk = R.color.popup_menu_bk;
    }

    /**
     * This is the dimension's resource id, not its size; Resources.getDimension or
     * getDimensionPixelSize turns it into a value for the current screen.
     */
    public static final class dimen {
        public static final int common_text_size_13_4 = R.dimen.common_text_size_13_4;
    }

    public static final class drawable {
        public static final int btn_tab_bottom_close = R.drawable.btn_tab_bottom_close;
    }

    /**
     * icon and listView equal the same names in ViewIds, and icon also the one in IdRes.
     */
    public static final class id {
        public static final int icon = R.id.icon;
        public static final int listView = R.id.listView;
        public static final int name = R.id.name;
    }

    /**
     * Layout ids kept apart from LayoutRes; both read R.layout.
     */
    public static final class layout {
        public static final int app_select_dialog = R.layout.app_select_dialog;
        public static final int app_select_item = R.layout.app_select_item;
    }

    public static final class style {
        /**
         * Equal to StyleRes.dialog.
         */
        public static final int dialog = R.style.dialog;
    }
}
