/*
 * Holds the fixed message strings the SDK reports when a verification step fails, each written as
 * a numeric code, a hyphen, then readable text. The class has only public static final String
 * fields, so callers read them directly with no instance or setup. Some messages carry a %s slot
 * for String.format, and a few split their text into two parts with a vertical bar, so code that
 * shows or parses these messages has to handle both forms.
 */
package com.valvano.reader.Model.Enum;

/**
 * Error Code Responses of Verification using this SDK.
 */
public class ErrorCode {
    /**
     * The 500 to 503 messages here and below put a vertical bar between a short title and a detail
     * line. For example, splitting this one on "|" gives two parts, and splitting it at the first
     * hyphen gives the code "503".
     */
    public static final String SERVER_REQUEST_FAIL_JSON = "503-Unable to create JSON Request.|" +
            "Unable to encrypt request body.";
    public static final String SERVER_RESPONSE_FAIL_JSON = "502-Decrypted Response from Server is " +
            "not JSON format.";
    public static final String SERVER_RESPONSE_FAIL_MESSAGE = "501-Fail Response by Server.|Refer " +
            "to Debug Logs.";
    public static final String SERVER_RESPONSE_NETWORK_FAIL = "500-Server Response is Fatal.|" +
            "Internal Server Error.";
    /**
     * Unlike the three messages above, this one has no vertical bar, so splitting it on "|"
     * returns the whole text as one part.
     */
    public static final String SERVER_ACCESS_TOKEN_EXPIRED = "504-Server Access Token has expired." +
            " Kindly refresh the Access Token.";

    /**
     * The 300 to 320 codes cover steps on the SDK side. All of them are plain text except 306 and
     * 307, which each carry one %s slot.
     */
    public static final String SDK_RESPONSE_TOKEN_ERROR = "300-Unable to Require Access Token. " +
            "Please try again later.";
    public static final String SDK_RESPONSE_LICENSE_ERROR = "301-Unable to initialise SDK License " +
            "based on the inputted License.";
    public static final String SDK_RESPONSE_NO_AUTO_FOCUS = "302-Camera Hardware has not Auto " +
            "Focus Supported.";
    public static final String SDK_RESPONSE_NO_CAMERA_SUPPORT = "303-No Access to Camera is detected.";
    public static final String SDK_RESPONSE_UNKNOWN_ERROR = "304-Unknown Error in initialising SDK.";
    public static final String SDK_RESPONSE_PRE_DEPLOY_ERROR = "305-Unable to submit initial data" +
            " for text similarity.";
    /**
     * The %s must be filled before display. For example,
     * String.format(SDK_RESPONSE_IMAGE_CREATION, "Front") gives "306-Unable to upload Front Image
     * to server for processing."; if the message is shown unformatted, the literal %s stays in the
     * text.
     */
    public static final String SDK_RESPONSE_IMAGE_CREATION = "306-Unable to upload %s Image to server" +
            " for processing.";
    public static final String SDK_RESPONSE_IMAGE_MISSING = "307-%s Image was not captured correctly." +
            " Please try again.";
    public static final String SDK_RESPONSE_LANDMARK_ERROR = "308-Unable to process Landmark Details" +
            " from ID Card.";
    public static final String SDK_RESPONSE_IC_NUMBER_MISSING = "309-Unable to capture IC Number. " +
            "Please scan again.";
    public static final String SDK_RESPONSE_SCANNER_RESULTS_ERROR = "310-Unable to process Scanning" +
            " Results from SDKs.";
    public static final String SDK_RESPONSE_SAVE_DATA_ERROR = "311-Unable to commit Scanner Result " +
            "to Server.";
    public static final String SDK_RESPONSE_FACE_REFERENCE_MISSING = "312-Missing Reference Image" +
            " to be compared against Selfie.";
    public static final String SDK_RESPONSE_FACE_MATCH_ERROR = "313-Unable to process Selfie Image" +
            " for Face Match.";
    public static final String SDK_RESPONSE_FACE_LIVENESS_ERROR = "314-Unable to process Face Liveness.";
    public static final String SDK_RESPONSE_SAVE_FACE_ERROR = "315-Unable to commit Face Match" +
            " Result to Server.";
    public static final String SDK_RESPONSE_BARCODE_ERROR = "316-Unable to process Barcode Image.";
    public static final String SDK_RESPONSE_SIGNATURE_ERROR = "317-Unable to process Signature Image.";
    public static final String SDK_RESPONSE_VERIFY_ID_ERROR = "318-Unable to Verify ID in the Server." +
            " Please try again later.";

