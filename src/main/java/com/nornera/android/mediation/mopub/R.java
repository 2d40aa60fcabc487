package com.nornera.android.mediation.mopub;

public final class R
{
    private R() {}

    public static final class attr
    {
        private attr() {}

        /**
         * <p>The format for a banner
         */
        public static final int ilmAdType = 0x7f040103;
        /**
         * <p>The unique id for this app and placement
         */
        public static final int ilmAdUnitId = 0x7f040104;
        /**
         * <p>The background color for the action button
         */
        public static final int ilmBackgroundButton = 0x7f040105;
        /**
         * <p>The text style for the action button
         */
        public static final int ilmButtonTextStyle = 0x7f040106;
        /**
         * <p>The gravity of the close button
         */
        public static final int ilmCloseButtonGravity = 0x7f040107;
        /**
         * <p>The padding of the close button
         */
        public static final int ilmCloseButtonPadding = 0x7f040108;
        /**
         * <p>Whether close button is enabled or not
         */
        public static final int ilmCloseEnabled = 0x7f040109;
        /**
         * <p>The text style for the description label
         */
        public static final int ilmDescriptionTextStyle = 0x7f04010a;
        /**
         * <p>The text style for the expiration label
         */
        public static final int ilmExpirationTextStyle = 0x7f04010b;
        /**
         * <p>The text style for the highlight label
         */
        public static final int ilmHighlightTextStyle = 0x7f04010c;
        /**
         * <p>Whether to load ad on attach for smart banner or not
         */
        public static final int ilmLoadOnAttach = 0x7f04010d;
        /**
         * <p>The text style for the offer label
         */
        public static final int ilmOfferTextStyle = 0x7f04010e;
        /**
         * <p>The text style for the title label
         */
        public static final int ilmTitleTextStyle = 0x7f04010f;
        /**
         * <p>Must be one of the {@link LayoutManager LayoutManager} attributes: android:orientation, android:spanCount,
         * android:reverseLayout, android:stackFromEnd. If specified, RecyclerView will use the LayoutManager
         * specified by this attribute.
         * <p/>
         * <p>This attribute will be ignored by the root view if root view is not
         * instantiated by RecyclerView. e.g. ListView inside a RecyclerView. If an item uses RecyclerView, it needs to
         * manually configure its LayoutManager for these items.
         */
        public static final int layoutManager = 0x7f040127;
        /**
         * <p>When set to true, layouts from end to start.  This is useful for <code>LinearLayoutManager</code> but not
         * for others.
         * <p/>
         * <p>This may not be respected by the LayoutManager implementation.
         */
        public static final int reverseLayout = 0x7f04019c;
        /**
         * <p>When <code>layoutManager</code> is set to GridLayoutManager, used to specify the number of columns in the
         * grid. Default is 1.
         * <p/>
         * <p>If LayoutManager does not support a "number of columns/rows" concept, it will be ignored.
         */
        public static final int spanCount = 0x7f0401b4;
        /**
         * <p>When set to true, LayoutManager will layout views starting from the end of the UI.  The exact
         * functionality depends on the actual LayoutManager implementation. Check the documentation for your
         * LayoutManager to learn how it supports this attribute.
         */
        public static final int stackFromEnd = 0x7f0401ba;
    }

    public static final class color
    {
        private color() {}

        /**
         * <p>Semi-transparent black
         */
        public static final int ilm_black_translucent = 0x7f06004c;
        /**
         * <p>Full transparent black
         */
        public static final int ilm_black_transparent = 0x7f06004d;
        /**
         * <p>Gray background
         */
        public static final int ilm_gray_background = 0x7f06004e;
        /**
         * <p>Dark gray color
         */
        public static final int ilm_gray_dark = 0x7f06004f;
        /**
         * <p>Gray foreground
         */
        public static final int ilm_gray_foreground = 0x7f060050;
        /**
         * <p>Green highlight
         */
        public static final int ilm_green_highlight = 0x7f060051;
        /**
         * <p>Light blue
         */
        public static final int ilm_light_blue = 0x7f060052;
        /**
         * <p>Native ad buttom color
         */
        public static final int ilm_native_button = 0x7f060053;
        /**
         * <p>Native ad buttom color when focused
         */
        public static final int ilm_native_button_focused = 0x7f060054;
        /**
         * <p>Native ad buttom color in normal state
         */
        public static final int ilm_native_button_normal = 0x7f060055;
        /**
         * <p>Native ad buttom color when pressed
         */
        public static final int ilm_native_button_pressed = 0x7f060056;
    }

    public static final class dimen
    {
        private dimen() {}

