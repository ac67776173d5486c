/*
 * Defines the fixed strings used to describe analytics events: key names such as EventType,
 * Category, Label, Type and the device and timing fields, each followed by the values allowed for
 * that key, grouped by a shared name prefix. Almost every member is a public static final String
 * literal, so callers read them directly with no instance, setup or call order. Two static helpers
 * compute values at run time: one folds an Android ConnectivityManager network type into a
 * one-letter connection code, and one renders the device's current offset from UTC with a leading
 * sign. No field can be reassigned, so there is no shared mutable state.
 */
package com.dorlebex.events;

import android.net.ConnectivityManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class for storing constants for Events required parameters
 *
 */
@SuppressWarnings("JavaDoc")
public class EventParameters
{
    /**
     * Unlike the literal constants below, this is set by a method call, so it is not a
     * compile-time constant; it evaluates to "EventParameters". The literal String constants are
     * compile-time constants, which Java copies into each class that reads them, so changing one
     * needs those classes recompiled too.
     */
    public static final  String TAG = EventParameters.class.getSimpleName();

    /**mulitiple type for specific events custom parameter*/
    public static final String EVENT_TYPE = "EventType";
    /**
     * Values for the EVENT_TYPE key; "Device Info" contains a space and is matched exactly as
     * written, since String equality is case- and space-sensitive.
     */
    public static final String EVENT_TYPE_NORMAL = "Normal";
    public static final String EVENT_TYPE_DEVICE_INFO = "Device Info";
    /**
     * A key name with no companion value constants in this class; the caller supplies whatever
     * value goes with it.
     */
    public static final String INT_FIELD = "intField";

    public static final String USER_REFFERAL = "UserRefferal";

    /** Defines the tracking application package name */
    public final static String DORLEBEX_APP_PACKAGE_NAME = "PackageID";
    /** Defines the tracking application version */
    public final static String APP_VERSION = "AppVersion";
    /** Defines the device type */
    public final static String DEVICE_TYPE = "DeviceType";
    /** Defines the device brand */
    public final static String DEVICE_BRAND = "DeviceBrand";
    /** Defines the device model */
    public final static String DEVICE_MODEL = "DeviceModel";
    /** Defines the device screen size */
    public final static String SCREEN_SIZE = "ScreenSize";
    /** Device resolution pixel DPI */
    public static final String DPI_FACTOR = "DpiFactor";
    /** Device resolution width (Pixels) */
    public static final String SCREEN_WIDTH = "ScreenW";
    /** Device resolution height (Pixels) */
    public static final String SCREEN_HEIGHT = "ScreenH";
    /** Defines OS type */
    public final static String OS_TYPE = "OsType";
    /** Defines OS version */
    public final static String OS_VERSION = "OsVersion";
    /** Defines time zone */
    public final static String TIME_ZONE = "TimeZone";
    /** Defines country */
    public final static String COUNTRY = "Country";
    /** Defines device language */
    public final static String DEVICE_LANGUAGE = "DeviceLang";
    /** Defines device hash */
    public final static String DEVICE_HASH = "DeviceHash";
    /** Defines the tracking application DORLEBEX App ID on reporting application */
    public final static String APP_ID = "AppID";
    /** Defines the tracking application developer id */
    public final static String DEVELOPER_ID = "DeveloperID";
    /** Defines the device screen type */
    public final static String SCREEN_TYPE = "ScreenType";
    /**
     * Values for the SCREEN_TYPE key, kept to one or two letters. "L" is also the text of
     * SCREEN_ORIENTATION_LANDSCAPE, so a reader can only tell the two apart by the key they are
     * stored under.
     */
    public final static String SCREEN_TYPE_SMALL = "S";
    public final static String SCREEN_TYPE_NORMAL = "N";
    public final static String SCREEN_TYPE_LARGE = "L";
    public final static String SCREEN_TYPE_XLARGE = "XL";
    /** Defines the connection type */
    public final static String CONNECTION_TYPE = "ConnectionType";
    /**
     * The two values for the CONNECTION_TYPE key; convertConnectionTypeToString never returns
     * anything else.
     */
    public final static String CONNECTION_TYPE_WIFI = "W";
    public final static String CONNECTION_TYPE_CELLULAR = "C";

    /**
     * Maps an int network type, as defined by ConnectivityManager's TYPE_ constants, to
     * CONNECTION_TYPE_WIFI or CONNECTION_TYPE_CELLULAR. It never returns null and never throws:
     * any number, including unknown or negative ones, gets a code. For example TYPE_MOBILE_MMS
     * gives "C", while TYPE_ETHERNET or -1 gives "W".
     */
    public static String convertConnectionTypeToString(int type) {

        // Left without an initializer because the switch has a default branch, so the compiler can
        // prove every path assigns it before the return.
        String connectionTypeAsString;
        switch (type) {
            // wifi is used also for all non mobile connection types
            case ConnectivityManager.TYPE_WIFI:
            // Although default is listed before the mobile cases, Java still tries every case
            // label first, so the mobile types below are not swallowed; only values matching no
            // label land here, sharing the wifi branch through the fall-through from TYPE_WIFI.
            default:
                connectionTypeAsString = CONNECTION_TYPE_WIFI;
                break;
            // The five mobile variants all fall through to one assignment, so they produce the
            // same cellular code and cannot be told apart afterwards.
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                connectionTypeAsString = CONNECTION_TYPE_CELLULAR;
                break;
        }

        // Always one of the two single-letter codes above.
        return connectionTypeAsString;
    }
    /** Defines the user id */
    public final static String USER_ID = "UserID";
    /** Defines the kid id */
    public final static String KID_ID = "KidID";
    /** Defines the item id */
    public final static String ITEM_ID = "ItemID";

