/*
 * Constants grouped by screen in blocks of hundreds (1xx to 4xx), so groups never overlap.
 * SCAN_RESULT is 0xA1, which is 161, so it differs from RESULT_OK (-1) and RESULT_CANCELED (0).
 */
package unnamed;

/**
 * Request codes, result codes and preference keys shared by the screens. Request codes are
 * distinct, below 0xFFFF (fragment-safe) and differ from UCrop.REQUEST_CROP (69) and the
 * install-permission request (1000).
 */
public class RequestCodes {
    // MainActivity
    public static final int LOCATION = 101;
    public static final int SCAN_CODE = 102;
    public static final int TAKE_PHOTO = 103;
    public static final int SIGN_CONTRACT = 104;

    // photo / scan screens
    public static final int REQUEST_CAMERA = 201;
    public static final int REQUEST_PICK_IMAGE = 202;
    public static final int REQUEST_SCAN = 203;

    // JavaScriptWebActivity: back from the system settings
    public static final int SETTINGS = 301;

    // SystemSettingViewController / ScanActivity
    public static final int CAMERA_REQUEST = 401;
    /**
     * This is the code PictureSelectHelper passes to forResult for gallery picks.
     */
    public static final int PHOTO_REQUEST = 402;
    public static final int LOCATION_REQUEST = 403;

    // Result code of ScanActivity (not RESULT_OK / RESULT_CANCELED)
    public static final int SCAN_RESULT = 0xA1;

    // preference keys
    public static final String KEY_GUIDE_SHOWN = "guide_shown";
    /**
     * Read with PreferenceHelper.getBoolean, which returns false when the key is missing, so "not
     * agreed" is the default.
     */
    public static final String PRIVACY_AGREED = "privacy_agreed";

    // Which pay-password page MyWebViewActivity opens.
    public enum PasswordType {SET, UPDATE, FORGET, MICCPAY, CANCELMICCPAY}
}