        /**
         * <p>The height of the native call to action button
         */
        public static final int ilm_button_height = 0x7f070090;
        /**
         * <p>The default icon size for native call to action
         */
        public static final int ilm_icon = 0x7f070091;
        /**
         * <p>The big icon size
         */
        public static final int ilm_icon_big = 0x7f070092;
        /**
         * <p>The small icon size
         */
        public static final int ilm_icon_small = 0x7f070093;
        /**
         * <p>Margin
         */
        public static final int ilm_margin = 0x7f070095;
        /**
         * <p>Large margin
         */
        public static final int ilm_margin_large = 0x7f070096;
        /**
         * <p>Small margin
         */
        public static final int ilm_margin_small = 0x7f070097;
        /**
         * <p>Extra large margin
         */
        public static final int ilm_margin_very_large = 0x7f070098;
        /**
         * <p>Defines the maximum fling velocity used when dragging Views.
         */
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f070099;
    }

    public static final class drawable
    {
        private drawable() {}

        /**
         * <p>Component logo that is displayed on the action bar of the mini browser activity
         */
        public static final int ilm_actionbar_minibrowser_logo = 0x7f080090;
        /**
         * <p>"AD" background
         */
        public static final int ilm_background_ad = 0x7f080091;
        /**
         * <p>Background for button in "AD"
         */
        public static final int ilm_background_button = 0x7f080092;
        /**
         * <p>Background for the video banner buttons
         */
        public static final int ilm_button_background = 0x7f080093;
        /**
         * <p>Native ad button in focused state
         */
        public static final int ilm_button_native_focused = 0x7f080094;
        /**
         * <p>Native ad button in normal state
         */
        public static final int ilm_button_native_normal = 0x7f080095;
        /**
         * <p>Native ad button in pressed state
         */
        public static final int ilm_button_native_pressed = 0x7f080096;
        /**
         * <p>Close button
         */
        public static final int ilm_close_button = 0x7f080097;
        /**
         * <p>Discount icon
         */
        public static final int ilm_discount_percentage = 0x7f080098;
        /**
         * <p>Interstitial ad close button
         */
        public static final int ilm_interstitial_ad_close_button = 0x7f080099;
        /**
         * <p>Interstitial ad close button in normal state
         */
        public static final int ilm_interstitial_ad_close_button_normal = 0x7f08009a;
        /**
         * <p>Interstitial ad close button in pressed state
         */
        public static final int ilm_interstitial_ad_close_button_pressed = 0x7f08009b;
        /**
         * <p>Mute button for video banner
         */
        public static final int ilm_mute_button = 0x7f08009c;
        /**
         * <p>Placeholder for an icon in case no icon is available
         */
        public static final int ilm_native_ad_large_icon_placeholder = 0x7f08009d;
        /**
         * <p>Placeholder for an image in case no image is available
         */
        public static final int ilm_native_ad_large_placeholder = 0x7f08009e;
        /**
         * <p>Placeholder for an small icon in case no small icon is available
         */
        public static final int ilm_native_ad_small_icon_placeholder = 0x7f08009f;
        /**
         * <p>Replay button
         */
        public static final int ilm_restart_button = 0x7f0800a0;
        /**
         * <p>Skip button for video banner
         */
        public static final int ilm_skip_button = 0x7f0800a1;
        /**
         * <p>Skip button background for video banner
         */
        public static final int ilm_skip_button_background = 0x7f0800a2;
        /**
         * <p>The texture for smart banner carousel
         */
        public static final int ilm_smart_banner_texture = 0x7f0800a3;
        /**
         * <p>The texture for smart banner tile carousel
         */
        public static final int ilm_smart_banner_texture_tile = 0x7f0800a4;
        /**
         * <p>Volume button for video banner
         */
        public static final int ilm_volume_button = 0x7f0800a5;
        /**
         * <p>Gray background
         */
        public static final int rounded_rectangle_button = 0x7f0800b7;
    }

    public static final class id
    {
        private id() {}