    /** Defines the log time */
    public final static String LOG_TIME_UTC = "LogTimeUTC";
    /** Defines the log time */
    public final static String LOG_TIME_LOCAL = "LogTimeLocal";
    /** Defines the action duration */
    public final static String DURATION = "Duration";
    /** Defines the action activity time */
    public final static String ACTIVITY_TIME = "Activity Time";
    /** Defines the action index*/
    public final static String INDEX = "Index";

    /** Defines the visible length*/
    public final static String VISIBLE_LENGTH = "VisibleLength";
    /** Defines the index length*/
    public final static String INDEX_LENGTH = "IndexLength";

    /**
     * Key names with no fixed value set here; the caller provides the value, such as a kid's coin
     * count taken before an action.
     */
    public final static String DATA = "Data";
    /**
     * This key, like ACTIVITY_TIME, contains spaces, unlike the camel-case keys above; keys are
     * compared exactly, so the spacing is part of the key.
     */
    public final static String COINS_OF_KID_BEFORE_ACTION = "Coins of Kid before action";

    /**
     * Identifier keys; the matching values come from the caller at run time.
     */
    public final static String ACTIVITY_NAME = "ActivityName";
    public final static String ACTIVITY_ID = "ActivityID";
    public final static String SESSION_ID = "SessionID";
    public final static String ADVERTISER_ID = "AdvertiserID";

    /** Defines the action item index*/
    public final static String ITEM_INDEX = "ItemIndex";


    /** Defines the action security level*/
    public final static String SECURITY_LEVEL = "SecurityLevel";
    /**
     * Values for the SECURITY_LEVEL key. They are strings, not ints, so they must be compared with
     * equals against these constants rather than parsed or compared numerically.
     */
    public final static String SECURITY_LEVEL_OPEN = "0";
    public final static String SECURITY_LEVEL_BLOCK_MODE = "1";
    public final static String SECURITY_LEVEL_LOCK_MODE = "2";

    /**Defines the action content type defined in Dorlebex SDK
     * could be Free/Premium/Promoted/Unlocked
     *
     * NOTE: This is NOT the MIME type
     */
    public final static String CONTENT_TYPE = "ContentType";
    /**
     * The four values for the CONTENT_TYPE key, matching the list in the javadoc above.
     */
    public final static String CONTENT_TYPE_FREE = "Free";
    public final static String CONTENT_TYPE_PREMIUM = "Premium";
    public final static String CONTENT_TYPE_PROMOTED = "Promoted";
    public final static String CONTENT_TYPE_UNLOCKED = "Unlocked";

    /** Defines the feed item types
     * */
    public final static String ITEM_TYPE_CAHNNEL = "channel";
    /**
     * Item type values are all lower case, unlike most other values here, and equality on them is
     * case-sensitive.
     */
    public final static String ITEM_TYPE_VIDEO = "video";
    public final static String ITEM_TYPE_GAME = "game";
    public final static String ITEM_TYPE_APP = "app";
    public final static String ITEM_TYPE_WALLPAPER = "wallpaper";
    public final static String ITEM_TYPE_WEBSITE = "website";

    /**
     * A pattern with one %s slot; passing it to String.format with "Videos" gives "Videos
     * Channel".
     */
    public final static String ITEM_TYPE_CHANNEL_FORMAT = "%s Channel";
    /** Defines the calling screen type
     * DORLEBEX for inner activities, external for external activities.
     * */
    public final static String CALLING_SCREEN = "CallingScreen";
    /**
     * The two values for the CALLING_SCREEN key. "DORLEBEX" is all capitals, while "External" is
     * not.
     */
    public final static String CALLING_SCREEN_DORLEBEX = "DORLEBEX";
    public final static String CALLING_SCREEN_EXTERNAL = "External";

    /**
     * FEED_VIEW has the same text as SCREEN_NAME_FEED, so the two cannot be told apart by value
     * alone.
     */
    public final static String PANEL_VIEW = "Panel View";
    public final static String FEED_VIEW = "Feed View";


    /** Defines the eventtype device orientation screen action types
     * */
    public final static String SCREEN_ORIENTATION = "ScreenOreintation";
    /**
     * Values for the SCREEN_ORIENTATION key; "L" is also SCREEN_TYPE_LARGE, so the key decides
     * which one is meant.
     */
    public final static String SCREEN_ORIENTATION_LANDSCAPE = "L";
    public final static String SCREEN_ORIENTATION_PORTRAIT = "P";




    /**
     * Values for the TYPE key. TYPE_VIEW and TYPE_CLICK have the same text as ACTION_VIEW and
     * ACTION_CLICK, so the key name is what separates a type from an action.
     */
    public final static String TYPE = "Type";
    public final static String TYPE_VIEW = "View";
    public final static String TYPE_CLICK = "Click";
    public final static String TYPE_EVENT = "Event";
    public final static String TYPE_ERROR = "Error";
    public final static String TYPE_DIALOG = "Dialog";

    /**
     * Key for the event category; the values follow, from general groups through content areas,
     * funnels and players.
     */
    public final static String CATEGORY = "Category";