    /**
     * Codes 407, 401 and 400 each take one %s argument through String.format. Calling it with no
     * argument throws MissingFormatArgumentException, while extra arguments are ignored.
     */
    public static final String SDK_RESPONSE_BILLING_ERROR = "407-Unable to record %s Transaction. " +
            "Please try again later.";
    public static final String SDK_RESPONSE_NO_ACCESS = "401-No Access Granted to %s. Please contact" +
            " Corvida Admin.";
    public static final String SDK_RESPONSE_CLASS_ERROR = "400-Inputted Class is not Instance of %s.";
    /**
     * Code 402 has no format slot, so it can be returned as it stands.
     */
    public static final String SDK_RESPONSE_LICENSE_EXPIRY = "402-API Key License Expired. Please " +
            "contact Corvida Admin.";
    public static final String SDK_RESPONSE_KBA_REQUEST_ERROR = "319-Unable to Request KBA from the " +
            "Server. Please try again later.";
    public static final String SDK_RESPONSE_KBA_VERIFY_ERROR = "320-Unable to Verify KBA in the Server." +
            " Please try again later.";
    public static final String SDK_RESPONSE_RETRY_REACHED = "404-Maximum Number of Retry for this " +
            "feature has been reached.";
    /**
     * The name prefix, not the number, marks this as an SDK response: 525 sits in the 500 range
     * used above for server messages, so the leading number alone does not separate server
     * messages from SDK ones.
     */
    public static final String SDK_RESPONSE_POSSIBLE_ROOT = "525-Possible Root Device.";

    /**
     * The 406 to 418 codes report card version, hologram and scan consistency checks, and their
     * constant names mix the SDK and SERVER prefixes within the same range.
     */
    public static final String SDK_RESPONSE_MYKAD_VERSION_ERROR = "412-Error Processing MyKad Version" +
            " Check.";
    public static final String SDK_RESPONSE_MYKAD_VERSION_UNKNOWN = "411-MyKad Type shown as unknown." +
            " Refer to Logs for further details.";
    public static final String SERVER_RESPONSE_HOLOGRAM_EXPIRED = "408-Hologram Server Session Expired.";
    public static final String SERVER_RESPONSE_HOLOGRAM_MISMATCHED = "406-Hologram Server have detected" +
            " possible different MyKad submitted for this Session.";
    public static final String SERVER_RESPONSE_HOLOGRAM_UNKNOWN_ERROR = "409-Hologram Server Produce " +
            "Unknown Error. ";

    public static final String SERVER_RESPONSE_ID_CARD_TAMPERED = "418-Scanner report high " +
            "probability of tampered MyKad being detected.";
    public static final String SERVER_RESPONSE_ID_CARD_HOLO_MISMATCHED = "417-Scanner has detected" +
            " different MyKad used in Hologram & OCR Scanning.";
    public static final String SDK_RESPONSE_ID_CARD_NOT_MATCHED = "416-Scanner has detected front & " +
            "back IC Number not matched.";
    public static final String SDK_RESPONSE_ID_CARD_BACK_NOT_CAPTURED = "415-Scanner unable to detect" +
            " the correct structure in the back ID Card.";
    public static final String SDK_RESPONSE_ID_CARD_STRUCTURE_NOT_CAPTURED = "414-Scanner unable to" +
            " detect the correct structure in the ID Card.";
    public static final String SDK_RESPONSE_ID_CARD_NOT_CAPTURED = "413-Scanner unable to OCR ID Card" +
            " for processing.";
    /**
     * From here on the codes have four digits. Codes therefore have no fixed length, and a parser
     * has to read up to the first hyphen rather than a set number of characters.
     */
    public static final String SDK_RESPONSE_FACE_NOT_COMPARABLE = "4103-MyKad's Photo image is not clear.";
    public static final String SDK_RESPONSE_POSSIBLE_OLD = "4102-MyKad Version Checks show high" +
            " probability of Old MyKad being detected.";
    public static final String SDK_RESPONSE_HOLOGRAM_ERROR = "4101-Error Processing Hologram Image.";
    public static final String SDK_RESPONSE_MATERIAL_ERROR = "4105-Error Processing Material Image.";
    public static final String SDK_RESPONSE_HOLOGRAM_CLOSE = "4104-App side decided to close the scanner for fail reason.";
}