        /**
         * <p>For Devices
         */
        public static final int bottom = 0x7f09002e;
        /**
         * <p>For Devices
         */
        public static final int center = 0x7f090033;
        /**
         * <p>For Devices
         */
        public static final int display_banner_full_iab = 0x7f090050;
        /**
         * <p>For Devices
         */
        public static final int display_banner_large = 0x7f090051;
        /**
         * <p>For Devices
         */
        public static final int display_banner_medium_rectangle = 0x7f090052;
        /**
         * <p>For Devices
         */
        public static final int display_banner_small = 0x7f090053;
        /**
         * <p>For Devices
         */
        public static final int display_banner_small_landscape = 0x7f090054;
        /**
         * <p>For Devices
         */
        public static final int display_banner_tablet = 0x7f090055;
        /**
         * <p>For Devices
         */
        public static final int display_fullscreen = 0x7f090056;
        /**
         * <p>For Devices
         */
        public static final int display_fullscreen_landscape = 0x7f090057;
        /**
         * <p>For Devices
         */
        public static final int display_fullscreen_tablet = 0x7f090058;
        /**
         * <p>For Devices
         */
        public static final int display_fullscreen_tablet_landscape = 0x7f090059;
        /**
         * <p>For Devices
         */
        public static final int display_smart_banner = 0x7f09005a;
        /**
         * <p>For Devices
         */
        public static final int display_tile = 0x7f09005b;
        /**
         * <p>Open browser action from mini browser
         */
        public static final int ilm_action_open_browser = 0x7f090082;
        /**
         * <p>Share action from mini browser
         */
        public static final int ilm_action_share = 0x7f090083;
        /**
         * <p>Native ad call to action button
         */
        public static final int ilm_call_to_action = 0x7f090084;
        /**
         * <p>Countdown progress bar text view
         */
        public static final int ilm_countdown_button_progressbar_textview = 0x7f090085;
        /**
         * <p>Countdown button progress bar
         */
        public static final int ilm_cowntdown_button_progressbar = 0x7f090086;
        /**
         * <p>Native ad's description
         */
        public static final int ilm_description = 0x7f090087;
        /**
         * <p>Native ad's expiration date
         */
        public static final int ilm_expiration = 0x7f090088;
        /**
         * <p>Native ad's highlight
         */
        public static final int ilm_highlight = 0x7f090089;
        /**
         * <p>Native ad large icon
         */
        public static final int ilm_icon = 0x7f09008a;
        /**
         * <p>Native ad large image
         */
        public static final int ilm_image = 0x7f09008b;
        /**
         * <p>Native ad
         */
        public static final int ilm_native_ad = 0x7f09008c;
        /**
         * <p>Private key long id for native viewholder cached object
         */
        public static final int ilm_private_id_placeholder = 0x7f09008d;
        /**
         * <p>Private key long id for native viewholder cached object
         */
        public static final int ilm_private_id_recycled = 0x7f09008e;
        /**
         * <p>Private key long id for native viewholder cached object
         */
        public static final int ilm_private_id_request = 0x7f09008f;
        /**
         * <p>Private key long id for native viewholder cached object
         */
        public static final int ilm_private_id_request_listener = 0x7f090090;
        /**
         * <p>Private key long id for native viewholder cached object
         */
        public static final int ilm_private_id_url = 0x7f090091;
        /**
         * <p>Private key long id for native viewholder cached object
         */
        public static final int ilm_private_id_user_listener = 0x7f090092;
        /**
         * <p>Private key long id for native viewholder cached object
         */
        public static final int ilm_private_id_view_holder = 0x7f090093;
        /**
         * <p>Native ad's title
         */
        public static final int ilm_title = 0x7f090094;
        /**
         * <p>Action button
         */
        public static final int ilm_video_action_button = 0x7f090095;
        /**
         * <p>Native ad's call to action
         */
        public static final int ilm_video_banner_call_to_action = 0x7f090096;
        /**
         * <p>Native ad's description
         */
        public static final int ilm_video_banner_description = 0x7f090097;
        /**
         * <p>Icon view
         */
        public static final int ilm_video_banner_icon = 0x7f090098;
        /**
         * <p>Title
         */
        public static final int ilm_video_banner_title = 0x7f09009b;
        /**
         * <p>Countdown button
         */
        public static final int ilm_video_countdown_button = 0x7f09009c;
        /**
         * <p>Interstitial overlay for minibrowser
         * and in-app screens
         */
        public static final int ilm_video_interstitial_overlay = 0x7f09009d;
        /**
         * <p>Overlay with vast ad info
         */
        public static final int ilm_video_overlay = 0x7f09009e;
        /**
         * <p>Mute button
         */
        public static final int ilm_video_overlay_mute_button = 0x7f09009f;
        /**
         * <p>Video view
         */
        public static final int ilm_video_view = 0x7f0900a0;
        public static final int item_touch_helper_previous_elevation = 0x7f0900ab;
        /**
         * <p>For Devices
         */
        public static final int left = 0x7f0900b2;
        /**
         * <p>Large banner for native ad
         */
        public static final int native_large = 0x7f0900db;
        /**
         * <p>Banner for native ad with special offer
         */
        public static final int native_offer = 0x7f0900dc;
        /**
         * <p>Small banner for native ad
         */
        public static final int native_small = 0x7f0900dd;
        /**
         * <p>Progress bar
         */
        public static final int progressbar = 0x7f0900fc;
        /**
         * <p>For Devices
         */
        public static final int right = 0x7f090102;
        /**
         * <p>For Devices
         */
        public static final int top = 0x7f09014d;
        /**
         * <p>Video view
         */
        public static final int videoview = 0x7f09015d;
    }

    public static final class layout
    {
        private layout() {}