    /**
     * General categories for SDK, screen, notification, session and activity events.
     */
    public final static String CATEGORY_SDK = "SDK";
    public final static String CATEGORY_SCREEN_STATE = "Screen State";
    public final static String CATEGORY_NOTIFICATIONS = "Notifications";
    public final static String CATEGORY_SESSION = "Session";
    public static final String CATEGORY_ACTIVITY = "Activity";

    /**
     * Content area categories. The text is what counts, not the constant name:
     * CATEGORY_WEBSITE_BROWSER holds "Website Player" and CATEGORY_IMAGE holds "Gallery".
     */
    public static final String CATEGORY_APPS = "Apps";
    public static final String CATEGORY_VIDEOS = "Videos";
    public static final String CATEGORY_WEBSITES = "Websites";
    public static final String CATEGORY_WEBSITES_LIST = "Websites List";
    public static final String CATEGORY_WEBSITE_BROWSER = "Website Player";
    public static final String CATEGORY_GAMES = "Online Games";
    /**
     * Same text as CATEGORY_GALLERY, so events using either constant carry an identical category
     * value.
     */
    public static final String CATEGORY_IMAGE = "Gallery";
    public static final String CATEGORY_WALLPAPER = "Wallpapers";

    public static final String CATEGORY_MAIN_VIEW = "Main View";

    public static final String CATEGORY_PARENTAL_CONTROL = "Parental Control";
    /**
     * Funnel and dialog categories; each value is a distinct string, so a funnel is identified by
     * comparing against one of these exactly.
     */
    public final static String CATEGORY_TECHNICAL_FUNNEL = "Technical Funnel";
    public final static String CATEGORY_SIGNUP_LOGIN_DIALOG = "Signup/Login dialog";
    public final static String CATEGORY_LOGIN_FUNNEL = "Login Funnel";
    public final static String CATEGORY_REGISTRATION_FUNNEL = "Signup Funnel";
    public final static String CATEGORY_CREATE_KID_FUNNEL = "Create Kid Funnel";
    public final static String CATEGORY_CREATE_AVATAR_FUNNEL = "Create Avatar Funnel";
    public final static String CATEGORY_BUY_COINS = "Buy coins dialog";
    public final static String CATEGORY_MY_ZONE = "My Zone";
    public final static String CATEGORY_FEED = "Feed";
    public final static String CATEGORY_CONTENT_CLICK = "Content Click";

    /**
     * CATEGORY_CAMERA has the same text as LABEL_FROM_CAMERA, and CATEGORY_GALLERY as
     * LABEL_AVATAR_SOURCE_GALLERY; which one is meant depends only on the key.
     */
    public final static String CATEGORY_ACTIONS = "Actions";
    public final static String CATEGORY_CAMERA = "Camera";
    public final static String CATEGORY_GALLERY = "Gallery";

    public final static String CATEGORY_RATE_US = "Rate Us";

    /**
     * More categories; CATEGORY_EXIT has the same text as LABEL_EXIT.
     */
    public static final String CATEGORY_EXTERNAL_APPS = "External Apps";
    public static final String CATEGORY_EXTRA_SAFETY = "Extra Safety";
    public static final String CATEGORY_EXIT = "Exit";
    public static final String CATEGORY_LEGAL_DOCS = "Legal docs";
    public static final String CATEGORY_MT = "MT";

    /**
     * Player categories; CATEGORY_VIDEO_PLAYER has the same text as SCREEN_NAME_VIDEO_PLAYER.
     */
    public static final String CATEGORY_VIDEO_PLAYER = "Video Player";
    public static final String CATEGORY_ONLINE_GAMES = "Games Player";
    public static final String CATEGORY_WEB_PLAYER = "Web Player";

    /**
     * Categories for crash reports, sponsored content, feed items, the more button and the
     * parental lock.
     */
    public static final String CATEGORY_CRASH_REPORTS = "Crash reports";
    public static final String CATEGORY_SPONSORED_CONTENT = "Sponsored Content";
    public static final String CATEGORY_FEED_ITEM = "Feed Item";
    public static final String CATEGORY_MORE_BUTTON = "More Button";
    public static final String CATEGORY_PARENTAL_LOCK = "Parental Lock";

    /**
     * Key for the event label, the key with by far the most values below; values are matched
     * exactly as spelled here, so compare against the constant rather than a retyped literal.
     */
    public final static String LABEL = "Label";
    /** Value for label showing the user is a guest, not registered */
    public final static String LABEL_GUEST = "Guest";
    /** Value for label showing the user is registered user */
    public final static String LABEL_REGISTERED = "Registered";
    /**
     * Label values for where an avatar image came from: a built-in icon, the gallery or a camera
     * photo.
     */
    public final static String LABEL_AVATAR_SOURCE_ICON = "Pre-made";
    public final static String LABEL_AVATAR_SOURCE_GALLERY = "Gallery";
    public final static String LABEL_AVATAR_SOURCE_CAMERA = "Photo";

