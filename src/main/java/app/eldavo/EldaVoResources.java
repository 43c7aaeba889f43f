/*
 * Integer resource ids for dimension resources. The banner code reads debug_banner_default_height
 * for its corner size with getDimension and debug_banner_default_size for its square side with
 * getDimensionPixelOffset. Each id must match a dimension in the app's resources, or those lookups
 * throw Resources.NotFoundException.
 */
package app.eldavo;

/**
 * Dimension resource ids.
 */
public abstract class EldaVoResources {

    public static final int notification_action_icon_size = 0x7f060447;


    public static final int compat_button_inset_horizontal_material = 0x7f06007e;
    public static final int compat_button_inset_vertical_material = 0x7f06007f;
    public static final int compat_button_padding_horizontal_material = 0x7f060080;
    public static final int compat_button_padding_vertical_material = 0x7f060081;
    public static final int compat_control_corner_material = 0x7f060082;
    public static final int compat_notification_large_icon_max_height = 0x7f060083;
    public static final int compat_notification_large_icon_max_width = 0x7f060084;


    /**
     * These two are assigned in the static block below, not at declaration, so they are not
     * constant expressions and cannot be used, for example, as switch case labels.
     */
    public static final int debug_banner_default_height;
    public static final int debug_banner_default_size;


    public static final int notification_action_text_size = 0x7f060448;
    public static final int notification_big_circle_margin = 0x7f060449;
    public static final int notification_content_margin_start = 0x7f06044a;
    public static final int notification_large_icon_height = 0x7f06044b;
    public static final int notification_large_icon_width = 0x7f06044c;
    public static final int notification_main_column_padding_top = 0x7f06044d;
    public static final int notification_media_narrow_margin = 0x7f06044e;
    public static final int notification_right_icon_size = 0x7f06044f;
    public static final int notification_right_side_padding_top = 0x7f060450;
    public static final int notification_small_icon_background_padding = 0x7f060451;
    public static final int notification_small_icon_size_as_large = 0x7f060452;
    public static final int notification_subtext_size = 0x7f060453;
    public static final int notification_top_pad = 0x7f060454;

    static {
        debug_banner_default_height = 0x7f060089;
        debug_banner_default_size = 0x7f06008a;

    }

    public static final int notification_top_pad_large_text = 0x7f060455;
}