        /**
         * <p>The ViewGroup with the skip button for video banner
         */
        public static final int ilm_countdown_button = 0x7f0c0037;
        /**
         * <p>The ViewGroup with the close button for video banner
         */
        public static final int ilm_video_close_button = 0x7f0c003a;
        /**
         * <p>The layout of the video interstitial
         */
        public static final int ilm_video_interstitial = 0x7f0c003b;
        /**
         * <p>The ViewGroup with call to action and user interaction for video banner
         */
        public static final int ilm_video_overlay = 0x7f0c003c;
        /**
         * <p>The ViewGroup with the skip button for video banner
         */
        public static final int ilm_video_skip_button = 0x7f0c003d;
        /**
         * <p>The layout of the video view
         */
        public static final int ilm_video_view = 0x7f0c003e;
    }

    public static final class menu
    {
        private menu() {}

        /**
         * <p>Mini browser with share and open
         * browser actions
         */
        public static final int ilm_mini_browser_menu = 0x7f0d0002;
    }

    public static final class string
    {
        private string() {}

        /**
         * <p>Hint
         */
        public static final int close_button_description = 0x7f0e0035;
        /**
         * <p>Native ad's description
         */
        public static final int ilm_description = 0x7f0e006a;
        /**
         * <p>Native ad's expiration date
         */
        public static final int ilm_expiration = 0x7f0e006b;
        /**
         * <p>Native ad's highlight
         */
        public static final int ilm_highlight = 0x7f0e006c;
        /**
         * <p>Native ad's icon
         */
        public static final int ilm_icon = 0x7f0e006d;
        /**
         * <p>The description for open browser action on mini browser
         */
        public static final int ilm_menu_open_browser = 0x7f0e006f;
        /**
         * <p>The description for share action on mini browser
         */
        public static final int ilm_menu_share = 0x7f0e0070;
        /**
         * <p>Confirmation dialog's message text shown after long pressing an image
         */
        public static final int ilm_store_image_dialog_message = 0x7f0e0071;
        /**
         * <p>Confirmation dialog's title text shown after long pressing an image
         */
        public static final int ilm_store_image_dialog_title = 0x7f0e0072;
        /**
         * <p>The text for the notification action to see the stored image
         */
        public static final int ilm_store_image_notification_action = 0x7f0e0073;
        /**
         * <p>The description for the notification with summary after storing the image
         */
        public static final int ilm_store_image_notification_summary = 0x7f0e0074;
        /**
         * <p>The title for the notification after storing the image
         */
        public static final int ilm_store_image_notification_title = 0x7f0e0075;
        /**
         * <p>The toast message shown to user when image is being downloaded to device's storage
         */
        public static final int ilm_store_image_toast_downloading = 0x7f0e0076;
        /**
         * <p>The toast message shown to user when image failed to be saved on device
         */
        public static final int ilm_store_image_toast_failure = 0x7f0e0077;
        /**
         * <p>The toast message shown to user when external storage write permissions are not granted yet
         */
        public static final int ilm_store_image_toast_not_granted_permission = 0x7f0e0078;
        /**
         * <p>The toast message shown to user when image was successfully saved to device's storage
         */
        public static final int ilm_store_image_toast_successful = 0x7f0e0079;
        /**
         * <p>Native ad's text button
         */
        public static final int ilm_text_button = 0x7f0e007a;
        /**
         * <p>Native ad's title
         */
        public static final int ilm_title = 0x7f0e007b;
        /**
         * <p>Video and vast ad
         */
        public static final int ilm_video_skip = 0x7f0e007c;
    }

    public static final class style
    {
        private style() {}

        /**
         * <p>Base theme for mini browser and video player
         */
        public static final int Theme_NorneRa_ActionBar = 0x7f0f0160;
        /**
         * <p>Base theme for mini browser and video player
         */
        public static final int Theme_NorneRa_NoActionBar = 0x7f0f0161;
        /**
         * <p>Base theme for mini browser and video player
         */
        public static final int Theme_NorneRa_NoActionBar_Fullscreen = 0x7f0f0162;
        /**
         * <p>Base theme for mini browser and video player
         */
        public static final int Theme_NorneRa_Video_Fullscreen = 0x7f0f0163;
        /**
         * <p>Base
         */
        public static final int TextAppearance_NorneRa_ActionBar_Title = 0x7f0f0131;
        /**
         * <p>Basics
         */
        public static final int Widget_NorneRa_ActionBar = 0x7f0f01e1;
        /**
         * <p>ViewGroup with title, description, call to action, image and icon
         */
        public static final int Widget_NorneRa_NativeAd = 0x7f0f01e2;
        /**
         * <p>Native ad's call to action button
         */
        public static final int Widget_NorneRa_NativeAd_ButtonText = 0x7f0f01e3;
        /**
         * <p>Native ad's description
         */
        public static final int Widget_NorneRa_NativeAd_Description = 0x7f0f01e4;
        /**
         * <p>Native ad's expiration date
         */
        public static final int Widget_NorneRa_NativeAd_Expiration = 0x7f0f01e5;
        /**
         * <p>Native ad's highlight
         */
        public static final int Widget_NorneRa_NativeAd_Highlight = 0x7f0f01e6;
        /**
         * <p>Native ad's offer
         */
        public static final int Widget_NorneRa_NativeAd_Offer = 0x7f0f01e7;
        /**
         * <p>Native ad's title
         */
        public static final int Widget_NorneRa_NativeAd_Title = 0x7f0f01e8;
    }