    /**
     * Label values in lower case, unlike most labels after them; case matters when comparing.
     */
    public final static String LABEL_HOT = "hot";
    public final static String LABEL_LIKED = "like";
    public final static String LABEL_NEW = "new";
    public final static String LABEL_RECENT = "seen";
    public final static String LABEL_USER_PHOTOS = "user photos";
    public final static String LABEL_MANAGE_CHANNEL = "manage channel";
    public final static String LABEL_CREATE_NEW_CHANNEL = "create new channel";
    public final static String LABEL_ADD_FROM_GALLERY = "add from gallery";
    public final static String LABEL_ADD_FROM_CAMERA = "add from camera";
    /**
     * Labels for click and state events, mostly in title case.
     */
    public final static String LABEL_PLAY_ALL = "Play All";
    public final static String LABEL_DORLEBEX_LAUNCH = "Dorlebex launch";
    public final static String LABEL_PROFILE_CHANGE = "Profile change";
    public final static String LABEL_SCREEN_ON = "Screen On";
    public final static String LABEL_SCREEN_OFF = "Screen Off";
    public final static String LABEL_EXIT = "Exit";
    public final static String LABEL_PREMIUM_PLAN_CLICKED = "Premium Plan Clicked";
    public final static String LABEL_BUY_COINS_CLICKED = "Buy Coins Clicked";
    public final static String LABEL_SELECT_KID_PROFILE_CLICKED = "Select Kid Profile Clicked";
    public final static String LABEL_PARENTAL_CONTROL_CLICKED = "Parental Control Clicked";
    public final static String LABEL_BLOCK_MODE_CLICKED = "Block Mode Clicked";
    public final static String LABEL_BLOCK_AND_LOCK_MODE_CLICKED = "Block And Lock Mode Clicked";
    public final static String LABEL_MANAGE_CONTENT_CLICKED = "Manage Content Clicked";
    public final static String LABEL_ADD_NEW_CONTENT_CLICKED = "Add New Content Clicked";
    public final static String LABEL_UNLOCK_CONTENT_CLICKED = "Unlock Content Clicked";
    public final static String LABEL_SUCCESS = "Sucess";
    public final static String LABEL_FAILED = "Failed";
    public final static String LABEL_NAME_INPUT_FIELD = "Kid Name Field";
    public final static String LABEL_EMAIL_INPUT_FIELD = "Email Field";
    public final static String LABEL_PASSWORD_INPUT_FIELD = "Password Field";
    /**
     * The two gender labels.
     */
    public final static String LABEL_GENDER_BOY = "Boy";
    public final static String LABEL_GENDER_GIRL = "Girl";
    public final static String LABEL_OK_BUTTON_CLICK = "OK Button";
    public final static String LABEL_PAYMENT_METHOD_GOOGLE = "Payment Method Google";
    public final static String LABEL_PAYMENT_METHOD_PLIMUS = "Payment Method Plimus";
    /**
     * Three labels covering every way a coin balance can compare with its earlier value:
     * unchanged, higher or lower.
     */
    public final static String LABEL_COINS_BALANCE_NOT_CHANGE = "Coins Balance Not Changed";
    public final static String LABEL_COINS_BALANCE_INCREASED = "Coins Balance Increased";
    public final static String LABEL_COINS_BALANCE_DECREASED = "Coins Balance Decreased";
    /**
     * Labels for whether a video was watched to the end.
     */
    public final static String LABEL_VIDEO_COMPLETED = "Completed";
    public final static String LABEL_VIDEO_INCOMPLETE = "Incomplete";
    /**
     * Camera mode and picture action labels.
     */
    public final static String LABEL_CAMERA_REGULAR = "Regular";
    public final static String LABEL_CAMERA_SELFIE = "Selfie";
    public final static String LABEL_DELETE_PICTURE = "Delete";
    public final static String LABEL_SET_PICTURE_AS_WALLPAPER = "Set as background";
    public final static String LABEL_SHARE_PICTURE = "Share";
    public final static String LABEL_EDIT_PICTURE = "Edit";
    public final static String LABEL_FROM_GALLERY = "From gallery";
    public final static String LABEL_FROM_CAMERA = "Camera";
    public final static String LABEL_FROM_PURCHASE = "Purchased for coins";

    /**
     * Generic on and off labels, usable for any toggle.
     */
    public final static String LABEL_ON = "On";
    public final static String LABEL_OFF = "Off";

    /**
     * Labels naming the way an exit happened.
     */
    public final static String LABEL_EXIT_FROM_SELECT_KID_DIALOG = "From Select Kid Dialog";
    public final static String LABEL_EXIT_BY_PASSWORD_DIALOG = "By Password";
    public final static String LABEL_EXIT_BY_DRAG_LOCK_ICON_DIALOG = "By Drag Lock Icon";
    public final static String LABEL_BACK_BUTTON = "Back Button";
    public final static String LABEL_EXIT_BUTTON = "Exit Button";
    public final static String LABEL_FTUE = "FTUE";

    /**
     * Labels for a search outcome and for timer start and stop.
     */
    public final static String LABEL_RESULTS = "Results";
    public final static String LABEL_NO_RESULTS = "No results";
    public final static String LABEL_TIMER_START = "Start";
    public final static String LABEL_TIMER_STOP = "Stop";

    /**
     * Labels for an app being added or removed, then for what kind of thing was blocked.
     */
    public final static String LABEL_APP_REMOVED = "Removed";
    public final static String LABEL_APP_ADDED = "Added";
    public final static String LABEL_APP_BLOCKED = "App";
    public final static String LABEL_URL_BLOCKED = "Url";
    public final static String LABEL_ANDROID_BLOCKED = "Android";

    /**
     * Impression labels; LABEL_FORMAT_IMPRESSION is a one-slot pattern, so String.format with
     * "Panel" gives "Panel Impression".
     */
    public final static String LABEL_DESKTOP_IMPRESSION = "Desktop Impression";
    public final static String LABEL_FEED_IMPRESSION = "Feed Impression";
    public final static String LABEL_FORMAT_IMPRESSION = "%s Impression";
    /**
     * Content type labels; LABEL_CONTANT_TYPE_VIDEO holds "video", the same text as
     * ITEM_TYPE_VIDEO.
     */
    public final static String LABEL_CONTANT_TYPE_VIDEO = "video";
    public final static String LABEL_CONTENT_TYPE_GOOGLE_PLAY_APP = "Google Play App";
    public final static String LABEL_CONTENT_TYPE_ONLINE_GAME = "Online Game";
    public final static String LABEL_CONTENT_TYPE_URL = "URL";
    public final static String LABEL_CONTENT_TYPE_YOUTUBE = "Youtube";

    public final static String LABEL_PARENTAL_LOCK_BUTTON = "Lock Button";

    /**
     * Action names begin here; the constants are only strings and link to no category or label by
     * themselves, so the caller picks the matching category.
     */
    public final static String ACTION_PARENTAL_CONTROL_TIMER = "PC Timer Activity";

    public final static String ACTION_CRASH_REPORT = "Crash report";

    public static final String ACTION_KID_DESKTOP_APPS_CHANGED = "Kid Desktop Apps Changed";


    // TECHNICAL FUNNEL - Related events

    // SDK
    public final static String ACTION_SDK_INIT = "SDK Init";

    /**
     * Generic click actions.
     */
    public final static String ACTION_CLICK = "Click";
    public final static String ACTION_NOTIFICATION_CLICK = "Notification Click";

    public static final String ACTION_CHANNEL_LIST = "Channel List";
    public static final String ACTION_CHANNEL_VIEW = "Clips Gallery View";

    public final static String ACTION_WHITE_LISTING = "Whitelisting";
    public final static String ACTION_APP_INSTALLED = "Ext. App Install";

    /**
     * Start and end actions come in pairs here and for activities below, so a duration can be
     * measured between the two events.
     */
    public final static String ACTION_SESSION_START = "Session Start";
    public final static String ACTION_SESSION_END = "Session End";

    public static final String ACTION_ACTIVITY_START = "Activity Start";
    public static final String ACTION_ACTIVITY_END = "Activity End";

    public static final String ACTION_APPROVED_APP_NOTIFICATION_CLICKED= "Approved App Notification Clicked";
    public static final String ACTION_APP_UN_INSTALLED = "Ext. App approved Uninstall";

    public static final String ACTION_CHANNEL_LIST_ITEM_CLICK = "Channel List - Item Click";
    public static final String ACTION_CHANNEL_VIEW_ITEM_CLICK = "Channel View - Item Click";

    /**
     * Action for an app being played.
     */
    public static final String ACTION_APP_PLAY = "App Play";

    public static final String ACTION_BLOCK_OPERATION = "Blocked Operation";

    /**
     * View actions for each player and gallery screen.
     */
    public static final String ACTION_VIDEO_VIEW = "Video Player View";
    public static final String ACTION_GAME_VIEW = "Online Games Player View";
    public static final String ACTION_EXTERNAL_LINK_VIEW = "Web External Link View";
    public static final String ACTION_WEBSITE_VIEW = "Website View";
    public static final String ACTION_WEBSITE_GALLERY_VIEW = "Websites Gallery View";
    public static final String ACTION_WEBSITE_PLAYER_VIEW = "Websites Player View";
    public static final String ACTION_IMAGE_GALLERY_VIEW= "Gallery View";

    /**
     * Actions from login, language selection, kid creation and avatar steps.
     */
    public final static String ACTION_LOGIN_ERROR = "Login details error Dialog View";
    public final static String ACTION_AUTO_LOGIN = "Auto Login";
    public final static String ACTION_UI_LANGUAGE_SELECTED = "UI Language Selected";
    public final static String ACTION_CONTENT_LANGUAGE_SELECTION_DIALOG_OPEN = "Create Kid - Content Language selector opened";
    public final static String ACTION_CONTENT_LANGUAGE_SELECTION_DIALOG_CLOSED = "Create Kid - Content Language Selector Closed";
    public final static String ACTION_BIRTHDATE_SELECTION = "Create Kid - Birth date picker opened";
    public final static String ACTION_CREATE_AVATAR_PICK_PHOTO_SOURCE = "Kid Avatar - Avatar Image Source dialog";
    public final static String ACTION_KID_ZONE_PICK_PHOTO_SOURCE = "My Zone - Avatar Image Source dialog";
    public final static String ACTION_VIDEO_CLIP_PLAYED = "Video Player - Clip Played";


    /**
     * Avatar change actions, one per screen where the avatar can be picked.
     */
    public final static String ACTION_MY_ZONE_PICK_SOURCE_SELECTED = "My Zone - Avatar Changed";
    public final static String ACTION_CREATE_AVATAR_PICK_SOURCE_SELECTED = "Create Avatar - Avatar Changed";

    /**
     * Click actions for the bottom tabs, my zone items and feed items.
     */
    public static final String ACTION_BOTTOM_BAR_CLICK = "Tabs Clicks";
    public static final String ACTION_MY_ZONE_ITEM_CLICK = "My Zone - Content Selected";
    public static final String ACTION_FEED_ITEM_CLICK = "Feed Click";