    public static final class styleable
    {
        private styleable() {}

        /**
         * <p>Attributes that can be used with a RecyclerView.
         * <p>This can be used with a custom RecyclerView, which will allow for the RecyclerView to have {@link
         * LayoutManager LayoutManager} defined in the XML file.
         * <p/>
         * <p>Includes the following attributes:</p> <table><colgroup align="right" /><colgroup align="left"
         * /><tr><th>Attribute</th><th>Description</th></tr> <tr><td><code>{@link
         * com.nornera.android.mediation.mopub.R.styleable#RecyclerView_android_orientation android:orientation}</code></td><td></td></tr>
         * <tr><td><code>{@link com.nornera.android.mediation.mopub.R.styleable#RecyclerView_android_descendantFocusability android:descendantFocusability}</code></td><td></td></tr>
         * <tr><td><code>{@link com.nornera.android.mediation.mopub.R.styleable#RecyclerView_fastScrollEnabled com.nornera.android.mediation.mopub:fastScrollEnabled}</code></td><td></td></tr>
         * <tr><td><code>{@link com.nornera.android.mediation.mopub.R.styleable#RecyclerView_fastScrollHorizontalThumbDrawable com.nornera.android.mediation.mopub:fastScrollHorizontalThumbDrawable}</code></td><td></td></tr>
         * <tr><td><code>{@link com.nornera.android.mediation.mopub.R.styleable#RecyclerView_fastScrollHorizontalTrackDrawable com.nornera.android.mediation.mopub:fastScrollHorizontalTrackDrawable}</code></td><td></td></tr>
         * <tr><td><code>{@link com.nornera.android.mediation.mopub.R.styleable#RecyclerView_fastScrollVerticalThumbDrawable com.nornera.android.mediation.mopub:fastScrollVerticalThumbDrawable}</code></td><td></td></tr>
         * <tr><td><code>{@link com.nornera.android.mediation.mopub.R.styleable#RecyclerView_fastScrollVerticalTrackDrawable com.nornera.android.mediation.mopub:fastScrollVerticalTrackDrawable}</code></td><td></td></tr>
         * <tr><td><code>{@link com.nornera.android.mediation.mopub.R.styleable#RecyclerView_layoutManager com.nornera.android.mediation.mopub:layoutManager}</code></td><td>Must be one of the <a
         * href="#LayoutManager">{@link LayoutManager LayoutManager}</a> attributes:             android:orientation,
         * android:spanCount, android:reverseLayout, android:stackFromEnd.             If specified, RecyclerView will
         * use the LayoutManager specified by this attribute.             <p/>             <p>This attribute will be ignored
         * by the root view if root view is not             instantiated by RecyclerView. e.g. ListView inside a
         * RecyclerView. If             an item uses RecyclerView, it needs to manually configure its LayoutManager for
         * these             items.</p></td></tr> <tr><td><code>{@link com.nornera.android.mediation.mopub.R.styleable#RecyclerView_reverseLayout com.nornera.android.mediation.mopub:reverseLayout}</code></td><td>When set to
         * true, layouts from end to start.  This is useful for             <code>LinearLayoutManager</code> but not for
         * others.             <p/>             <p>This may not be respected by the LayoutManager implementation.</p></td></tr>
         * <tr><td><code>{@link com.nornera.android.mediation.mopub.R.styleable#RecyclerView_spanCount com.nornera.android.mediation.mopub:spanCount}</code></td><td>When <code>layoutManager</code> is set to
         * GridLayoutManager, used to specify the number of columns in             the grid. Default is 1.
         * <p/>             <p>If LayoutManager does not support a "number of columns/rows" concept, it will             be
         * ignored.</p></td></tr> <tr><td><code>{@link com.nornera.android.mediation.mopub.R.styleable#RecyclerView_stackFromEnd com.nornera.android.mediation.mopub:stackFromEnd}</code></td><td>When
         * set to true, LayoutManager will layout views starting             from the end of the UI.  The exact functionality
         * depends on the             actual LayoutManager implementation.             Check the documentation for your
         * LayoutManager to learn how it             supports this attribute.</p></td></tr> </table>
         *
         * @see #RecyclerView_android_descendantFocusability
         * @see #RecyclerView_android_orientation
         * @see #RecyclerView_fastScrollEnabled
         * @see #RecyclerView_fastScrollHorizontalThumbDrawable
         * @see #RecyclerView_fastScrollHorizontalTrackDrawable
         * @see #RecyclerView_fastScrollVerticalThumbDrawable
         * @see #RecyclerView_fastScrollVerticalTrackDrawable
         * @see #RecyclerView_layoutManager
         * @see #RecyclerView_reverseLayout
         * @see #RecyclerView_spanCount
         * @see #RecyclerView_stackFromEnd
         */
        public static final int[] RecyclerView = {0x10100c4, 0x10100f1, 0x7f0400d6, 0x7f0400d7, 0x7f0400d8, 0x7f0400d9,
                0x7f0400da, 0x7f040127, 0x7f04019c, 0x7f0401b4, 0x7f0401ba};
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#orientation}
         * attribute's value can be found in the {@link #RecyclerView} array.
         * <p/>
         * <p>Must be one of the following constant values.</p>
         * <p/>
         * <table> <colgroup align="left" /> <colgroup align="left" /> <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * <tr><td><code>horizontal</code></td><td>0</td><td></td></tr> <tr><td><code>vertical</code></td><td>1</td><td></td></tr>
         * </table>
         */
        public static final int RecyclerView_android_orientation = 0;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#descendantFocusability}
         * attribute's value can be found in the {@link #RecyclerView} array.
         * <p/>
         * <p>Must be one of the following constant values.</p>
         * <p/>
         * <table> <colgroup align="left" /> <colgroup align="left" /> <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * <tr><td><code>beforeDescendants</code></td><td>0</td><td>The viewgroup will get focus before any of its
         * descendants.</td></tr> <tr><td><code>afterDescendants</code></td><td>1</td><td>The viewgroup will get focus
         * only if none of its descendants want it.</td></tr> <tr><td><code>blocksDescendants</code></td><td>2</td><td>The
         * viewgroup will block any of its descendants from getting focus, even if they are focusable.</td></tr>
         * </table>
         */
        public static final int RecyclerView_android_descendantFocusability = 1;
        /**
         * <p>This symbol is the offset where the fastScrollEnabled
         * attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static final int RecyclerView_fastScrollEnabled = 2;
        /**
         * <p>This symbol is the offset where the fastScrollHorizontalThumbDrawable
         * attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        /**
         * <p>This symbol is the offset where the fastScrollHorizontalTrackDrawable
         * attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        /**
         * <p>This symbol is the offset where the fastScrollVerticalThumbDrawable
         * attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        /**
         * <p>This symbol is the offset where the fastScrollVerticalTrackDrawable
         * attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        /**
         * <p>This symbol is the offset where the {@link com.nornera.android.mediation.mopub.R.attr#layoutManager}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr description Must be one of the <a href="#LayoutManager">{@link LayoutManager LayoutManager}</a>
         * attributes:             android:orientation, android:spanCount, android:reverseLayout, android:stackFromEnd.
         * If specified,             RecyclerView will use the LayoutManager specified by this attribute.
         * <p/>             <p>This attribute will be ignored by the root view if root view is not
         * instantiated by RecyclerView. e.g. ListView inside             a RecyclerView. If an item uses RecyclerView, it
         * needs to manually configure its LayoutManager for these items.</p>
         */
        public static final int RecyclerView_layoutManager = 7;
        /**
         * <p>This symbol is the offset where the {@link com.nornera.android.mediation.mopub.R.attr#reverseLayout}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr description When set to true, layouts from end to start.  This is useful for LinearLayoutManager but
         * not             for others.
         * <p/>             <p>This may not be respected by the LayoutManager implementation.</p>
         */
        public static final int RecyclerView_reverseLayout = 8;
        /**
         * <p>This symbol is the offset where the {@link com.nornera.android.mediation.mopub.R.attr#spanCount}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr description When layoutManager is set to GridLayoutManager, used to specify the number of columns in
         * the             grid. Default is 1.
         * <p/>             <p>If LayoutManager does not support a "number of columns/rows" concept, it will             be
         * ignored.</p>
         */
        public static final int RecyclerView_spanCount = 9;
        /**
         * <p>This symbol is the offset where the {@link com.nornera.android.mediation.mopub.R.attr#stackFromEnd}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr description When set to true, LayoutManager will layout views starting from the end of the UI.  The
         * exact             functionality depends on the actual LayoutManager implementation.             Check the
         * documentation for your LayoutManager to learn how it             supports this attribute.
         */
        public static final int RecyclerView_stackFromEnd = 10;
        /**
         * <p>Attributes that can be used with a View.
         * <p>Includes the following attributes:</p> <table><colgroup align="right" /><colgroup align="left"
         * /><tr><th>Attribute</th><th>Description</th></tr> <tr><td><code>{@link
         * com.nornera.android.mediation.mopub.R.styleable#ilmAdView_ilmAdUnitId com.nornera.android.mediation.mopub:ilmAdUnitId}</code></td><td>The unique id for this app and placement</td></tr>
         * <tr><td><code>{@link com.nornera.android.mediation.mopub.R.styleable#ilmAdView_ilmLoadOnAttach
         * com.nornera.android.mediation.mopub:ilmLoadOnAttach}</code></td><td>Whether to load ad on attach for smart
         * banner or not</td></tr> </table>
         *
         * @see #ilmAdView_ilmAdUnitId
         * @see #ilmAdView_ilmLoadOnAttach
         */
        public static final int[] ilmAdView = {0x7f040104, 0x7f04010d};
        /**
         * <p>Attributes that can be used with a View.
         * <p>Includes the following attributes:</p> <table><colgroup align="right" /><colgroup align="left"
         * /><tr><th>Attribute</th><th>Description</th></tr> <tr><td><code>{@link
         * com.nornera.android.mediation.mopub.R.styleable#ilmBaseAdView_ilmAdType com.nornera.android.mediation.mopub:ilmAdType}</code></td><td>The format for a banner</td></tr>
         * <tr><td><code>{@link com.nornera.android.mediation.mopub.R.styleable#ilmBaseAdView_ilmBackgroundButton
         * com.nornera.android.mediation.mopub:ilmBackgroundButton}</code></td><td>The background color for the action
         * button</td></tr> <tr><td><code>{@link com.nornera.android.mediation.mopub.R.styleable#ilmBaseAdView_ilmButtonTextStyle
         * com.nornera.android.mediation.mopub:ilmButtonTextStyle}</code></td><td>The text style for the action
         * button</td></tr> <tr><td><code>{@link com.nornera.android.mediation.mopub.R.styleable#ilmBaseAdView_ilmCloseButtonGravity
         * com.nornera.android.mediation.mopub:ilmCloseButtonGravity}</code></td><td>The gravity of the close
         * button</td></tr> <tr><td><code>{@link com.nornera.android.mediation.mopub.R.styleable#ilmBaseAdView_ilmCloseButtonPadding
         * com.nornera.android.mediation.mopub:ilmCloseButtonPadding}</code></td><td>The padding of the close
         * button</td></tr> <tr><td><code>{@link com.nornera.android.mediation.mopub.R.styleable#ilmBaseAdView_ilmCloseEnabled
         * com.nornera.android.mediation.mopub:ilmCloseEnabled}</code></td><td>Whether close button is enabled or
         * not</td></tr> <tr><td><code>{@link com.nornera.android.mediation.mopub.R.styleable#ilmBaseAdView_ilmDescriptionTextStyle
         * com.nornera.android.mediation.mopub:ilmDescriptionTextStyle}</code></td><td>The text style for the
         * description label</td></tr> <tr><td><code>{@link
         * com.nornera.android.mediation.mopub.R.styleable#ilmBaseAdView_ilmExpirationTextStyle
         * com.nornera.android.mediation.mopub:ilmExpirationTextStyle}</code></td><td>The text style for the
         * expiration label</td></tr> <tr><td><code>{@link
         * com.nornera.android.mediation.mopub.R.styleable#ilmBaseAdView_ilmHighlightTextStyle
         * com.nornera.android.mediation.mopub:ilmHighlightTextStyle}</code></td><td>The text style for the highlight
         * label</td></tr> <tr><td><code>{@link com.nornera.android.mediation.mopub.R.styleable#ilmBaseAdView_ilmOfferTextStyle
         * com.nornera.android.mediation.mopub:ilmOfferTextStyle}</code></td><td>The text style for the offer
         * label</td></tr> <tr><td><code>{@link com.nornera.android.mediation.mopub.R.styleable#ilmBaseAdView_ilmTitleTextStyle
         * com.nornera.android.mediation.mopub:ilmTitleTextStyle}</code></td><td>The text style for the title
         * label</td></tr> </table>
         *
         * @see #ilmBaseAdView_ilmAdType
         * @see #ilmBaseAdView_ilmBackgroundButton
         * @see #ilmBaseAdView_ilmButtonTextStyle
         * @see #ilmBaseAdView_ilmCloseButtonGravity
         * @see #ilmBaseAdView_ilmCloseButtonPadding
         * @see #ilmBaseAdView_ilmCloseEnabled
         * @see #ilmBaseAdView_ilmDescriptionTextStyle
         * @see #ilmBaseAdView_ilmExpirationTextStyle
         * @see #ilmBaseAdView_ilmHighlightTextStyle
         * @see #ilmBaseAdView_ilmOfferTextStyle
         * @see #ilmBaseAdView_ilmTitleTextStyle
         */
        public static final int[] ilmBaseAdView = {0x7f040103, 0x7f040105, 0x7f040106, 0x7f040107, 0x7f040108,
                0x7f040109, 0x7f04010a, 0x7f04010b, 0x7f04010c, 0x7f04010e, 0x7f04010f};
        /**
         * <p>This symbol is the offset where the {@link com.nornera.android.mediation.mopub.R.attr#ilmAdUnitId}
         * attribute's value can be found in the {@link #ilmAdView} array.
         *
         * @attr description The unique id for this app and placement
         */
        public static final int ilmAdView_ilmAdUnitId = 0;
        /**
         * <p>This symbol is the offset where the {@link com.nornera.android.mediation.mopub.R.attr#ilmLoadOnAttach}
         * attribute's value can be found in the {@link #ilmAdView} array.
         *
         * @attr description Whether to load ad on attach for smart banner or not
         */
        public static final int ilmAdView_ilmLoadOnAttach = 1;
        /**
         * <p>This symbol is the offset where the {@link com.nornera.android.mediation.mopub.R.attr#ilmAdType}
         * attribute's value can be found in the {@link #ilmBaseAdView} array.
         *
         * @attr description The format for a banner
         */
        public static final int ilmBaseAdView_ilmAdType = 0;
        /**
         * <p>This symbol is the offset where the {@link com.nornera.android.mediation.mopub.R.attr#ilmBackgroundButton}
         * attribute's value can be found in the {@link #ilmBaseAdView} array.
         *
         * @attr description The background color for the action button
         */
        public static final int ilmBaseAdView_ilmBackgroundButton = 1;
        /**
         * <p>This symbol is the offset where the {@link com.nornera.android.mediation.mopub.R.attr#ilmButtonTextStyle}
         * attribute's value can be found in the {@link #ilmBaseAdView} array.
         *
         * @attr description The text style for the action button
         */
        public static final int ilmBaseAdView_ilmButtonTextStyle = 2;
        /**
         * <p>This symbol is the offset where the {@link com.nornera.android.mediation.mopub.R.attr#ilmCloseButtonGravity}
         * attribute's value can be found in the {@link #ilmBaseAdView} array.
         *
         * @attr description The gravity of the close button
         */
        public static final int ilmBaseAdView_ilmCloseButtonGravity = 3;
        /**
         * <p>This symbol is the offset where the {@link com.nornera.android.mediation.mopub.R.attr#ilmCloseButtonPadding}
         * attribute's value can be found in the {@link #ilmBaseAdView} array.
         *
         * @attr description The padding of the close button
         */
        public static final int ilmBaseAdView_ilmCloseButtonPadding = 4;
        /**
         * <p>This symbol is the offset where the {@link com.nornera.android.mediation.mopub.R.attr#ilmCloseEnabled}
         * attribute's value can be found in the {@link #ilmBaseAdView} array.
         *
         * @attr description Whether close button is enabled or not
         */
        public static final int ilmBaseAdView_ilmCloseEnabled = 5;
        /**
         * <p>This symbol is the offset where the {@link com.nornera.android.mediation.mopub.R.attr#ilmDescriptionTextStyle}
         * attribute's value can be found in the {@link #ilmBaseAdView} array.
         *
         * @attr description The text style for the description label
         */
        public static final int ilmBaseAdView_ilmDescriptionTextStyle = 6;
        /**
         * <p>This symbol is the offset where the {@link com.nornera.android.mediation.mopub.R.attr#ilmExpirationTextStyle}
         * attribute's value can be found in the {@link #ilmBaseAdView} array.
         *
         * @attr description The text style for the expiration label
         */
        public static final int ilmBaseAdView_ilmExpirationTextStyle = 7;
        /**
         * <p>This symbol is the offset where the {@link com.nornera.android.mediation.mopub.R.attr#ilmHighlightTextStyle}
         * attribute's value can be found in the {@link #ilmBaseAdView} array.
         *
         * @attr description The text style for the highlight label
         */
        public static final int ilmBaseAdView_ilmHighlightTextStyle = 8;
        /**
         * <p>This symbol is the offset where the {@link com.nornera.android.mediation.mopub.R.attr#ilmOfferTextStyle}
         * attribute's value can be found in the {@link #ilmBaseAdView} array.
         *
         * @attr description The text style for the offer label
         */
        public static final int ilmBaseAdView_ilmOfferTextStyle = 9;
        /**
         * <p>This symbol is the offset where the {@link com.nornera.android.mediation.mopub.R.attr#ilmTitleTextStyle}
         * attribute's value can be found in the {@link #ilmBaseAdView} array.
         *
         * @attr description The text style for the title label
         */
        public static final int ilmBaseAdView_ilmTitleTextStyle = 10;
    }
}