    /**
     * Related-item click actions, one per content kind.
     */
    public static final String ACTION_RELATED_VIDEO_CLICK = "Video Play - Related Click";
    public static final String ACTION_RELATED_GAME_CLICK = "Game Play - Related Click";
    public static final String ACTION_RELATED_WEBSITE_CLICK = "Website Play - Related Click";

    /**
     * Like and unlike actions come in pairs per content kind: website, game and video.
     */
    public static final String ACTION_LIKE_WEBSITE = "Website Play - Item Like";
    public static final String ACTION_UNLIKE_WEBSITE = "Website Play - Item Unlike";
    public static final String ACTION_LIKE_GAME = "Game Play - Item Like";
    public static final String ACTION_UNLIKE_GAME = "Game Play - Item Unlike";
    public static final String ACTION_LIKE_VIDEO = "Video Play - Item Like";
    public static final String ACTION_UNLIKE_VIDEO = "Video Play - Item Unlike";

    /**
     * Item info actions for the players.
     */
    public static final String ACTION_VIDEO_INFO = "Video Player Item Info Action";

    public static final String ACTION_GAME_INFO = "Online Games Player Item Info";
    public static final String ACTION_GAME_INFO_ACTION = "Online Games Player Item Info Action";

    public static final String ACTION_WEBSITE_INFO= "Websites Item Info";
    public static final String ACTION_WEBSITE_INFO_ACTION = "Websites Item Info Action";

    /**
     * Actions for database creation and the guest profile record.
     */
    public static final String ACTION_DATABASE_CREATED = "Database Create";
    public static final String ACTION_GUEST_PROFILE_CREATED_IN_DATABASE = "Guest Profile Creation in DB";

    public final static String ACTION_VALIDATE_USER = "Validate User";

    /**
     * Tutorial actions in step order, from start through step 3.
     */
    public final static String ACTION_TUTORIAL_START = "Tutorial Start";
    public final static String ACTION_TUTORIAL_STEP_1 = "Tutorial Step 1 - Next";
    public final static String ACTION_TUTORIAL_STEP_2 = "Tutorial Step 2 - (ok) Complete";
    public final static String ACTION_TUTORIAL_STEP_3 = "Tutorial Step 3 - Swipe";

    /**
     * Actions for the login-signup dialog and its buttons.
     */
    public final static String ACTION_SIGNUP_LOGIN_VIEW = "Login-Signup dialog View";
    public final static String ACTION_SIGNUP_CLICK = "Signup press";
    public final static String ACTION_LOGIN_CLICK = "Login press";
    public final static String ACTION_CLOSE_DIALOG_CLICK = "Close button press";
    public final static String ACTION_LOGIN_BUTTON_CLICK = "Login Screen Login button press";
    public final static String ACTION_BACK_BUTTON_CLICK = "Back button press";


    /**
     * Actions recorded when a V indication becomes visible on a screen.
     */
    public final static String ACTION_SIGN_UP_V_INDICATION_VISIBLE= "Signup Screen - V visible";
    public final static String ACTION_CREATE_KID_NAME_V_INDICATION_VISIBLE= "Create Kid - V on name";

    /**
     * Signup screen and create kid actions.
     */
    public final static String ACTION_REGISTRATION_BUTTON_CLICK = "Signup Screen - Signup Press";
    public final static String ACTION_LOGIN_LINK_CLICK = "Signup Screen - Login press";

    public final static String ACTION_KID_GENDER_SELECTED = "Create Kid - Gender Selected";
    public final static String ACTION_BIRTHDATE_DIALOG_OK_BUTTON_CLICK = "Create Kid - Birth date Done Press";

    public final static String ACTION_TOO_MANY_LANGUAGES = "Create Kid - Too many languages";
    public final static String ACTION_KID_AVATAR_FINAL_AVATAR = "Kid Avatar - Final Avatar";

    /**
     * Buy panel actions, followed by purchase results and coin balance changes.
     */
    public final static String ACTION_BUY_COINS_DIALOG_VIEW = "Buy Panel Dialog View";
    public final static String ACTION_COINS_PLAN_CLICKED = "Buy Panel - offer selected";
    public final static String ACTION_COINS_PLAN_BACK_CLICKED = "Buy Panel - Back";

    public final static String ACTION_COINS_PLAN_PURCHASE_COMPLETED = "MT Completed";
    public final static String ACTION_COINS_PLAN_PURCHASE_FAILED = "MT Failed";
    public final static String ACTION_COINS_BALANCE_CHANGED = "Coins_MT";

    /**
     * Profile switching and kid creation actions.
     */
    public final static String ACTION_SWITCH_KID_PROFILE_OPEN = "My Zone - Switch Profile dialog";
    public final static String ACTION_KID_SELECTED = "My Zone - Kid Selected";
    public final static String ACTION_KID_SELECTION_DIALOG_X_CLICKED = "My Zone Kid Selection X Press";
    public final static String ACTION_CREATE_KID_BUTTON_CLICKED = "Create Kid - Create Profile";

    /**
     * Search, forgot password and other single-step actions.
     */
    public final static String ACTION_SEARCH_PREFORMED = "Search";

    public final static String ACTION_SEARCH_RESULTS = "Search results";
    public final static String ACTION_FORGOT_PASSWORD = "Forgot Password";
    public final static String ACTION_X_CLICKED = "Exit Clicked";
    public final static String ACTION_REPORT_CLICKED = "Report";
    public final static String ACTION_MANAGE_CLICKED = "Manage";
    public final static String ACTION_PICTURE_TAKEN = "Picture Taken";
    public final static String ACTION_PICTURE_GALLERY_ACTION = "Gallery Action";
    public final static String ACTION_WALLPAPER_ACTION = "Wallpaper Action";

    /**
     * Generic view action, with the same text as TYPE_VIEW.
     */
    public final static String ACTION_VIEW = "View";

    /**
     * Rate us dialog actions, from view through each button.
     */
    public final static String ACTION_RATE_US_VIEW = "Rate Us - View";
    public final static String ACTION_CLOSE = "Close";
    public final static String ACTION_RATE_US_CLOSE = "Rate Us - Close";
    public final static String ACTION_RATE_US_SCORE_SELECTED = "Rate Us - Stars Pressed";
    public final static String ACTION_RATE_US_WRITE_US = "Rate Us - Write Us";
    public final static String ACTION_RATE_US_GO_TO_PLAY_STORE = "Rate Us - Go to Play Store";

    /**
     * Approval and privacy acceptance actions.
     */
    public final static String ACTION_APP_APPROVED = "Ext. App Approve - whitelising single app";
    public final static String ACTION_PRIVACY_POLICY_CHECKBOX_CLICKED = "PP and TOU clicked";
    public final static String ACTION_PP_AND_TPF_ACCEPTED = "PP and TOU Accepted";

    /**
     * Extra safety screen actions for each mode change.
     */
    public final static String ACTION_EXTRA_SAFETY_VIEW = "Extra Safety View";
    public final static String ACTION_BLOCK_MODE_CHANGE = "Extra Safety - Block Mode Change";
    public final static String ACTION_LOCK_MODE_CHANGE = "Extra Safety - Lock Mode Change";

    /**
     * Exit actions and legal document actions.
     */
    public final static String ACTION_EXIT_DORLEBEX = "Exit App Press (Desktop)";
    public final static String ACTION_EXIT_DORLEBEX_COMPLETED = "Exit Dorlebex Performed";
    public final static String ACTION_EXIT_DIALOG = "Exit Dialog";
    public final static String ACTION_PRIVACY_POLICY = "Privacy Policy";
    public final static String ACTION_TERMS_OF_USE = "Terms of Use";

    /**
     * Parental control dialog actions.
     */
    public final static String ACTION_PARENTAL_CONTROL_DIALOG_VIEW = "PC Login dialog View";
    public final static String ACTION_PASSWORD_ERROR = "Password Error";
    public final static String ACTION_PARENTAL_CONTROL_BUTTON_CLICK = "PC Screen Options Click";

    /**
     * Guest dialog actions, then back buttons for each funnel screen.
     */
    public final static String ACTION_UI_LANGUAGE_SELECTION_COMPONENT_APPEARED = "UI Language Selection Component Appeared";
    public final static String ACTION_SIGNUP_CLICK_FROM_GUEST_DIALOG = "Login-Signup dialog - Signup press";
    public final static String ACTION_LOGIN_CLICK_FROM_GUEST_DIALOG = "Login-Signup dialog - Login press";
    public final static String ACTION_CLOSE_CLICK_FROM_GUEST_DIALOG = "Login-Signup dialog - Close button press";

    public final static String ACTION_LOGIN_SCREEN_BACK_BUTTON_CLICK = "Login Screen Back button press";
    public final static String ACTION_SIGNUP_SCREEN_BACK_BUTTON_CLICK = "Signup Screen - Back";
    public final static String ACTION_CREATE_KID_SCREEN_BACK_BUTTON_CLICK = "Create Kid - Back";
    public final static String ACTION_CREATE_AVATAR_SCREEN_BACK_BUTTON_CLICK = "Kid Avatar - Back";
    public final static String ACTION_SIGN_UP_LANGUAGE_BUTTON_CLICK = "Signup Screen - Languages list open";
    /**
     * The value is split across lines, but it is still a single compile-time constant with the
     * text shown.
     */
    public final static String ACTION_SPLASH_LANGUAGE_BUTTON_CLICK

            = "Splash Screen - Languages list open";
    /**
     * Language selection actions from the signup and splash screens.
     */
    public final static String ACTION_SIGN_UP_LANGUAGE_SELECTED = "Signup Screen - Language Selected";
    public final static String ACTION_SPLASH_LANGUAGE_SELECTED = "Splash Screen - Language Selected";

    /**
     * Action for finishing the avatar funnel; the next two constants hold its possible values.
     */
    public final static String ACTION_KID_AVATAR_COMPLETED_FUNNEL = "Kid Avater - complete funnel";
    public final static String ACTION_KID_AVATAR_COMPLETED_FUNNEL_START_DORLEBEX = "Start Dorlebex";//values
    public final static String ACTION_KID_AVATAR_COMPLETED_FUNNEL_ADD_NEW = "Add New";//values
    /**
     * Action key for the source of a coins purchase.
     */
    public final static String ACTION_COINS_MT_SOURCE = "Coins MT - Source";

    /**
     * Related panel open actions, matched by the close actions below, one pair per player.
     */
    public final static String ACTION_VIDEO_RELATED_OPEN = "Video Player Related Open";
    public final static String ACTION_ONLINE_GAME_RELATED_OPEN = "Online Games Player Related Open";
    public final static String ACTION_WEBSITE_RELATED_OPEN = "Websites Related Open";

    public final static String ACTION_VIDEO_RELATED_CLOSE = "Video Player Related Close";
    public final static String ACTION_ONLINE_GAME_RELATED_CLOSE = "Online Games Player Related Close";
    public final static String ACTION_WEBSITE_RELATED_CLOSE = "Websites Related Close";

    /**
     * View actions for the camera, wallpaper and desktop apps dialog.
     */
    public final static String ACTION_CAMERA_VIEW = "Camera View";

    public final static String ACTION_WALLPAPER_VIEW = "Wallpapers View";

    public static final String ACTION_KID_DESKTOP_APPS_DIALOG_VIEW = "Kid Desktop Apps Dialog View";

    /**
     * One-slot pattern; String.format with "Apps" gives "Apps Gallery View", the same shape as the
     * fixed gallery view names after it.
     */
    public final static String ACTION_GALLERY_VIEW_FORMAT= "%s Gallery View";
    public static final String ACTION_CHANNELS_GALLERY_VIEW = "Channel Gallery View";
    public static final String ACTION_ONLINE_GAMES_GALLERY_VIEW = "Online Games Gallery View";

    public static final String ACTION_WALLPAPER_GALLERY_VIEW = "Wallpapers Gallery View";

    /**
     * Impression actions: the generic one plus served, viewed and screen.
     */
    public static final String ACTION_IMPRESSION = "Impression";
    public static final String ACTION_IMPRESSION_SERVED = "Impression Served";
    public static final String ACTION_IMPRESSION_VIEWED = "Impression Viewed";
    public static final String ACTION_IMPRESSION_SCREEN = "Impression Screen";

    // Third party consumer events

    /** Defines the action of Install Complete from Promoted App*/
    public final static String ACTION_PROMOTED_APP_INSTALL_COMPLETE = "Install Completed";

    /** Defines the action of Dialog dismiss event */
    public final static String ACTION_PARENTAL_DIALOG_DISMISS = "Dialog Dismiss";

    /** Defines the action of Dialog show event */
    public final static String ACTION_PARENTAL_DIALOG_SHOW = "Dialog Show";

    /** Defines the action of Dialog Close event */
    public final static String ACTION_PARENTAL_DIALOG_CLOSE = "Dialog Close";

    /** Defines the action of Password True event */
    public final static String ACTION_PARENTAL_CORRECT_PASSWORD = "Correct Password";

    /** Defines the action of Password False event */
    public final static String ACTION_PARENTAL_INCORRECT_PASSWORD = "Incorrect Password";

    /**
     * Widget view action.
     */
    public final static String ACTION_WIDGET_VIEW = "Widget View";

    /**
     * One-slot pattern; String.format with "Videos" gives "Videos Gallery".
     */
    public static final String SCREEN_NAME_FORMAT = "%s Gallery";
    /**
     * Screen names, each a fixed string matched exactly.
     */
    public static final String SCREEN_NAME_DESKTOP = "Desktop View";
    public static final String SCREEN_NAME_FEED = "Feed View";
    public static final String SCREEN_NAME_MY_ZONE = "My Zone View";
    public static final String SCREEN_NAME_SPLASH = "Splash";
    public static final String SCREEN_NAME_INTRO = "Intro Begin";
    public static final String SCREEN_NAME_LOGIN = "Login Screen View";
    public static final String SCREEN_NAME_REGISTRATION = "Signup screen View";
    public static final String SCREEN_NAME_CREATE_KID = "Create Kid Screen View";
    public static final String SCREEN_NAME_CREATE_AVATAR = "Kid Avatar View";

    /**
     * Player screen names; SCREEN_NAME_VIDEO_PLAYER has the same text as CATEGORY_VIDEO_PLAYER.
     */
    public static final String SCREEN_NAME_GAME_PLAYER = "Game Player";
    public static final String SCREEN_NAME_WEB_BROWSER= "Web Browser";
    public static final String SCREEN_NAME_VIDEO_PLAYER= "Video Player";

    /**
     * Screen names for parental control and the store.
     */
    public static final String SCREEN_NAME_PARENTAL_CONTROL = "PC Screen - View";
    public static final String SCREEN_NAME_DORLEBEX_STORE = "DORLEBEX Store";


    /**
     * Dialog name for the premium plans dialog.
     */
    public static final String DIALOG_NAME_PREMIUM_PLANS_DIALOG = "Premium plans dialog";

    /** Returns the current default time zone offset from UTC, prefixed with its sign */
    public static String getCurrentTimezoneOffset() {
        // Reads the default zone on every call, so a change to the device or JVM default zone
        // shows up in the next result.
        TimeZone timeZone = TimeZone.getDefault();
        // The calendar only supplies the current instant in milliseconds for the offset lookup
        // below.
        Calendar calendar = GregorianCalendar.getInstance(timeZone);
        // getOffset(long) gives the zone's offset at that instant, daylight saving included; for a
        // zone two hours ahead this is 7200000, and for five hours behind it is -18000000.
        int offsetInMillis = timeZone.getOffset(calendar.getTimeInMillis());
        // Integer division truncates toward zero and Math.abs drops the sign, leaving the whole
        // hours; "%02d" pads them to two digits. For 7200000 this gives 2 and then "02"; for
        // -18000000 it gives -5, then 5, then "05".
        String offset = String.format(Locale.getDefault(), "%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
        // The sign comes from the raw millisecond offset, not the padded digits; zero counts as
        // positive, so a zone at UTC gives "+00".
        offset = (offsetInMillis >= 0 ? "+" : "-") + offset;
        // The result is a sign followed by two digits, such as "+02" or "-05".
        return offset;
    }
}
