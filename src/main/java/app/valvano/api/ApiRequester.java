/*
 * Builds and sends the SDK's JSON POST requests to its identity-check servers, and turns each JSON
 * reply into one call on an ApiCallback. One instance per application context owns a single Volley
 * RequestQueue, which may be pinned to a certificate from a raw resource. Most public request
 * methods read the API key, stored token, token expiry and session ids from AppState, add device
 * details and pick a v1 or v2 endpoint and body layout by ApiConfig.mode. In mode 2 with
 * ApiConfig.encrypted the body is sent as AES ciphertext. Each method then checks the stored
 * expiry, queues the request with a shared tag and retry policy, and pairs it with a private
 * success listener and a common error listener. Callers learn the outcome only through the
 * callback: a typed result method, or onError with a "code-message" string whose codes are all set
 * in this class.
 */
package app.valvano.api;

import com.valvano.reader.ValvanoSDK;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.google.gson.Gson;

import com.valvano.reader.Dialog.ProgressDialogHelper;
import com.valvano.reader.core.scanner.ScanSessionManager;

import com.valvano.reader.Model.AccessRights;
import com.valvano.reader.Model.AnswerKBA;
import com.valvano.reader.Model.XCardResult;
import com.valvano.reader.Model.LabelResult;
import com.valvano.reader.Model.UploadRequest;

import com.valvano.reader.Model.Enum.IdTypes;

import com.valvano.reader.Model.ScanConfig.CardConfig;

import com.valvano.reader.Callback.ApiCallback;

import app.support.AppUtils;

import java.io.BufferedInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequester {
    /**
     * Serves as the Volley tag set on every queued request, so the queue can address them all as
     * one group. It is also the Logcat tag for the warnings the success listeners write.
     */
    private final String tag = "RequestData";
    /**
     * Once built through getInstance this is always the application context. It is used for
     * AppState and AppUtils lookups, raw resources and log files, so it outlives the queued
     * requests.
     */
    private Context context;
    /**
     * Turns the request maps and model objects into JSON text. Most methods then reparse that text
     * into a JSONObject, because Volley's JsonObjectRequest takes a JSONObject body.
     */
    private Gson gson = new Gson();
    /**
     * Either a queue whose HTTPS connections use the pinned trust setup built in the constructor,
     * or Volley's default queue when no certificate is set or that setup fails. It is never null
     * once construction finishes.
     */
    private RequestQueue requestQueue;
    /**
     * Held statically and replaced by getInstance. Requests already queued on an older instance
     * keep that instance's queue and context.
     */
    private static ApiRequester instance;

    /**
     * Create API calling instance.
     *
     * @param context Android context.
     */
    private ApiRequester(Context context) {

        // ValvanoSDK.CERT_DETAILS holds a raw resource id of a certificate, or -1 for none. With
        // -1 the whole pinning block is skipped and the plain Volley queue below is used.
        if (ValvanoSDK.CERT_DETAILS != -1) {
            try {
                // Load CAs from an InputStream
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                // openRawResource throws if the id names no resource. That failure, like any other
                // in this block, lands in the catch below and leaves the default queue in place.
                BufferedInputStream caInput = new BufferedInputStream(context.getResources().openRawResource(ValvanoSDK.CERT_DETAILS));
                Certificate ca;
                try {
                    // Reads exactly one X.509 certificate. The finally block closes the stream
                    // whether parsing succeeds or throws.
                    ca = cf.generateCertificate(caInput);
                } finally {
                    caInput.close();
                }

                // Create a KeyStore containing our trusted CAs
                String keyStoreType = KeyStore.getDefaultType();
                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                // load(null, null) initialises an empty key store. Without it, setCertificateEntry
                // throws because the store is not loaded.
                keyStore.load(null, null);
                // The single alias "ca" makes this certificate the only trust anchor. Servers
                // whose chain does not lead to it fail the TLS handshake on this queue.
                keyStore.setCertificateEntry("ca", ca);

                // Create a TrustManager that trusts the CAs in our KeyStore
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                // The trust managers built here consult only the key store above, not the
                // platform's installed CAs.
                tmf.init(keyStore);

                // Accept the host of the configured base URL (its port and path aside); any other
                // host, such as the billing server's, gets the platform's usual check.
                final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                // setDefaultHostnameVerifier is process wide. Every HttpsURLConnection created
                // afterwards anywhere in the app uses this verifier, not only the requests of this
                // class.
                HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // ApiConfig.baseUrl is parsed again on every check, so a base URL changed
                        // after construction is matched by its new host.
                        return hostname.equals(Uri.parse(ApiConfig.baseUrl).getHost()) || platformVerifier.verify(hostname, session);
                    }
                });

                // Create an SSLContext that uses our TrustManager
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key managers mean no client certificate is offered. A null SecureRandom
                // lets the provider pick its default source.
                sslContext.init(null, tmf.getTrustManagers(), null);
                // This also replaces the process-wide default socket factory. Other
                // HttpsURLConnection users in the app therefore trust only the pinned certificate
                // from here on.
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

                // A socket factory from the same SSLContext is handed to the Volley stack below,
                // so queued requests and plain HttpsURLConnection users share one trust setup.
                SSLSocketFactory factory = sslContext.getSocketFactory();

                // HurlStack with a null URL rewriter and this factory makes each HTTPS request of
                // the queue use the pinned SSLContext.
                requestQueue = Volley.newRequestQueue(context, new HurlStack(null, factory));
            } catch (Exception ex) {
                ex.printStackTrace();
                // Resetting to null routes a failed setup into the fallback below, so construction
                // never fails on a bad certificate. The cause is only printed.
                requestQueue = null;
            }
        }

        // This is also reached when ValvanoSDK.CERT_DETAILS is -1, because requestQueue starts out null.
        if (requestQueue == null) {
            // Volley.newRequestQueue creates and starts a queue with the platform's default trust.
            requestQueue = Volley.newRequestQueue(context);
        }

        // Stored last. getInstance compares it with the caller's application context to decide
        // whether to rebuild.
        this.context = context;
    }

    /**
     * Returns the instance of {@link ApiRequester} bound to the application context.<br /><br/>
     * To retrieve the instance use <code>ApiRequester.getInstance(context)</code>
     *
     * @param context Android context.
     * @return The instance of {@link ApiRequester} of this application.
     */
    public static ApiRequester getInstance(Context context) {
        // One instance, with one request queue and one trust setup, serves every call of the
        // application. It binds to the application context, so no Activity is held by the queued
        // requests.
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new ApiRequester(context.getApplicationContext());
        return instance;
    }

    /**
     * Request method for initialisation of OCR billing.<br /><br />
     *
     * @param billingUrl  URL of the billing server.
     * @param accessToken Access Token acquired during authentication.
     * @param callback    ApiCallback for the result.
     */
    public void billingInitial(String billingUrl, String accessToken, ApiCallback callback) {
        try {
            // Outer envelope: the server receives {"ocrtran": {...}} with the fields below nested
            // inside. This body is always sent unencrypted, whatever ApiConfig.encrypted says.
            HashMap<String, Object> image = new HashMap<>();

            // The billing host comes from the caller rather than ApiConfig.baseUrl; getApiAccess
            // reports one as AccessRights.billingUrl. The path is appended as is, so billingUrl
            // must not end with a slash.
            String url = billingUrl + "/v1/billing/initial";

            HashMap<String, Object> params = new HashMap<>();
            // valvano_local_api_key is the AppState entry every method reads for the API key. It
            // is looked up again on each use rather than cached, so a key stored later is picked
            // up by the next call.
            params.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
            // AppState.onboardingId is static state shared with the other calls, so it must hold
            // the session's id before billing starts.
            params.put("onboarding_id", AppState.onboardingId);
            params.put("device_imei", AppUtils.getImei(context));
            params.put("device_mac",AppUtils.getMacAddress(context));
            params.put("device_brand", Build.BRAND);
            params.put("device_model", Build.MODEL);
            params.put("platform", "Android");
            // request_time is formatted by AppUtils.formatDateGmt8 with the pattern yyyy-MM-dd
            // HH:mm:ss. The same helper and pattern are used for this field in every method.
            params.put("request_time", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
            params.put("billing_version", "1");

            image.put("ocrtran", params);
            // The expiry check runs after the body is built, so the device lookups above happen
            // even when it fails. An expired stored token ends the call with 504 and nothing is
            // queued. The check reads the stored expiry, although the header below uses the
            // accessToken argument.
            if (AppState.getInstance(context).getDate("valvano_local_expiry", "yyyy-MM-dd HH:mm:ss").before(new Date())) {
                callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }

            // Serialising and reparsing copies the maps into a JSONObject. A JSONException here is
            // reported as 503 through the catch below.
            JSONObject object = new JSONObject(gson.toJson(image));

            // The success listener reports onTransactionInitialised with the reply's message.
            // Network and HTTP failures go to the shared error listener instead.
            Request<JSONObject> request = new JsonObjectRequest(
                    Request.Method.POST, url, object, ocrInitTransactionSuccessListener(callback),
                    volleyErrorListener(callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // Billing calls authenticate with the caller's accessToken under the
                    // access_token scheme, not with the token stored in AppState.
                    headers.put("authorization", "access_token " + accessToken);
                    return headers;
                }
            };

            // Response caching is turned off for every request in this class, so each call reaches
            // the server.
            request.setShouldCache(false);
            // DefaultRetryPolicy adds timeout times the multiplier to the timeout after each
            // failed try. With DEFAULT_BACKOFF_MULT of 1 and a 10000 ms timeout, the second try
            // waits 20000 ms. Each retry resends the same POST body.
            request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.timeoutMs, ApiConfig.maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add tag to the request.
            request.setTag(tag);
            // Add the request to the request queue.
            requestQueue.add(request);

        } catch (JSONException e) {
            // Only JSONException is handled here. Other runtime exceptions, such as a null pointer
            // while building the body, propagate out to the caller.
            e.printStackTrace();
            // Return 503 when the request body cannot be built.
            callback.onError("503-Unable to create JSON Request.|Unable to encrypt request body.");
        }
    }

    /**
     * Request method for finalisation of OCR billing transaction.<br /><br />
     *
     * @param refId1      First reference ID of the transaction.
     * @param refId2      Second reference ID of the transaction.
     * @param billingUrl  URL of the billing server.
     * @param accessToken Access Token acquired during authentication.
     * @param callback    ApiCallback for the result.
     */
    public void ocrTransaction(String refId1, String refId2, String billingUrl, String accessToken, ApiCallback callback) {
        try {
            // Uses the same ocrtran envelope as billingInitial and is always unencrypted. The two
            // reference ids travel nested as references.ref1 and references.ref2.
            HashMap<String, Object> image = new HashMap<>();

            String url = billingUrl + "/v1/billing/ocr-transaction";

            // Gson leaves out map entries whose value is null. A null id is therefore absent from
            // the JSON, not sent as null.
            HashMap<String, Object> references = new HashMap<>();
            references.put("ref1", refId1);
            references.put("ref2", refId2);

            HashMap<String, Object> params = new HashMap<>();
            params.put("references", references);
            params.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
            params.put("onboarding_id", AppState.onboardingId);
            params.put("device_imei", AppUtils.getImei(context));
            params.put("device_mac", AppUtils.getMacAddress(context));
            params.put("device_brand", Build.BRAND);
            params.put("device_model", Build.MODEL);
            params.put("platform", "Android");
            params.put("request_time", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
            params.put("billing_version", "1");

            image.put("ocrtran", params);
            if (AppState.getInstance(context).getDate("valvano_local_expiry", "yyyy-MM-dd HH:mm:ss").before(new Date())) {
                callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }

            JSONObject object = new JSONObject(gson.toJson(image));

            // ocrCommitTransactionSuccessListener reads the plain reply and passes its
            // service_reference_id to onTransactionCommitted.
            Request<JSONObject> request = new JsonObjectRequest(
                    Request.Method.POST, url, object, ocrCommitTransactionSuccessListener(callback),
                    volleyErrorListener(callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("authorization", "access_token " + accessToken);
                    return headers;
                }
            };

            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.timeoutMs, ApiConfig.maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add tag to the request.
            request.setTag(tag);
            // Add the request to the request queue.
            requestQueue.add(request);

        } catch (JSONException e) {
            e.printStackTrace();
            // Return 503 when the request body cannot be built.
            callback.onError("503-Unable to create JSON Request.|Unable to encrypt request body.");
        }
    }

    /**
     * Request method to retrieve subscription details and list of services allowed using the API key provided to the SDK.<br /><br />
     *
     * @param callback ApiCallback for the result.
     */
    public void getApiAccess(ApiCallback callback) {
        try {
            // image collects the plain fields, and object becomes the actual body: either the
            // encrypted envelope or a JSON copy of image. Any new field must be put into image
            // before the encryption step.
            HashMap<String, Object> image = new HashMap<>();
            String url;
            JSONObject object = new JSONObject();
            // Only the exact value 2 selects the v2 layout. Any other mode falls to v1.
            if (ApiConfig.mode == 2) {//v2
                url = ApiConfig.baseUrl + "/v2/subscription/view";

                image.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                image.put("package_name", AppUtils.getPackageName(context));
                image.put("device_mac", AppUtils.getMacAddress(context));
                // The IMEI is sent twice, under imei and device_imei.
                image.put("imei", AppUtils.getImei(context));
                image.put("device_imei", AppUtils.getImei(context));
                image.put("imsi", AppUtils.getImsi(context));
                image.put("os_ver", "Android " + Build.VERSION.RELEASE);
                if (ApiConfig.encrypted) {
                    // The encrypted envelope is {"data": ciphertext, "api_key": key}.
                    // AppUtils.encryptAes encrypts the whole field map with the API key as its
                    // key, and the key also travels in clear beside it. The success listener
                    // decrypts with the same stored key.
                    object.put("data", AppUtils.encryptAes(gson.toJson(image), AppState.getInstance(context).getString("valvano_local_api_key")));
                    object.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                } else {
                    object = new JSONObject(gson.toJson(image));
                }
            } else {//v1
                // v1 sends only api_key and package_name, and this body is never encrypted.
                url = ApiConfig.baseUrl + "/v1/subscription/view";

                image.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                image.put("package_name", AppUtils.getPackageName(context));

                object = new JSONObject(gson.toJson(image));
            }


            if (AppState.getInstance(context).getDate("valvano_local_expiry", "yyyy-MM-dd HH:mm:ss").before(new Date())) {
                callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }

            // The log line is written after the expiry check, so an expired token leaves no entry
            // in the file. In encrypted mode the file holds the envelope, not the plain fields.
            if (ValvanoSDK.LOG_DETAILS) {
                AppUtils.logMessageToFile("getAPIAccess: " + object.toString(), context);
            }

            Request<JSONObject> request = new JsonObjectRequest(
                    Request.Method.POST, url, object, getApiAccessSuccessListener(callback),
                    volleyErrorListener(callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // Volley calls getHeaders when it sends the request, and again for each retry.
                    // The token is therefore read from AppState at send time, so a token renewed
                    // after queueing is used.
                    headers.put("authorization", "Bearer " + AppState.getInstance(context).getString("valvano_local_token"));
                    return headers;
                }
            };

            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.timeoutMs, ApiConfig.maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add tag to the request.
            request.setTag(tag);
            // Add the request to the request queue.
            requestQueue.add(request);


        } catch (JSONException e) {
            e.printStackTrace();
            // Return 503 when the request body cannot be built.
            callback.onError("503-Unable to create JSON Request.|Unable to encrypt request body.");
        }
    }

    /**
     * Request method for Object Detection service.<br /><br />
     * The purpose of this API call is to check on the image Hologram of the scanned MyKad.<br /><br />
     *
     * @param hologramFile A Bitmapped object containing the result of frame conversion from the AR front plate.
     * @param identity     XCardResult object holding the MyKad details.
     * @param landmark     Flag passed on to the image encoder.
     * @param rescan       Flag to set if the scan is run again beyond the 1st attempt. Set TRUE for rescan, otherwise FALSE.
     * @param options      CardConfig object provided by your application to configure the MyKad API and its available services.
     * @param callback     ApiCallback for the result.
     */
    public void uploadHologram(Bitmap hologramFile, XCardResult identity, boolean landmark, boolean rescan, CardConfig options, ApiCallback callback) {
        try {
            HashMap<String, Object> image = new HashMap<>();
            String url;
            JSONObject object = new JSONObject();

            // The v2 path depends on the config flags. The material check wins over every swap
            // flag; any of the three swap flags gives hologram-swap; none gives perform-hologram.
            // For example, material and holo swap both true still post to perform-material.
            if (ApiConfig.mode == 2) {//v2
                url = ApiConfig.baseUrl + (options.isCheckHoloMaterial() ? "/v2/landmark/perform-material" : (options.isCheckHoloSwap() || options.isCheckHoloFRSwap() || options.isCheckHoloOCRSwap()) ? "/v2/landmark/hologram-swap" : "/v2/landmark/perform-hologram");

                HashMap<String, Object> ocrValues = new HashMap<>();
                // ocr_value nests five OCR fields from the XCardResult. A null field is dropped by
                // Gson rather than sent as null.
                ocrValues.put("documentNumber", identity.mDocumentNumber);
                ocrValues.put("fullName", identity.mFrontName);
                ocrValues.put("address", identity.mAddress);
                ocrValues.put("religion", identity.mReligion);
                ocrValues.put("gender", identity.mGender);

                image.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                image.put("onboarding_id", AppState.onboardingId);
                image.put("package_name", AppUtils.getPackageName(context));
                image.put("device_mac", AppUtils.getMacAddress(context));
                image.put("device_imei", AppUtils.getImei(context));
                image.put("imei", AppUtils.getImei(context));
                image.put("device_model", Build.MODEL);
                image.put("device_brand", Build.BRAND);
                image.put("date", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd"));
                image.put("platform", "Android");
                image.put("request_time", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
                // AppUtils.encodeScaledJpeg encodes the bitmap with ValvanoSDK.HologramQuality and
                // the landmark flag, and the result is sent as hologram_image.
                image.put("hologram_image", AppUtils.encodeScaledJpeg(hologramFile, ValvanoSDK.HologramQuality, landmark));
                image.put("ocr_value", ocrValues);
                image.put("os_ver", "Android " + Build.VERSION.RELEASE);
                image.put("rescan", rescan);
                // Only the hologram and face swap flags go into the body. The OCR swap flag
                // affects the URL above but is not sent.
                image.put("is_check_holo_swap", options.isCheckHoloSwap());
                image.put("is_check_fr_swap", options.isCheckHoloFRSwap());

                // extra is a digest of, in this order, API key, MAC address, onboarding id,
                // ApiConfig.extraSalt, the date as yyyy-MM-dd, IMEI and package name, hashed by
                // AppUtils.md5Base64. Because the date is part of it, the value changes daily. Any
                // change in the order or the parts gives a different digest.
                String extra = AppState.getInstance(context).getString("valvano_local_api_key")
                        + AppUtils.getMacAddress(context)
                        + AppState.onboardingId
                        + ApiConfig.extraSalt
                        + AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd")
                        + AppUtils.getImei(context)
                        + AppUtils.getPackageName(context);
                image.put("extra", AppUtils.md5Base64(extra));

                if (ApiConfig.encrypted) {
                    String requestToEncrypt = gson.toJson(image);
                    // The log is written before encryption, so the file receives the plain JSON,
                    // including the encoded image.
                    if (ValvanoSDK.LOG_DETAILS) {
                        AppUtils.logMessageToFile("uploadHologram: " + requestToEncrypt, context);
                    }
                    object.put("data", AppUtils.encryptAes(requestToEncrypt, AppState.getInstance(context).getString("valvano_local_api_key")));
                    object.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                } else {
                    object = new JSONObject(gson.toJson(image));
                }

            } else {//v1
                // v1 uses a fixed path and sends only onboarding_id, the image under the key
                // hologram, and api_key, wrapped as {"Image": {...}}. It is never encrypted.
                url = ApiConfig.baseUrl + "/v1/images/hologram";

                image.put("onboarding_id", AppState.onboardingId);
                image.put("hologram", AppUtils.encodeScaledJpeg(hologramFile, ValvanoSDK.HologramQuality, landmark));
                image.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));

                object.put("Image", new JSONObject(gson.toJson(image)));
            }

            if (AppState.getInstance(context).getDate("valvano_local_expiry", "yyyy-MM-dd HH:mm:ss").before(new Date())) {
                callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }

            // isSwapCheck is true for the hologram or face swap flag only. It decides which status
            // codes the listener treats as errors.
            Request<JSONObject> request = new JsonObjectRequest(
                    Request.Method.POST, url, object, uploadHologramSuccessListener(options.isCheckHoloSwap() || options.isCheckHoloFRSwap(), callback),
                    volleyErrorListener(callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("authorization", "Bearer " + AppState.getInstance(context).getString("valvano_local_token"));
                    return headers;
                }
            };

            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.timeoutMs, ApiConfig.maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add tag to the request.
            request.setTag(tag);
            // Add the request to the request queue.
            requestQueue.add(request);

        } catch (JSONException e) {
            e.printStackTrace();
            // Return 503 when the request body cannot be built.
            callback.onError("503-Unable to create JSON Request.|Unable to encrypt request body.");
        }
    }

    /**
     * Request method for Object Detection service.<br /><br />
     * The purpose of this API call is to check if the scanned MyKad is a new IC or old RIC.<br /><br />
     *
     * @param hologramFile A Bitmapped object containing the result of frame conversion from the AR front plate.
     * @param landmark     Flag passed on to the image encoder.
     * @param callback     ApiCallback for the result.
     */
    public void uploadVersionCheck(Bitmap hologramFile, boolean landmark, ApiCallback callback) {
        try {
            // Always posts to the v2 path, even in v1 mode. The body is encrypted only in mode 2
            // with ApiConfig.encrypted.
            String url = ApiConfig.baseUrl + "/v2/landmark/version-check";

            HashMap<String, Object> image = new HashMap<>();

            JSONObject object = new JSONObject();

            // Unlike the other v2 calls, this body carries only these fields and extra. Device
            // details reach the server only through the extra digest.
            image.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
            image.put("onboarding_id", AppState.onboardingId);
            image.put("package_name", AppUtils.getPackageName(context));
            image.put("hologram_image", AppUtils.encodeScaledJpeg(hologramFile, ValvanoSDK.HologramQuality, landmark));

            String extra = AppState.getInstance(context).getString("valvano_local_api_key")
                    + AppUtils.getMacAddress(context)
                    + AppState.onboardingId
                    + ApiConfig.extraSalt
                    + AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd")
                    + AppUtils.getImei(context)
                    + AppUtils.getPackageName(context);
            image.put("extra", AppUtils.md5Base64(extra));

            if (ApiConfig.mode == 2 && ApiConfig.encrypted) {
                object.put("data", AppUtils.encryptAes(gson.toJson(image), AppState.getInstance(context).getString("valvano_local_api_key")));
                object.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
            } else {
                object = new JSONObject(gson.toJson(image));
            }

            if (AppState.getInstance(context).getDate("valvano_local_expiry", "yyyy-MM-dd HH:mm:ss").before(new Date())) {
                callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }

            // The reply's doc_type decides the outcome; uploadVersionCheckSuccessListener maps it
            // to onVersionChecked or to 411.
            Request<JSONObject> request = new JsonObjectRequest(
                    Request.Method.POST, url, object, uploadVersionCheckSuccessListener(callback),
                    volleyErrorListener(callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("authorization", "Bearer " + AppState.getInstance(context).getString("valvano_local_token"));
                    return headers;
                }
            };

            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.timeoutMs, ApiConfig.maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add tag to the request.
            request.setTag(tag);
            // Add the request to the request queue.
            requestQueue.add(request);

        } catch (JSONException e) {
            e.printStackTrace();
            // Return 503 when the request body cannot be built.
            callback.onError("503-Unable to create JSON Request.|Unable to encrypt request body.");
        }
    }

    /**
     * Request method for Face Check service.<br /><br />
     * The purpose of this API call is to get the result of facial match with probability.
     * Final result can be communicated over to the server using {@link #saveFace }.<br /><br />
     *
     * @param firstRefId          First image reference ID.
     * @param refId               Second image reference ID, as returned by {@link #createImage }.
     * @param counter             Counter value sent with the request.
     * @param callback            ApiCallback for the result.
     */
    public void faceMatch(String firstRefId, String refId, int counter, ApiCallback callback) {
        try {
            String url;
            HashMap<String, Object> image = new HashMap<>();

            JSONObject object = new JSONObject();
            // Mode 2 sends a flat body with image_ref_1 and image_ref_2. Other modes post to
            // face-match2 with the ids nested as references.ref1 and ref2 inside a WebserviceForm
            // wrapper.
            if (ApiConfig.mode == 2) {
                url = ApiConfig.baseUrl + "/v2/webservices/face-match";

                image.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                image.put("onboarding_id", AppState.onboardingId);
                image.put("package_name", AppUtils.getPackageName(context));
                image.put("device_mac", AppUtils.getMacAddress(context));
                image.put("device_imei", AppUtils.getImei(context));
                image.put("device_model", Build.MODEL);
                image.put("device_brand", Build.BRAND);
                image.put("date", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd"));
                image.put("platform", "Android");
                image.put("request_time", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
                // counter is passed through unchanged as a number; this class keeps no count of
                // its own.
                image.put("counter", counter);
                image.put("image_ref_1", firstRefId);
                image.put("image_ref_2", refId);
                image.put("os_ver", "Android " + Build.VERSION.RELEASE);

                String extra = AppState.getInstance(context).getString("valvano_local_api_key")
                        + AppUtils.getMacAddress(context)
                        + AppState.onboardingId
                        + ApiConfig.extraSalt
                        + AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd")
                        + AppUtils.getImei(context)
                        + AppUtils.getPackageName(context);
                image.put("extra", AppUtils.md5Base64(extra));

                if (ApiConfig.encrypted) {
                    object.put("data", AppUtils.encryptAes(gson.toJson(image), AppState.getInstance(context).getString("valvano_local_api_key")));
                    object.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                } else {
                    object = new JSONObject(gson.toJson(image));
                }
            } else {
                url = ApiConfig.baseUrl + "/v1/webservices/face-match2";

                HashMap<String, Object> references = new HashMap<>();
                references.put("ref1", firstRefId);
                references.put("ref2", refId);

                image.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                image.put("onboarding_id", AppState.onboardingId);
                image.put("device_imei", AppUtils.getImei(context));
                image.put("device_mac", AppUtils.getMacAddress(context));
                image.put("device_brand", Build.BRAND);
                image.put("device_model", Build.MODEL);
                image.put("platform", "Android");
                image.put("request_time", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
                image.put("counter", counter);
                image.put("references", references);

                // The v1 body is {"WebserviceForm": {...}} and is never encrypted.
                object.put("WebserviceForm", new JSONObject(gson.toJson(image)));
            }

            if (AppState.getInstance(context).getDate("valvano_local_expiry", "yyyy-MM-dd HH:mm:ss").before(new Date())) {
                callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }

            // uploadFaceMatchSuccessListener reads different reply fields per mode; only the v1
            // reply supplies a service reference id.
            Request<JSONObject> request = new JsonObjectRequest(
                    Request.Method.POST, url, object, uploadFaceMatchSuccessListener(callback),
                    volleyErrorListener(callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // Face match uses the access_token scheme with the stored token, where the
                    // hologram calls use Bearer.
                    headers.put("authorization", "access_token " + AppState.getInstance(context).getString("valvano_local_token"));
                    return headers;
                }
            };

            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.timeoutMs, ApiConfig.maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add tag to the request.
            request.setTag(tag);
            // Add the request to the request queue.
            requestQueue.add(request);

        } catch (JSONException e) {
            e.printStackTrace();
            // Return 503 when the request body cannot be built.
            callback.onError("503-Unable to create JSON Request.|Unable to encrypt request body.");
        }
    }

    /**
     * Request method for Liveness Detection service.<br /><br />
     * @param video      Base64 encoded String of a recorded video file.
     * @param callback ApiCallback for the result.
     */
    public void uploadLiveness(String video, ApiCallback callback) {
        try {
            // Built directly as a JSONObject rather than through Gson. JSONObject.put with a null
            // value removes the key, so a null video leaves the video field out.
            JSONObject data = new JSONObject();
            data.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
            data.put("onboarding_id", AppState.onboardingId);
            data.put("device_imei", AppUtils.getImei(context));
            data.put("device_mac", AppUtils.getMacAddress(context));
            data.put("device_brand", Build.BRAND);
            data.put("device_model", Build.MODEL);
            data.put("platform", "Android");
            data.put("request_time", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
            data.put("video", video);

            JSONObject image = new JSONObject();
            // The fields sit under the key ocr, so the plain body is {"ocr": {...}} in both modes.
            image.put("ocr", data);

            JSONObject object = new JSONObject();
            if(ApiConfig.mode == 2 && ApiConfig.encrypted) {
                // Encrypted mode encrypts the serialised {"ocr": ...} text as a whole and sends it
                // in the usual data and api_key envelope.
                object.put("data", AppUtils.encryptAes(image.toString(), AppState.getInstance(context).getString("valvano_local_api_key")));
                object.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
            } else {
                // Reparsing image.toString() yields a separate JSONObject as the body, equal in
                // content to image.
                object = new JSONObject(image.toString());
            }

            if (AppState.getInstance(context).getDate("valvano_local_expiry", "yyyy-MM-dd HH:mm:ss").before(new Date())) {
                callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }

            // The URL is chosen after the expiry check. Mode 2 selects the v2 path and any other
            // mode the v1 path, with the same body layout in both.
            String url = ApiConfig.baseUrl + (ApiConfig.mode == 2 ? "/v2/webservices/liveness" : "/v1/webservices/liveness");

            Request<JSONObject> request = new JsonObjectRequest(
                    Request.Method.POST, url, object, uploadLivenessSuccessListener(callback),
                    volleyErrorListener(callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // Liveness uses the access_token scheme with the stored token.
                    headers.put("authorization", "access_token " + AppState.getInstance(context).getString("valvano_local_token"));
                    return headers;
                }
            };

            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.timeoutMs, ApiConfig.maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add tag to the request.
            request.setTag(tag);
            // Add the request to the request queue.
            requestQueue.add(request);

        } catch (JSONException e) {
            e.printStackTrace();
            // Return 503 when the request body cannot be built.
            callback.onError("503-Unable to create JSON Request.|Unable to encrypt request body.");
        }
    }

    /**
     * Request method for Material Check service.<br /><br />
     *
     * @param hologramFile A Bitmapped object containing the result of frame conversion from the AR front plate.
     * @param identity     XCardResult object holding the MyKad details.
     * @param landmark     Flag passed on to the image encoder.
     * @param rescan       Flag to set if the scan is run again beyond the 1st attempt. Set TRUE for rescan, otherwise FALSE.
     * @param options      CardConfig object provided by your application to configure the MyKad API and its available services.
     * @param callback     ApiCallback for the result.
     */
    public void uploadMaterial(Bitmap hologramFile, XCardResult identity, boolean landmark, boolean rescan, CardConfig options, ApiCallback callback) {
        try {
            // This always uses the v2 endpoint. As everywhere, the body is encrypted only in mode 2
            // with ApiConfig.encrypted, which is when the answer is decrypted.
            String url = ApiConfig.baseUrl + "/v2/landmark/material-check";

            // Carries the same five ocr_value fields as uploadHologram, taken from the same
            // XCardResult members, so every one of them may be null and dropped by Gson.
            HashMap<String, Object> ocrValues = new HashMap<>();
            ocrValues.put("documentNumber", identity.mDocumentNumber);
            ocrValues.put("fullName", identity.mFrontName);
            ocrValues.put("address", identity.mAddress);
            ocrValues.put("religion", identity.mReligion);
            ocrValues.put("gender", identity.mGender);

            HashMap<String, Object> image = new HashMap<>();
            image.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
            image.put("onboarding_id", AppState.onboardingId);
            image.put("package_name", AppUtils.getPackageName(context));
            image.put("device_mac", AppUtils.getMacAddress(context));
            image.put("device_imei", AppUtils.getImei(context));
            image.put("imei", AppUtils.getImei(context));
            image.put("device_model", Build.MODEL);
            image.put("device_brand", Build.BRAND);
            image.put("date", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd"));
            image.put("platform", "Android");
            image.put("request_time", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
            // Uses the same image encoding as uploadHologram: ValvanoSDK.HologramQuality and the
            // landmark flag passed to AppUtils.encodeScaledJpeg.
            image.put("hologram_image", AppUtils.encodeScaledJpeg(hologramFile, ValvanoSDK.HologramQuality, landmark));
            image.put("ocr_value", ocrValues);
            image.put("os_ver", "Android " + Build.VERSION.RELEASE);
            image.put("rescan", rescan);
            // The swap flags are sent as in uploadHologram, although they do not change the URL
            // here.
            image.put("is_check_holo_swap", options.isCheckHoloSwap());
            image.put("is_check_fr_swap", options.isCheckHoloFRSwap());

            String extra = AppState.getInstance(context).getString("valvano_local_api_key")
                    + AppUtils.getMacAddress(context)
                    + AppState.onboardingId
                    + ApiConfig.extraSalt
                    + AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd")
                    + AppUtils.getImei(context)
                    + AppUtils.getPackageName(context);
            image.put("extra", AppUtils.md5Base64(extra));

            JSONObject object = new JSONObject();
            if (ApiConfig.mode == 2 && ApiConfig.encrypted) {
                String requestToEncrypt = gson.toJson(image);
                if (ValvanoSDK.LOG_DETAILS) {
                    // Logged before encryption, as in uploadHologram, so the file receives the
                    // plain body with the image.
                    AppUtils.logMessageToFile("uploadMaterial: " + requestToEncrypt, context);
                }
                object.put("data", AppUtils.encryptAes(requestToEncrypt, AppState.getInstance(context).getString("valvano_local_api_key")));
                object.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
            } else {
                object = new JSONObject(gson.toJson(image));
            }

            if (AppState.getInstance(context).getDate("valvano_local_expiry", "yyyy-MM-dd HH:mm:ss").before(new Date())) {
                callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }

            // uploadMaterialSuccessListener maps the reply to onMaterialResult, or to 418 for
            // status 111.
            Request<JSONObject> request = new JsonObjectRequest(
                    Request.Method.POST, url, object, uploadMaterialSuccessListener(callback),
                    volleyErrorListener(callback)) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("authorization", "Bearer " + AppState.getInstance(context).getString("valvano_local_token"));
                    return headers;
                }
            };

            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.timeoutMs, ApiConfig.maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add tag to the request.
            request.setTag(tag);
            // Add the request to the request queue.
            requestQueue.add(request);

        } catch (JSONException e) {
            e.printStackTrace();
            // Return 503 when the request body cannot be built.
            callback.onError("503-Unable to create JSON Request.|Unable to encrypt request body.");
        }
    }

    /**
     * Request method to upload captured image of the MyKad photo to the server.<br /><br />
     *
     * @param requestObj A request object model containing meta data and the captured image.
     * @param callback   ApiCallback for the result.
     */
    public void createImage(UploadRequest requestObj, ApiCallback callback) {
        try {
            JSONObject object = new JSONObject();
            String url;

            if (ApiConfig.mode == 2) {//v2
                url = ApiConfig.baseUrl + "/v2/image/save";

                // The UploadRequest model is serialised first, so its own fields form the base of
                // the body. JSONObject.put then adds the device fields below, replacing any model
                // field with the same name.
                JSONObject image = new JSONObject(gson.toJson(requestObj));
                image.put("package_name", AppUtils.getPackageName(context));
                image.put("device_mac", AppUtils.getMacAddress(context));
                image.put("device_imei", AppUtils.getImei(context));
                image.put("imei", AppUtils.getImei(context));
                image.put("device_model", Build.MODEL);
                image.put("device_brand", Build.BRAND);
                image.put("date", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd"));
                image.put("os_ver", "Android " + Build.VERSION.RELEASE);

                // Here extra is built with requestObj.onboardingId rather than
                // AppState.onboardingId. Changing the model's id therefore changes the digest.
                String extra = AppState.getInstance(context).getString("valvano_local_api_key")
                        + AppUtils.getMacAddress(context)
                        + requestObj.onboardingId
                        + ApiConfig.extraSalt
                        + AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd")
                        + AppUtils.getImei(context)
                        + AppUtils.getPackageName(context);
                image.put("extra", AppUtils.md5Base64(extra));

                if (ApiConfig.encrypted) {
                    // image is already a JSONObject, so its toString() is encrypted directly
                    // without another Gson pass.
                    object.put("data", AppUtils.encryptAes(image.toString(), AppState.getInstance(context).getString("valvano_local_api_key")));
                    object.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                } else {
                    object = new JSONObject(image.toString());
                }
            } else {//v1
                url = ApiConfig.baseUrl + "/v1/images/create";

                // v1 sends the serialised model as {"Image": {...}}, without any of the device
                // fields or the digest.
                object.put("Image", new JSONObject(gson.toJson(requestObj)));
            }

            if (AppState.getInstance(context).getDate("valvano_local_expiry", "yyyy-MM-dd HH:mm:ss").before(new Date())) {
                callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }

            // createImageSuccessListener returns image_reference_id in v2, or ref_id with a url in
            // v1. faceMatch takes such an id as its second reference.
            Request<JSONObject> request = new JsonObjectRequest(
                    Request.Method.POST, url, object, createImageSuccessListener(callback),
                    volleyErrorListener(callback)) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // The scheme depends on the mode: access_token in mode 2 and Bearer otherwise,
                    // with the stored token in both.
                    headers.put("authorization", (ApiConfig.mode == 2 ? "access_token " : "Bearer ") + AppState.getInstance(context).getString("valvano_local_token"));
                    return headers;
                }
            };

            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.timeoutMs, ApiConfig.maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add tag to the request.
            request.setTag(tag);
            // Add the request to the request queue.
            requestQueue.add(request);

        } catch (JSONException e) {
            e.printStackTrace();
            // Return 503 when the request body cannot be built.
            callback.onError("503-Unable to create JSON Request.|Unable to encrypt request body.");
        }
    }

    /**
     * Request method for Land Detection service.<br /><br />
     * The purpose of this API call is to check on the image against land detection.<br /><br />
     *
     * @param fields       Request fields to send; device and authentication fields are added to it.
     * @param callback     ApiCallback for the result.
     */
    public void uploadLandmark(HashMap<String, Object> fields, ApiCallback callback) {
        try {
            JSONObject object = new JSONObject();
            String url;
            if (ApiConfig.mode == 2) {//v2
                url = ApiConfig.baseUrl + "/v2/landmark/perform-landmark";

                // The caller's map is filled in place, so after the call it holds these extra
                // fields. Reusing the same map for another call overwrites these keys rather than
                // duplicating them.
                fields.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                fields.put("onboarding_id", AppState.onboardingId);
                fields.put("package_name", AppUtils.getPackageName(context));
                fields.put("device_mac", AppUtils.getMacAddress(context));
                fields.put("device_imei", AppUtils.getImei(context));
                fields.put("imei", AppUtils.getImei(context));
                fields.put("device_model", Build.MODEL);
                fields.put("device_brand", Build.BRAND);
                fields.put("date", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd"));
                fields.put("platform", "Android");
                fields.put("request_time", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
                fields.put("billing_version", "1");
                fields.put("os_ver", "Android " + Build.VERSION.RELEASE);

                String extra = AppState.getInstance(context).getString("valvano_local_api_key")
                        + AppUtils.getMacAddress(context)
                        + AppState.onboardingId
                        + ApiConfig.extraSalt
                        + AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd")
                        + AppUtils.getImei(context)
                        + AppUtils.getPackageName(context);
                fields.put("extra", AppUtils.md5Base64(extra));

                // Gson serialises the filled caller map, so whatever values the caller put there
                // are sent, or encrypted, together with the fields added here.
                if (ApiConfig.encrypted) {
                    object.put("data", AppUtils.encryptAes(gson.toJson(fields), AppState.getInstance(context).getString("valvano_local_api_key")));
                    object.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                } else {
                    object = new JSONObject(gson.toJson(fields));
                }

            } else {//v1
                url = ApiConfig.baseUrl + "/v1/images/landmatch";

                // v1 adds api_key, type and version to the caller's fields and wraps them as
                // {"Image": {...}}. None of the v2 device fields or the digest are added.
                fields.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                fields.put("type", "5");
                fields.put("version", "l-v0.0.4");

                object.put("Image", new JSONObject(gson.toJson(fields)));
            }

            if (AppState.getInstance(context).getDate("valvano_local_expiry", "yyyy-MM-dd HH:mm:ss").before(new Date())) {
                callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }

            // Logged after the expiry check. In encrypted mode the file receives the envelope, not
            // the plain fields.
            if (ValvanoSDK.LOG_DETAILS)
                AppUtils.logMessageToFile("uploadLandmark: " + object.toString(), context);

            // uploadLandmarkSuccessListener hands back total_landmark, or overall_Score when that
            // is absent.
            Request<JSONObject> request = new JsonObjectRequest(
                    Request.Method.POST, url, object, uploadLandmarkSuccessListener(callback),
                    volleyErrorListener(callback)) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("authorization", "Bearer " + AppState.getInstance(context).getString("valvano_local_token"));
                    return headers;
                }
            };

            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.timeoutMs, ApiConfig.maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add tag to the request.
            request.setTag(tag);
            // Add the request to the request queue.
            requestQueue.add(request);

        } catch (JSONException e) {
            e.printStackTrace();
            // Return 503 when the request body cannot be built.
            callback.onError("503-Unable to create JSON Request.|Unable to encrypt request body.");
        }
    }

    /**
     * Request method for Land Detection service.<br /><br />
     * The purpose of this API call is to check gender and religion against land detection.<br /><br />
     *
     * @param gender   Gender of the person.
     * @param religion Religion of the person.
     * @param callback ApiCallback for the result.
     */
    public void uploadLandmarkV2(String gender, String religion, ApiCallback callback) {
        try {
            // Always uses the v2 path. Encryption follows mode 2 with ApiConfig.encrypted.
            String url = ApiConfig.baseUrl + "/v2/landmark/perform-landmark2";

            HashMap<String, Object> image = new HashMap<>();
            JSONObject object = new JSONObject();

            image.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
            image.put("onboarding_id", AppState.onboardingId);
            image.put("package_name", AppUtils.getPackageName(context));
            image.put("device_mac", AppUtils.getMacAddress(context));
            image.put("device_imei", AppUtils.getImei(context));
            image.put("imei", AppUtils.getImei(context));
            image.put("device_model", Build.MODEL);
            image.put("device_brand", Build.BRAND);
            image.put("date", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd"));
            image.put("platform", "Android");
            image.put("request_time", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
            image.put("billing_version", "1");
            image.put("os_ver", "Android " + Build.VERSION.RELEASE);
            // Single letters are expanded: "m" or "M" becomes LELAKI, "f" or "F" becomes
            // PEREMPUAN, and any other value, such as LELAKI itself, is sent unchanged. gender
            // must be non-null: calling equalsIgnoreCase on null throws a NullPointerException,
            // which the JSONException catch does not handle.
            image.put("gender", gender.equalsIgnoreCase("M") ? "LELAKI" : gender.equalsIgnoreCase("F") ? "PEREMPUAN" : gender);
            image.put("religion", religion);

            String extra = AppState.getInstance(context).getString("valvano_local_api_key")
                    + AppUtils.getMacAddress(context)
                    + AppState.onboardingId
                    + ApiConfig.extraSalt
                    + AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd")
                    + AppUtils.getImei(context)
                    + AppUtils.getPackageName(context);
            image.put("extra", AppUtils.md5Base64(extra));

            if (ApiConfig.mode == 2 && ApiConfig.encrypted) {
                object.put("data", AppUtils.encryptAes(gson.toJson(image), AppState.getInstance(context).getString("valvano_local_api_key")));
                object.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
            } else {
                object = new JSONObject(gson.toJson(image));
            }

            if (AppState.getInstance(context).getDate("valvano_local_expiry", "yyyy-MM-dd HH:mm:ss").before(new Date())) {
                callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }

            // Shares uploadLandmarkSuccessListener with uploadLandmark, so both calls report
            // through onLandmarkResult.
            Request<JSONObject> request = new JsonObjectRequest(
                    Request.Method.POST, url, object, uploadLandmarkSuccessListener(callback),
                    volleyErrorListener(callback)) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("authorization", "Bearer " + AppState.getInstance(context).getString("valvano_local_token"));
                    return headers;
                }
            };

            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.timeoutMs, ApiConfig.maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add tag to the request.
            request.setTag(tag);
            // Add the request to the request queue.
            requestQueue.add(request);

        } catch (JSONException e) {
            e.printStackTrace();
            // Return 503 when the request body cannot be built.
            callback.onError("503-Unable to create JSON Request.|Unable to encrypt request body.");
        }
    }

    /**
     * Request method to retrieve or renew the Access Token.
     *
     * @param apiKey   Authentication key provided.
     * @param url      Server URL.
     * @param callback ApiCallback for the result.
     */
    public void getAccessToken(final String apiKey, final String url, ApiCallback callback) {
        try {
            // host is the full endpoint URL built from the url argument rather than
            // ApiConfig.baseUrl.
            String host;
            HashMap<String, Object> image = new HashMap<>();
            JSONObject object = new JSONObject();

            // Mode and encryption follow ApiConfig, the same flags the listener reads when the
            // reply comes back. Changing them between sending and receiving breaks decryption.
            if (ApiConfig.mode == 2) {//v2
                host = url + "/v2/auth/get-token";

                // The apiKey argument is used throughout, for the body, for the encryption key and
                // for the reply's decryption, instead of the stored key.
                image.put("api_key", apiKey);
                image.put("package_name", AppUtils.getPackageName(context));
                image.put("device_model", Build.MODEL);
                image.put("device_brand", Build.BRAND);
                image.put("device_imei", AppUtils.getImei(context));
                image.put("device_mac", AppUtils.getMacAddress(context));
                image.put("os_ver", "Android " + Build.VERSION.RELEASE);

                if (ApiConfig.encrypted) {
                    object.put("data", AppUtils.encryptAes(gson.toJson(image), apiKey));
                    object.put("api_key", apiKey);
                } else {
                    object = new JSONObject(gson.toJson(image));
                }
            } else {//v1
                host = url + "/v1/auth/get-token";

                image.put("api_key", apiKey);
                image.put("package_name", AppUtils.getPackageName(context));
                // v1 names its fields differently: the IMEI travels as device_id and the model as
                // device_name.
                image.put("device_id", AppUtils.getImei(context));
                image.put("device_mac", AppUtils.getMacAddress(context));
                image.put("device_name", Build.MODEL);
                image.put("sdk_version", "1.4.1");
                image.put("android_version", "Android " + Build.VERSION.RELEASE);
                image.put("imsi", AppUtils.getImsi(context));
                image.put("platform", "Android");

                object = new JSONObject(gson.toJson(image));
            }

            // There is no expiry check in this method, so a token can be fetched while the stored
            // one is expired. The body is logged before sending when logging is on.
            if (ValvanoSDK.LOG_DETAILS)
                AppUtils.logMessageToFile("getAccessToken: " + object.toString(), context);

            // There is no getHeaders override, so this request carries no authorization header.
            // The listener receives apiKey so it can decrypt the reply.
            Request<JSONObject> request = new JsonObjectRequest(
                    Request.Method.POST, host, object, getAccessTokenSuccessListener(callback, apiKey),
                    volleyErrorListener(callback));

            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.timeoutMs, ApiConfig.maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add tag to the request.
            request.setTag(tag);
            // Add the request to the request queue.
            requestQueue.add(request);


        } catch (JSONException e) {
            e.printStackTrace();
            // Return 503 when the request body cannot be built.
            callback.onError("503-Unable to create JSON Request.|Unable to encrypt request body.");
        }
    }

    /**
     * Request method to save results from facial check.<br /><br />
     *
     * @param refId           First image reference ID, sent when not empty.
     * @param ref2            Second image reference ID, sent when not empty.
     * @param identical       Facial match Result containing TRUE is identical, otherwise FALSE.
     * @param percentageMatch Percentage of the facial match.
     * @param callback        ApiCallback for the result.
     */
    public void saveFace(String refId, String ref2, boolean identical, double percentageMatch, ApiCallback callback) {
        try {
            // face_result is built once and used in both layouts: as a JSON string in v2 and as a
            // nested object in v1.
            JSONObject faceResult = new JSONObject();
            faceResult.put("face_identical", identical);
            faceResult.put("face_confidence", percentageMatch);

            JSONObject data = new JSONObject();
            String url;
            if (ApiConfig.mode == 2) {
                url = ApiConfig.baseUrl + "/v2/webservices/save-face";

                HashMap<String, Object> object = new HashMap<>();
                object.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                object.put("onboarding_id", AppState.onboardingId);
                object.put("package_name", AppUtils.getPackageName(context));
                object.put("device_mac", AppUtils.getMacAddress(context));
                object.put("device_imei", AppUtils.getImei(context));
                object.put("imei", AppUtils.getImei(context));
                object.put("device_model", Build.MODEL);
                object.put("device_brand", Build.BRAND);
                object.put("date", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd"));
                object.put("platform", "Android");
                object.put("request_time", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
                object.put("billing_version", "1");
                // toString() turns the result into a string value, so the v2 body holds escaped
                // JSON text under face_result rather than an object.
                object.put("face_result", faceResult.toString());
                // An empty AppState.referenceId falls back to onboardingId.
                object.put("ref_id", AppState.referenceId.isEmpty() ? AppState.onboardingId : AppState.referenceId);
                object.put("os_ver", "Android " + Build.VERSION.RELEASE);

                // refId and ref2 must be non-null. An empty string leaves the key out, which is
                // how saveFaceResult sends neither reference.
                if (!refId.isEmpty())
                    object.put("image_ref_1", refId);
                if (!ref2.isEmpty())
                    object.put("image_ref_2", ref2);

                String extra = AppState.getInstance(context).getString("valvano_local_api_key")
                        + AppUtils.getMacAddress(context)
                        + AppState.onboardingId
                        + ApiConfig.extraSalt
                        + AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd")
                        + AppUtils.getImei(context)
                        + AppUtils.getPackageName(context);
                object.put("extra", AppUtils.md5Base64(extra));

                if (ApiConfig.encrypted) {
                    data.put("data", AppUtils.encryptAes(gson.toJson(object), AppState.getInstance(context).getString("valvano_local_api_key")));
                    data.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                } else {
                    data = new JSONObject(gson.toJson(object));
                }
            } else {
                url = ApiConfig.baseUrl + "/v1/webservices/save-face";

                data.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                data.put("onboarding_id", AppState.onboardingId);
                // v1 sends ref_id from AppUtils.randomString(24). It is generated anew on each
                // call instead of coming from AppState.referenceId.
                data.put("ref_id", AppUtils.randomString(24));
                data.put("device_type", 1);
                // In v1, face_result is a nested JSON object with face_identical and
                // face_confidence.
                data.put("face_result", faceResult);
            }

            if (AppState.getInstance(context).getDate("valvano_local_expiry", "yyyy-MM-dd HH:mm:ss").before(new Date())) {
                callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }

            if (ValvanoSDK.LOG_DETAILS) {
                AppUtils.logMessageToFile("saveFace: " + data.toString(), context);
            }

            // saveFaceSuccessListener accepts a bare true in v1, or status 200 in v2.
            Request<JSONObject> request = new JsonObjectRequest(
                    Request.Method.POST, url, data, saveFaceSuccessListener(callback),
                    volleyErrorListener(callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // saveFace uses the Bearer scheme with the stored token.
                    headers.put("authorization", "Bearer " + AppState.getInstance(context).getString("valvano_local_token"));
                    return headers;
                }
            };

            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.timeoutMs, ApiConfig.maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add tag to the request.
            request.setTag(tag);
            // Add the request to the request queue.
            requestQueue.add(request);


        } catch (JSONException e) {
            e.printStackTrace();
            // Return 503 when the request body cannot be built.
            callback.onError("503-Unable to create JSON Request.|Unable to encrypt request body.");
        }
    }

    /**
     * Request method to save results from facial check without image references.
     *
     * @param identical       Facial match Result containing TRUE is identical, otherwise FALSE.
     * @param percentageMatch Percentage of the facial match.
     * @param callback        ApiCallback for the result.
     */
    public void saveFaceResult(boolean identical, double percentageMatch, ApiCallback callback) {
        // Empty strings make saveFace leave out image_ref_1 and image_ref_2. The v2 ref_id still
        // falls back to onboardingId as usual.
        saveFace("", "", identical, percentageMatch, callback);
    }

    /**
     * Request method to save results from scan session.<br /><br />
     *
     * @param identity   XCardResult model containing MyKad details.
     * @param images     Image object holding Base64 encoded images of "refFrontID", "refBackID" and "refFace"
     * @param options    CardConfig object provided by your application to configure the MyKad API and its available services.
     * @param refId      Unique ID for the scan session.
     * @param callback   ApiCallback for the result.
     */
    public void saveData(XCardResult identity, JSONObject images, CardConfig options, String refId, ApiCallback callback) {
        try {
            HashMap<String, Object> id_info = new HashMap<>();
            // id_info holds the card fields. v2 nests it inside the identification envelope, and
            // v1 serialises it as a nested id_info object.
            id_info.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
            // An empty AppState.userId is sent as "0".
            id_info.put("user_id", AppState.userId.isEmpty() ? "0" : AppState.userId);
            // This empty extra belongs to id_info. The v2 envelope carries its own digest under
            // the same key name.
            id_info.put("extra", "");
            // The session id comes from the refId argument here, not from AppState.onboardingId.
            id_info.put("onboarding_id", refId);
            id_info.put("documentNumber", identity.mDocumentNumber); // Add this to set mykad no
            id_info.put("armyNumber", identity.mArmyNumber);
            id_info.put("cardNumber", identity.mCardNumber);
            id_info.put("backDocumentNumber", identity.mBackDocumentNumber);
            id_info.put("backDocumentNumberOld", identity.mBackDocumentNumberOld);
            // replaceAll turns every newline into a space, so a name printed on two lines is sent
            // as one line. mFrontName and mAddress must be non-null, or a NullPointerException
            // escapes the JSONException catch.
            id_info.put("fullName", identity.mFrontName.replaceAll("\\n", " ")); // Add this to set Name
            id_info.put("bloodType", identity.mBloodType);
            id_info.put("address", identity.mAddress.replaceAll("\\n", " ")); // Add this to set address
            id_info.put("village", identity.mVillage);
            id_info.put("rTRW", identity.mRTRW);
            id_info.put("district", identity.mDistrict);
            id_info.put("city", identity.mCity);
            id_info.put("province", identity.mProvince);
            id_info.put("state", identity.mState);
            id_info.put("postcode", identity.mPostCode);
            id_info.put("religion", identity.mReligion); // Add this to set religion
            id_info.put("status", identity.mStatus);
            id_info.put("job", identity.mJob);
            id_info.put("gender", identity.mGender); // Add this to set gender
            id_info.put("citizenship", identity.mCitizenship);
            id_info.put("nationality", identity.mNationality); // Add this to set nationality
            id_info.put("race", identity.mRace);
            id_info.put("drivingLicenseClass", identity.mDrivingLicenseClass);
            id_info.put("placeOfBirth", identity.mPlaceOfBirth);
            id_info.put("dateOfBirth", identity.mDateOfBirth); // Add this to set dateOfBirth
            id_info.put("countryOfBirth", identity.mCountryOfBirth);
            // When mFrontDateIssued is empty dateOfIssue falls back to mBackDateIssued. expiredDate
            // below falls back from mFrontExpiry to mBackExpiry the same way. Both front fields must be non-null.
            id_info.put("dateOfIssue", identity.mFrontDateIssued.isEmpty() ? identity.mBackDateIssued : identity.mFrontDateIssued);
            id_info.put("dateUpdated", identity.mDateUpdated);
            id_info.put("expiredDate", identity.mFrontExpiry.isEmpty() ? identity.mBackExpiry : identity.mFrontExpiry); // Add this to set Expiry Date
            id_info.put("employerInfo", identity.mEmployerInfo);
            id_info.put("sector", identity.mSector);
            id_info.put("employmentOccupation", identity.mEmploymentOccupation);
            id_info.put("dateOfApplication", identity.mDateOfApplication);
            id_info.put("foreignIdentificationNo", identity.mForeignIdentificationNo);
            id_info.put("facultyInfo", identity.mFacultyInfo);
            id_info.put("facultyCityZipcodeState", identity.mFacultyCityZipcodeState);
            id_info.put("facultyAddress", identity.mFacultyAddress);

            HashMap<String, Object> identification = new HashMap<>();
            JSONObject object = new JSONObject();
            String url;
            // Mode 2 wraps id_info in an envelope with device details and the digest. Other modes
            // send a flat body that can also carry the images.
            if (ApiConfig.mode == 2) {//v2
                // Any of the four check flags selects save-data2; with all four false the call
                // uses save-data. For example, a material-only check still goes to save-data2.
                url = ApiConfig.baseUrl + (options.isCheckHoloSwap() || options.isCheckHoloFRSwap() || options.isCheckHoloOCRSwap() || options.isCheckHoloMaterial() ? "/v2/webservices/save-data2" : "/v2/webservices/save-data");

                identification.put("id_info", id_info);
                identification.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                identification.put("onboarding_id", refId);
                identification.put("package_name", AppUtils.getPackageName(context));
                identification.put("device_mac", AppUtils.getMacAddress(context));
                identification.put("device_imei", AppUtils.getImei(context));
                identification.put("imei", AppUtils.getImei(context));
                identification.put("device_model", Build.MODEL);
                identification.put("device_brand", Build.BRAND);
                identification.put("date", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd"));
                identification.put("platform", "Android");
                identification.put("request_time", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
                identification.put("billing_version", "1");
                identification.put("os_ver", "Android " + Build.VERSION.RELEASE);
                // rescan is true only when AppState.rescan is set and a reference id exists. With
                // an empty AppState.referenceId it is false, whatever AppState.rescan says.
                identification.put("rescan", AppState.rescan && !AppState.referenceId.isEmpty());

                // A scan type of -1 leaves out the id_type key; any other value is turned into its
                // name by IdTypes.nameOf.
                if (options.getScanType() != -1)
                    identification.put("id_type", IdTypes.nameOf(options.getScanType()));

                // ref_id is added only when AppState.referenceId is non-empty; otherwise the key
                // is absent.
                if (!AppState.referenceId.isEmpty()) {
                    identification.put("ref_id", AppState.referenceId);
                }

                // The digest uses refId in place of the onboarding id, matching the onboarding_id
                // sent above.
                String extra = AppState.getInstance(context).getString("valvano_local_api_key")
                        + AppUtils.getMacAddress(context)
                        + refId
                        + ApiConfig.extraSalt
                        + AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd")
                        + AppUtils.getImei(context)
                        + AppUtils.getPackageName(context);
                identification.put("extra", AppUtils.md5Base64(extra));

                if (ApiConfig.encrypted) {
                    object.put("data", AppUtils.encryptAes(gson.toJson(identification), AppState.getInstance(context).getString("valvano_local_api_key")));
                    object.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                } else {
                    object = new JSONObject(gson.toJson(identification));
                }
            } else {//v1
                url = ApiConfig.baseUrl + "/v1/webservices/save-data";

                // v1 sets both onboarding_id and ref_id to refId and does not read
                // AppState.referenceId.
                object.put("id_info", new JSONObject(gson.toJson(id_info)));
                object.put("onboarding_id", refId);
                object.put("ref_id", refId);
                object.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));

                // images may be null. Each key that is present maps to a body field: refFrontID to
                // id_image, refFace to crop_image and refBackID to id_back_image. Missing keys are
                // simply left out.
                if (images != null) {
                    if (images.has("refFrontID")) {
                        object.put("id_image", images.optString("refFrontID"));
                    }

                    if (images.has("refFace")) {
                        object.put("crop_image", images.optString("refFace"));
                    }

                    if (images.has("refBackID")) {
                        object.put("id_back_image", images.optString("refBackID"));
                    }
                }
                object.put("device_type", 1);

                if (options.getScanType() != -1)
                    object.put("id_type", IdTypes.nameOf(options.getScanType()));
            }


            if (AppState.getInstance(context).getDate("valvano_local_expiry", "yyyy-MM-dd HH:mm:ss").before(new Date())) {
                callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }

            // Logged after the expiry check. The file gets the envelope in encrypted mode,
            // otherwise the plain body with any images.
            if (ValvanoSDK.LOG_DETAILS)
                AppUtils.logMessageToFile("saveData: " + object.toString(), context);

            // saveDataSuccessListener sorts the reply by its status code, passing similarity flags
            // only for status 200.
            Request<JSONObject> request = new JsonObjectRequest(
                    Request.Method.POST, url, object, saveDataSuccessListener(callback),
                    volleyErrorListener(callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // saveData uses the access_token scheme with the stored token.
                    headers.put("authorization", "access_token " + AppState.getInstance(context).getString("valvano_local_token"));
                    return headers;
                }
            };

            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.timeoutMs, ApiConfig.maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add tag to the request.
            request.setTag(tag);
            // Add the request to the request queue.
            requestQueue.add(request);


        } catch (JSONException e) {
            e.printStackTrace();
            // Return 503 when the request body cannot be built.
            callback.onError("503-Unable to create JSON Request.|Unable to encrypt request body.");
        }
    }

    /**
     * Request method to send image to server for OCR.
     *
     * @param frontImage Image of the MyKad.
     * @param callback   ApiCallback for the result.
     */
    public void ocrCheck(String frontImage, ApiCallback callback) {
        try {
            // Always uses the v2 path. The document image is sent as the caller gives it, with the
            // fixed document_type 3.
            String url = ApiConfig.baseUrl + "/v2/landmark/ocr-check";

            HashMap<String, Object> image = new HashMap<>();
            image.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
            image.put("onboarding_id", AppState.onboardingId);
            image.put("package_name", AppUtils.getPackageName(context));
            image.put("document_type", 3);
            image.put("document_image", frontImage);

            JSONObject object = new JSONObject();
            if (ApiConfig.mode == 2 && ApiConfig.encrypted) {
                object.put("data", AppUtils.encryptAes(gson.toJson(image), AppState.getInstance(context).getString("valvano_local_api_key")));
                object.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
            } else {
                object = new JSONObject(gson.toJson(image));
            }

            if (AppState.getInstance(context).getDate("valvano_local_expiry", "yyyy-MM-dd HH:mm:ss").before(new Date())) {
                callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }

            // ocrCheckSuccessListener passes the reply's ocr text to onOcrResult.
            Request<JSONObject> request = new JsonObjectRequest(
                    Request.Method.POST, url, object, ocrCheckSuccessListener(callback),
                    volleyErrorListener(callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("authorization", "access_token " + AppState.getInstance(context).getString("valvano_local_token"));
                    return headers;
                }
            };

            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.timeoutMs, ApiConfig.maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add tag to the request.
            request.setTag(tag);
            // Add the request to the request queue.
            requestQueue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError("503-Unable to create JSON Request.|Unable to encrypt request body.");
        }
    }

    /**
     * Listener method to receive a Success response from Check OCR service.
     *
     * @param callback ApiCallback for the result.
     * @return A Response.Listener object.
     */
    private Response.Listener<JSONObject> ocrCheckSuccessListener(final ApiCallback callback) {
        // All success listeners share one shape. The result starts as 501, and only a reply with
        // success true and a data key can reach a typed callback. In mode 2 with encryption, data
        // is ciphertext decrypted with the stored API key; otherwise it is read directly.
        // Decrypted text that is not JSON becomes 502.
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result = "501-Fail Response by Server.|Refer to Debug Logs.";
                try {
                    // optBoolean treats a missing success as false. A reply without data also
                    // fails this test, leaving result at 501.
                    if (response.optBoolean("success", false) && response.has("data")) {
                        JSONObject data;

                        // Encryption is decided by the current ApiConfig when the reply arrives,
                        // so the flags must not change while a request is in flight.
                        if (ApiConfig.mode == 2 && ApiConfig.encrypted) {
                            String decrypted_data = AppUtils.decryptAes(response.optString("data"), AppState.getInstance(context).getString("valvano_local_api_key"));
                            data = new JSONObject(decrypted_data);
                        } else {
                            data = response.optJSONObject("data");
                        }

                        // optString gives "" when ocr is missing, so an empty result still counts
                        // as success.
                        callback.onOcrResult(data.optString("ocr"));

                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 502 replaces the default only when parsing throws. The reply is still logged
                    // below before onError.
                    result = "502-Decrypted Response from Server is not JSON format.";
                }
                // Every failure path writes the raw reply to the log file when logging is on and
                // to Logcat, then reports result.
                if (ValvanoSDK.LOG_DETAILS)
                    AppUtils.logMessageToFile("ocrCheckSuccessListener: " + response.toString(), context);

                Log.w(tag, "ocrCheckSuccessListener: " + response.toString());
                callback.onError(result);
            }
        };
    }

    /**
     * Listener method to receive a Success response from Check Authentication service.
     *
     * @param callback ApiCallback for the result.
     * @param key      Key used to decrypt the response.
     * @return A Response.Listener object.
     */
    private Response.Listener<JSONObject> getAccessTokenSuccessListener(final ApiCallback callback, final String key) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result = "501-Fail Response by Server.|Refer to Debug Logs.";
                try {
                    if (response.optBoolean("success", false) && response.has("data")) {
                        JSONObject data;

                        if (ApiConfig.mode == 2 && ApiConfig.encrypted) {
                            // Decrypts with the apiKey passed to getAccessToken, not with the key
                            // stored in AppState.
                            String decrypted_data = AppUtils.decryptAes(response.optString("data"), key);
                            data = new JSONObject(decrypted_data);
                            if (ValvanoSDK.LOG_DETAILS)
                                AppUtils.logMessageToFile("getAccessTokenSuccessListener: " + data.toString(), context);
                        } else {
                            data = response.optJSONObject("data");
                        }
                        // access_token and expired_at are passed on as strings, and a missing
                        // field arrives as "". This class does not store them itself.
                        callback.onAccessToken(data.optString("access_token"), data.optString("expired_at"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "502-Decrypted Response from Server is not JSON format.";
                }
                if (ValvanoSDK.LOG_DETAILS)
                    AppUtils.logMessageToFile("getAccessTokenSuccessListener: " + response.toString(), context);

                Log.w(tag, "getAccessTokenSuccessListener: " + response.toString());
                callback.onError(result);
            }
        };
    }

    /**
     * Listener method to receive a Success response from Upload Hologram service.
     *
     * @param callback      ApiCallback for the result.
     * @param isSwapCheck   Set TRUE when a hologram or face swap check was requested.
     * @return A Response.Listener object.
     */
    private Response.Listener<JSONObject> uploadHologramSuccessListener(final boolean isSwapCheck, final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result = "501-Fail Response by Server.|Refer to Debug Logs.";
                try {
                    if (response.optBoolean("success", false) && response.has("data")) {
                        // data is read as a string here, so it can be an encrypted blob, a bare
                        // word such as skip or false, or the text of an object.
                        String data = response.optString("data");

                        if (ApiConfig.mode == 2 && ApiConfig.encrypted) {
                            data = AppUtils.decryptAes(data, AppState.getInstance(context).getString("valvano_local_api_key"));
                            if (ValvanoSDK.LOG_DETAILS)
                                AppUtils.logMessageToFile("uploadHologramSuccessListener: " + data, context);
                        }
                        // compare drops double quotes, so both skip and "skip" are recognised. The
                        // false test below uses the unstripped text.
                        String compare = data.replaceAll("\"", "");
                        // A data value of false, in any letter case, ends with 408.
                        if (!data.equalsIgnoreCase("false")) {
                            if (compare.equalsIgnoreCase("skip")) {
                                // A skip reply calls onHologramResult with an empty ref id, no
                                // label result, true as the third argument and the full response
                                // text.
                                callback.onHologramResult("", null, true, response.toString());
                                return;
                            }

                            if (response.has("data")) {
                                // From here on, data must be JSON object text; otherwise the
                                // exception is caught below and reported as 502.
                                JSONObject res = new JSONObject(data);

                                int status = res.optInt("status", -1);

                                // The status codes checked depend on the check type. For swap
                                // checks only 108 and 110 are errors (406). Otherwise only 111
                                // is an error (418). Any other status goes on to label parsing.
                                if (isSwapCheck) {
                                    if (status == 108 || status == 110) {
                                        callback.onError("406-Hologram Server have detected possible different MyKad submitted for this Session.");
                                        return;
                                    }
                                } else if (status == 111) {
                                    callback.onError("418-Scanner report high probability of tampered MyKad being detected.");
                                    return;
                                }

                                if (res.has("label_result")) {
                                    // optInt falls back to 1 when label_result is an object. So
                                    // {"label_result": {...}} enters this branch, while
                                    // {"label_result": 0} skips it and goes on to the ref_id path.
                                    if (res.optInt("label_result", 1) == 1) {
                                        JSONObject jsonObject = res.optJSONObject("label_result");

                                        // Gson fills the fields it can map. The lines below then
                                        // patch fields by their snake_case JSON names.
                                        LabelResult labelResult = gson.fromJson(jsonObject.toString(), LabelResult.class);

                                        if (labelResult != null) {
                                            // overallLabelScorePercentage is always overwritten
                                            // and becomes NaN when the key is missing. The score
                                            // is replaced only when its key is present. Each
                                            // boolean stays true if Gson set it, or else takes the
                                            // JSON value, which is false when absent.
                                            labelResult.overallLabelScorePercentage = jsonObject.optDouble("overall_label_score_percentage");
                                            labelResult.overallLabelScore = jsonObject.has("overall_label_score") ? jsonObject.optInt("overall_label_score") : labelResult.overallLabelScore;
                                            labelResult.overallLabelStatus = labelResult.overallLabelStatus ? labelResult.overallLabelStatus : jsonObject.optBoolean("overall_label_status");
                                            labelResult.labelFullIcNumberPass = labelResult.labelFullIcNumberPass ? labelResult.labelFullIcNumberPass : jsonObject.optBoolean("label_full_ic_number_pass");
                                            labelResult.labelNamePass = labelResult.labelNamePass ? labelResult.labelNamePass : jsonObject.optBoolean("label_name_pass");
                                            labelResult.labelGhostPass = labelResult.labelGhostPass ? labelResult.labelGhostPass : jsonObject.optBoolean("label_ghost_pass");
                                        }

                                        // The label path reports an empty ref id and an empty
                                        // response text.
                                        callback.onHologramResult("", labelResult, false, "");
                                        return;
                                    }
                                }

                                // Without a label result, the reply's ref_id is returned. A
                                // LabelResult is parsed from the whole reply only when
                                // distance_score_normalised is present; otherwise the result is
                                // null.
                                String refId = res.optString("ref_id");

                                LabelResult labelResult = null;
                                if (res.has("distance_score_normalised")) {
                                    labelResult = gson.fromJson(res.toString(), LabelResult.class);
                                }

                                callback.onHologramResult(refId, labelResult, false, "");
                                return;
                            }

                            callback.onError("409-Hologram Server Produce Unknown Error. ");

                        } else {
                            callback.onError("408-Hologram Server Session Expired.");
                        }
                        return;
                    }
                } catch (Exception e) {
                    // This listener catches every Exception, so Gson parse errors and null
                    // dereferences are reported as 502 as well.
                    e.printStackTrace();
                    result = "502-Decrypted Response from Server is not JSON format.";
                }
                if (ValvanoSDK.LOG_DETAILS)
                    AppUtils.logMessageToFile("uploadHologramSuccessListener: " + response.toString(), context);

                Log.w(tag, "uploadHologramSuccessListener: " + response.toString());
                callback.onError(result);
            }
        };
    }

    /**
     * Listener method to receive a Success response from Save Face service.
     *
     * @param callback ApiCallback for the result.
     * @return A Response.Listener object.
     */
    private Response.Listener<JSONObject> saveFaceSuccessListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result = "501-Fail Response by Server.|Refer to Debug Logs.";
                try {
                    if (response.optBoolean("success", false) && response.has("data")) {

                        // v1 signals success with a boolean data value:
                        // {"success":true,"data":true} calls onFaceSaved.
                        boolean saved = response.optBoolean("data", false);

                        // In mode 2 that boolean is replaced by the status of the data object, so
                        // only status 200 counts, encrypted or not.
                        if (ApiConfig.mode == 2) {
                            JSONObject data;

                            if (ApiConfig.encrypted) {
                                String decrypted_data = AppUtils.decryptAes(response.optString("data"), AppState.getInstance(context).getString("valvano_local_api_key"));
                                data = new JSONObject(decrypted_data);
                                if (ValvanoSDK.LOG_DETAILS)
                                    AppUtils.logMessageToFile("saveFaceSuccessListener: " + data.toString(), context);
                            } else {
                                data = response.optJSONObject("data");
                            }

                            saved = data.optInt("status") == 200;
                        }

                        // A false or non-200 outcome falls through to 501.
                        if (saved) {
                            callback.onFaceSaved();
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "502-Decrypted Response from Server is not JSON format.";
                }

                if (ValvanoSDK.LOG_DETAILS)
                    AppUtils.logMessageToFile("saveFaceSuccessListener: " + response.toString(), context);

                Log.w(tag, "saveFaceSuccessListener: " + response.toString());
                callback.onError(result);
            }
        };
    }

    /**
     * Listener method to receive a Success response from Save Data service.
     *
     * @param callback ApiCallback for the result.
     * @return A Response.Listener object.
     */
    private Response.Listener<JSONObject> saveDataSuccessListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result = "501-Fail Response by Server.|Refer to Debug Logs.";
                try {
                    if (response.optBoolean("success", false) && response.has("data")) {
                        JSONObject data;

                        if (ApiConfig.mode == 2 && ApiConfig.encrypted) {
                            String decrypted_data = AppUtils.decryptAes(response.optString("data"), AppState.getInstance(context).getString("valvano_local_api_key"));
                            data = new JSONObject(decrypted_data);
                            if (ValvanoSDK.LOG_DETAILS)
                                AppUtils.logMessageToFile("saveDataSuccessListener: " + decrypted_data, context);
                        } else {
                            // Without encryption, a bare true data value counts as fully saved,
                            // with an empty ref id and all three similarity flags true. This
                            // branch is also taken in mode 2 when encryption is off.
                            if (response.optBoolean("data")) {
                                callback.onDataSaved("", 200, true, true, true);
                                return;
                            }
                            data = response.optJSONObject("data");
                        }

                        // Status 200 means saved. 108, 110 and 111 are passed on as results with
                        // false flags. Any other status, or a missing one, becomes -1 and ends
                        // with 501. For example, status 110 gives onDataSaved(refId, 110, false,
                        // false, false), while status 404 gives 501.
                        boolean saved = data.optInt("status") == 200;
                        int status = data.optInt("status", -1);
                        status = status == 108 || status == 200 || status == 110 || status == 111 ? status : -1;

                        if (saved) {
                            JSONObject text_similarity_result = data.optJSONObject("text_similarity_result");
                            // On 200 the three flags come from text_similarity_result: name,
                            // document number and front/back number similarity, each false when
                            // absent.
                            callback.onDataSaved(data.optString("ref_id"), 200, text_similarity_result.optBoolean("name_similarity_status"), text_similarity_result.optBoolean("document_number_similarity_status"), text_similarity_result.optBoolean("frontback_number_similarity_status"));
                            return;
                        }
                        if (status != -1) {
                            callback.onDataSaved(data.optString("ref_id"), status, false, false, false);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "502-Decrypted Response from Server is not JSON format.";
                }
                if (ValvanoSDK.LOG_DETAILS)
                    AppUtils.logMessageToFile("saveDataSuccessListener: " + response.toString(), context);

                Log.w(tag, "saveDataSuccessListener: " + response.toString());
                callback.onError(result);
            }
        };
    }

    /**
     * Listener method to receive a Success response from Create Image service.
     *
     * @param callback ApiCallback for the result.
     * @return A Response.Listener object.
     */
    private Response.Listener<JSONObject> createImageSuccessListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result = "501-Fail Response by Server.|Refer to Debug Logs.";
                try {
                    if (response.optBoolean("success", false) && response.has("data")) {
                        String refId;
                        String url;
                        // The id field differs by mode: image_reference_id with an empty url in
                        // v2, and ref_id with url in v1.
                        if (ApiConfig.mode == 2) {
                            JSONObject data;

                            if (ApiConfig.encrypted) {
                                String decrypted_data = AppUtils.decryptAes(response.optString("data"), AppState.getInstance(context).getString("valvano_local_api_key"));
                                data = new JSONObject(decrypted_data);
                                if (ValvanoSDK.LOG_DETAILS)
                                    AppUtils.logMessageToFile("createImageSuccessListener: " + data.toString(), context);
                            } else {
                                data = response.optJSONObject("data");
                            }
                            refId = data.optString("image_reference_id");
                            url = "";
                        } else {
                            // getJSONObject throws when data is not an object, and that becomes
                            // 502.
                            JSONObject data = response.getJSONObject("data");
                            refId = data.optString("ref_id");
                            url = data.optString("url");
                        }
                        callback.onImageCreated(refId, url);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "502-Decrypted Response from Server is not JSON format.";
                }
                if (ValvanoSDK.LOG_DETAILS)
                    AppUtils.logMessageToFile("createImageSuccessListener: " + response.toString(), context);

                Log.w(tag, "createImageSuccessListener: " + response.toString());
                callback.onError(result);
            }
        };
    }

    /**
     * Reads a landmark reply. After the usual success, data and decryption steps, it passes
     * total_landmark, or overall_Score when that is absent, to onLandmarkResult. When neither key
     * is present, or the value is not an object, the callback receives null. Both uploadLandmark
     * and uploadLandmarkV2 use it.
     */
    private Response.Listener<JSONObject> uploadLandmarkSuccessListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result = "501-Fail Response by Server.|Refer to Debug Logs.";
                try {
                    if (response.optBoolean("success", false) && response.has("data")) {
                        JSONObject data;

                        if (ApiConfig.mode == 2 && ApiConfig.encrypted) {
                            String decrypted_data = AppUtils.decryptAes(response.optString("data"), AppState.getInstance(context).getString("valvano_local_api_key"));
                            data = new JSONObject(decrypted_data);
                            if (ValvanoSDK.LOG_DETAILS)
                                AppUtils.logMessageToFile("uploadLandmarkSuccessListener: " + data.toString(), context);
                        } else {
                            // Without encryption, data must be an object. getJSONObject throws
                            // otherwise, and the reply is reported as 502.
                            data = response.getJSONObject("data");
                        }

                        JSONObject total_landmark = null;
                        // total_landmark takes priority. The fallback key is spelled overall_Score
                        // with a capital S.
                        if (data.has("total_landmark")) {
                            total_landmark = data.optJSONObject("total_landmark");
                        } else if (data.has("overall_Score")) {
                            total_landmark = data.optJSONObject("overall_Score");
                        }

                        callback.onLandmarkResult(total_landmark);

                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "502-Decrypted Response from Server is not JSON format.";
                }
                if (ValvanoSDK.LOG_DETAILS)
                    AppUtils.logMessageToFile("uploadLandmarkSuccessListener: " + response.toString(), context);

                Log.w(tag, "uploadLandmarkSuccessListener: " + response.toString());
                callback.onError(result);
            }
        };
    }

    /**
     * Reads a liveness reply into onLivenessResult: an identical flag, a percentage defaulting to
     * 0.0, and the best_frame string, which is empty when absent.
     */
    private Response.Listener<JSONObject> uploadLivenessSuccessListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result = "501-Fail Response by Server.|Refer to Debug Logs.";
                try {
                    if (response.optBoolean("success", false) && response.has("data")) {
                        JSONObject data;
                        if (ApiConfig.mode == 2 && ApiConfig.encrypted) {
                            String decrypted_data = AppUtils.decryptAes(response.optString("data"), AppState.getInstance(context).getString("valvano_local_api_key"));
                            data = new JSONObject(decrypted_data);
                        } else {
                            data = response.getJSONObject("data");
                        }

                        // is_identical counts as true for the number 1, or for text equal to true
                        // in any letter case. So 1, true and "TRUE" all give true, while 0 or a
                        // missing key give false.
                        boolean is_identical = data.optInt("is_identical", 0) == 1 || data.optString("is_identical").equalsIgnoreCase("true");
                        double percentage = data.optDouble("percentage", 0.0);

                        callback.onLivenessResult(is_identical, percentage, data.optString("best_frame"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "502-Decrypted Response from Server is not JSON format.";
                }
                if (ValvanoSDK.LOG_DETAILS)
                    AppUtils.logMessageToFile("uploadLivenessSuccessListener: " + response.toString(), context);

                Log.w(tag, "uploadLivenessSuccessListener: " + response.toString());
                callback.onError(result);
            }
        };
    }

    /**
     * Maps a material check reply to onMaterialResult or to an error. Unlike the hologram listener
     * it has no session-expired test, so a bare false fails to parse and ends as 502.
     */
    private Response.Listener<JSONObject> uploadMaterialSuccessListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result = "501-Fail Response by Server.|Refer to Debug Logs.";

                try {
                    if (response.optBoolean("success", false) && response.has("data")) {
                        String data = response.optString("data");

                        if (ApiConfig.mode == 2 && ApiConfig.encrypted) {
                            data = AppUtils.decryptAes(data, AppState.getInstance(context).getString("valvano_local_api_key"));

                            if (ValvanoSDK.LOG_DETAILS)
                                AppUtils.logMessageToFile("uploadHologramSuccessListener: " + data, context);
                        }

                        String compare = data.replaceAll("\"", "");

                        // skip gives onMaterialResult(true, false).
                        if (compare.equalsIgnoreCase("skip")) {
                            callback.onMaterialResult(true, false);
                            return;
                        }
                        if (response.has("data")) {
                            JSONObject res = new JSONObject(data);

                            int status = res.optInt("status", -1);

                            // Status 111 is reported as 418, the same tamper error as in the
                            // hologram check.
                            if (status == 111) {
                                callback.onError("418-Scanner report high probability of tampered MyKad being detected.");
                                return;
                            }

                            // A material_status object gives (false, false), and its absence gives
                            // (false, true). The object's contents are not read.
                            if (res.optJSONObject("material_status") != null) {
                                callback.onMaterialResult(false, false);
                                return;
                            }

                            callback.onMaterialResult(false, true);

                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "502-Decrypted Response from Server is not JSON format.";
                }
                if (ValvanoSDK.LOG_DETAILS)
                    AppUtils.logMessageToFile("uploadMaterialSuccessListener: " + response.toString(), context);

                Log.w(tag, "uploadMaterialSuccessListener: " + response.toString());
                callback.onError(result);
            }
        };
    }

    /**
     * Listener method to receive a Success response from Upload Version Check service.
     *
     * @param callback ApiCallback for the result.
     * @return A Response.Listener object.
     */
    private Response.Listener<JSONObject> uploadVersionCheckSuccessListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result = "501-Fail Response by Server.|Refer to Debug Logs.";
                try {
                    if (response.optBoolean("success", false) && response.has("data")) {
                        JSONObject data;

                        if (ApiConfig.mode == 2 && ApiConfig.encrypted) {
                            String decrypted_data = AppUtils.decryptAes(response.optString("data"), AppState.getInstance(context).getString("valvano_local_api_key"));
                            data = new JSONObject(decrypted_data);
                            if (ValvanoSDK.LOG_DETAILS)
                                AppUtils.logMessageToFile("uploadVersionCheckSuccessListener: " + data.toString(), context);
                        } else {
                            data = response.getJSONObject("data");
                        }

                        // A missing doc_type reads as 0 and is reported as 411 below.
                        int mykad_type = data.optInt("doc_type", 0);
                        if (mykad_type == 0) {
                            result = "411-MyKad Type shown as unknown. Refer to Logs for further details.";
                        } else {
                            // doc_type 2 reports true. Any other non-zero value, such as 1,
                            // reports false.
                            callback.onVersionChecked(mykad_type == 2);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "502-Decrypted Response from Server is not JSON format.";
                }
                if (ValvanoSDK.LOG_DETAILS)
                    AppUtils.logMessageToFile("uploadVersionCheckSuccessListener: " + response.toString(), context);

                Log.w(tag, "uploadVersionCheckSuccessListener: " + response.toString());
                callback.onError(result);
            }
        };
    }

    /**
     * Listener method to receive a Success response from Get API Access service.
     *
     * @param callback ApiCallback for the result.
     * @return A Response.Listener object.
     */
    private Response.Listener<JSONObject> getApiAccessSuccessListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result = "501-Fail Response by Server.|Refer to Debug Logs.";
                try {
                    if (response.optBoolean("success", false) && response.has("data")) {
                        JSONObject data;
                        if (ApiConfig.mode == 2 && ApiConfig.encrypted) {
                            String decrypted_data = AppUtils.decryptAes(response.optString("data"), AppState.getInstance(context).getString("valvano_local_api_key"));
                            data = new JSONObject(decrypted_data);
                            if (ValvanoSDK.LOG_DETAILS)
                                AppUtils.logMessageToFile("getAPIAccessSuccessListener: " + data.toString(), context);
                        } else {
                            data = response.optJSONObject("data");
                        }

                        // service_order is a comma-separated list: "a,b" becomes [a, b]. A missing
                        // value gives "", which split turns into one empty element rather than an
                        // empty array.
                        String services = data.optString("service_order");
                        AccessRights access = new AccessRights();
                        access.microblinkKey = data.optString(("microblink_key"));
                        // Each status counts as enabled only when it equals 1. Missing keys
                        // default to 0, so scanner, face, ID verification and KBA access are off
                        // unless granted.
                        access.scannerAccess = data.optInt(("microblink_status"), 0) == 1;
                        access.faceAccess = data.optInt(("facematch_status"), 0) == 1;
                        access.idVerificationAccess = data.optInt(("idv_status"), 0) == 1;
                        access.kbaAccess = data.optInt(("kba_status"), 0) == 1;
                        access.serviceOrder = services.split(",");
                        // v2 reads the attempt limits from two separate keys, while v1 uses
                        // no_of_scan_allow for both. Either way the limit is 3 when the key is
                        // absent.
                        access.maxScanAttempts = data.optInt((ApiConfig.mode == 2 ? "no_of_retry_step1" : "no_of_scan_allow"), 3);
                        access.maxFaceAttempts = data.optInt((ApiConfig.mode == 2 ? "no_of_retry_step2" : "no_of_scan_allow"), 3);
                        access.billingUrl = data.optString("billing_url");
                        // Hologram and landmark default to 1, so they stay enabled unless the
                        // reply sets another value.
                        access.hologramEnabled = data.optInt(("hologram_status"), 1) == 1;
                        access.landmarkEnabled = data.optInt(("landmark_status"), 1) == 1;
                        callback.onApiAccess(access);

                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "502-Decrypted Response from Server is not JSON format.";
                }
                if (ValvanoSDK.LOG_DETAILS)
                    AppUtils.logMessageToFile("getAPIAccessSuccessListener: " + response.toString(), context);

                Log.w(tag, "getAPIAccessSuccessListener: " + response.toString());
                callback.onError(result);
            }
        };
    }

    /**
     * Reads a face match reply into onFaceMatchResult with the identical flag, the confidence and
     * a service reference id. v2 looks under data.result for isIdentical and confidence and gives
     * an empty id. v1 reads face_identical, face_confidence and service_reference_id from data.
     * The defaults are false and 0.0.
     */
    private Response.Listener<JSONObject> uploadFaceMatchSuccessListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result = "501-Fail Response by Server.|Refer to Debug Logs.";
                try {
                    if (response.optBoolean("success", false) && response.has("data")) {

                        boolean is_identical;
                        double confidence;
                        String serviceReferenceId;
                        if (ApiConfig.mode == 2) {
                            JSONObject data;

                            if (ApiConfig.encrypted) {
                                String decrypted_data = AppUtils.decryptAes(response.optString("data"), AppState.getInstance(context).getString("valvano_local_api_key"));
                                data = new JSONObject(decrypted_data);
                            } else {
                                data = response.optJSONObject("data");
                            }
                            // getJSONObject throws when result is missing, so such a v2 reply ends
                            // as 502.
                            data = data.getJSONObject("result");

                            serviceReferenceId = "";

                            is_identical = data.optBoolean("isIdentical", false);
                            confidence = data.optDouble("confidence", 0.0);
                        } else {
                            JSONObject data = response.getJSONObject("data");

                            is_identical = data.optBoolean("face_identical", false);
                            confidence = data.optDouble("face_confidence", 0.0);
                            serviceReferenceId = data.optString("service_reference_id");
                        }

                        callback.onFaceMatchResult(is_identical, confidence, serviceReferenceId);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "502-Decrypted Response from Server is not JSON format.";
                }
                if (ValvanoSDK.LOG_DETAILS)
                    AppUtils.logMessageToFile("uploadFaceMatchSuccessListener: " + response.toString(), context);

                Log.w(tag, "uploadFaceMatchSuccessListener: " + response.toString());
                callback.onError(result);
            }
        };
    }

    /**
     * Listener method to receive a Success response from Initialise Billing Transaction.
     *
     * @param callback ApiCallback for the result.
     * @return A Response.Listener object.
     */
    private Response.Listener<JSONObject> ocrInitTransactionSuccessListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result = "501-Fail Response by Server.|Refer to Debug Logs.";
                try {
                    if (response.optBoolean("success", false) && response.has("data")) {
                        // Billing replies are never decrypted, matching their always-plain
                        // requests. Their failures go only to Logcat, never to the log file.
                        JSONObject data = response.getJSONObject("data");
                        // message is passed on, and is "" when absent.
                        callback.onTransactionInitialised(data.optString("message"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "502-Decrypted Response from Server is not JSON format.";
                }

                Log.w(tag, "ocrInitTransactionSuccessListener: " + response.toString());
                callback.onError(result);
            }
        };
    }

    /**
     * Listener method to receive a Success response from Commit Billing Transaction call.
     *
     * @param callback ApiCallback for the result.
     * @return A Response.Listener object.
     */
    private Response.Listener<JSONObject> ocrCommitTransactionSuccessListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result = "501-Fail Response by Server.|Refer to Debug Logs.";
                try {
                    if (response.optBoolean("success", false) && response.has("data")) {
                        JSONObject data = response.getJSONObject("data");
                        // service_reference_id is passed on, and is "" when absent.
                        callback.onTransactionCommitted(data.optString("service_reference_id"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "502-Decrypted Response from Server is not JSON format.";
                }

                Log.w(tag, "ocrCommitTransactionSuccessListener: " + response.toString());
                callback.onError(result);
            }
        };
    }

    /**
     * Method holding error information of the transaction call.
     *
     * @param callback ApiCallback for the result.
     * @return A Response.ErrorListener object.
     */
    private Response.ErrorListener volleyErrorListener(final ApiCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this once the retry policy gives up: for timeouts, connection
                // failures and non-2xx HTTP replies. It is also called when the reply body cannot
                // be parsed as JSON.
                if (ValvanoSDK.LOG_DETAILS)
                    AppUtils.logExceptionToFile(error, context);

                error.printStackTrace();
                // Before the callback, the progress dialog is dismissed and the scan session is
                // reset and released. Any failed request therefore ends the current scan, and the
                // caller's onError runs against that cleared state.
                ProgressDialogHelper.dismiss();
                ScanSessionManager.reset();
                ScanSessionManager.release();

                // Every transport failure becomes the same 500 text. The Volley error itself goes
                // only to the stack trace and, when logging is on, to the log file.
                callback.onError("500-Server Response is Fatal.|Internal Server Error.");
            }
        };
    }

    /**
     * Request method to submit the initial data for text similarity.<br /><br />
     * The card data saved later with {@link #saveData } is compared against this data.<br /><br />
     *
     * @param holoData XCardResult holding the document number and the full name.
     * @param holoCode Reference ID of this submission.
     * @param callback ApiCallback for the result.
     */
    public void preDeploy(XCardResult holoData, String holoCode, ApiCallback callback) {
        try {
            HashMap<String, Object> id_info = new HashMap<>();
            // Only the document number and full name are sent, nested as id_info.
            id_info.put("documentNumber", holoData.mDocumentNumber);
            id_info.put("fullName", holoData.mFrontName);

            HashMap<String, Object> image = new HashMap<>();
            JSONObject object = new JSONObject();
            String url;
            if (ApiConfig.mode == 2) {//v2
                url = ApiConfig.baseUrl + "/v2/webservices/pre-deploy";

                image.put("id_info", id_info);
                image.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                image.put("onboarding_id", AppState.onboardingId);
                // holoCode becomes ref_id, while the extra digest still uses
                // AppState.onboardingId.
                image.put("ref_id", holoCode);
                image.put("package_name", AppUtils.getPackageName(context));
                image.put("device_mac", AppUtils.getMacAddress(context));
                image.put("device_imei", AppUtils.getImei(context));
                image.put("imei", AppUtils.getImei(context));
                image.put("device_model", Build.MODEL);
                image.put("device_brand", Build.BRAND);
                image.put("date", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd"));
                image.put("platform", "Android");
                image.put("request_time", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
                image.put("os_ver", "Android " + Build.VERSION.RELEASE);

                String extra = AppState.getInstance(context).getString("valvano_local_api_key")
                        + AppUtils.getMacAddress(context)
                        + AppState.onboardingId
                        + ApiConfig.extraSalt
                        + AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd")
                        + AppUtils.getImei(context)
                        + AppUtils.getPackageName(context);
                image.put("extra", AppUtils.md5Base64(extra));

                if (ApiConfig.encrypted) {
                    object.put("data", AppUtils.encryptAes(gson.toJson(image), AppState.getInstance(context).getString("valvano_local_api_key")));
                    object.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                } else {
                    object = new JSONObject(gson.toJson(image));
                }
            } else {//v1
                url = ApiConfig.baseUrl + "/v1/webservices/pre-deploy";

                // Like save-data, v1 is sent unencrypted and unwrapped.
                object.put("id_info", new JSONObject(gson.toJson(id_info)));
                object.put("onboarding_id", AppState.onboardingId);
                object.put("ref_id", holoCode);
                object.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                object.put("device_type", 1);
            }

            if (AppState.getInstance(context).getDate("valvano_local_expiry", "yyyy-MM-dd HH:mm:ss").before(new Date())) {
                callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }

            if (ValvanoSDK.LOG_DETAILS)
                AppUtils.logMessageToFile("preDeploy: " + object.toString(), context);

            // preDeploySuccessListener passes the reply's message on status 200.
            Request<JSONObject> request = new JsonObjectRequest(
                    Request.Method.POST, url, object, preDeploySuccessListener(callback),
                    volleyErrorListener(callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("authorization", "access_token " + AppState.getInstance(context).getString("valvano_local_token"));
                    return headers;
                }
            };

            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.timeoutMs, ApiConfig.maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add tag to the request.
            request.setTag(tag);
            // Add the request to the request queue.
            requestQueue.add(request);

        } catch (JSONException e) {
            e.printStackTrace();
            // Return 503 when the request body cannot be built.
            callback.onError("503-Unable to create JSON Request.|Unable to encrypt request body.");
        }
    }

    /**
     * Request method for Ghost Match service.<br /><br />
     * The purpose of this API call is to compare the ghost photo of the scanned MyKad with the face
     * reference of the session ({@link AppState#faceReference}).<br /><br />
     *
     * @param isReleased   Flag sent with the request: TRUE when the result is released.
     * @param maxThreshold Lowest ghost score that counts as a match.
     * @param callback     ApiCallback for the result.
     */
    public void ghostMatch(boolean isReleased, double maxThreshold, ApiCallback callback) {
        try {
            HashMap<String, Object> image = new HashMap<>();
            JSONObject object = new JSONObject();
            String url;
            if (ApiConfig.mode == 2) {//v2
                url = ApiConfig.baseUrl + "/v2/landmark/ghost-match";

                image.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                image.put("onboarding_id", AppState.onboardingId);
                // reference is AppState.faceReference, read at call time. The two arguments travel
                // as is_released and max_threshold.
                image.put("reference", AppState.faceReference);
                image.put("is_released", isReleased);
                image.put("max_threshold", maxThreshold);
                image.put("package_name", AppUtils.getPackageName(context));
                image.put("device_mac", AppUtils.getMacAddress(context));
                image.put("device_imei", AppUtils.getImei(context));
                image.put("imei", AppUtils.getImei(context));
                image.put("device_model", Build.MODEL);
                image.put("device_brand", Build.BRAND);
                image.put("date", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd"));
                image.put("platform", "Android");
                image.put("request_time", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
                image.put("os_ver", "Android " + Build.VERSION.RELEASE);

                String extra = AppState.getInstance(context).getString("valvano_local_api_key")
                        + AppUtils.getMacAddress(context)
                        + AppState.onboardingId
                        + ApiConfig.extraSalt
                        + AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd")
                        + AppUtils.getImei(context)
                        + AppUtils.getPackageName(context);
                image.put("extra", AppUtils.md5Base64(extra));

                if (ApiConfig.encrypted) {
                    object.put("data", AppUtils.encryptAes(gson.toJson(image), AppState.getInstance(context).getString("valvano_local_api_key")));
                    object.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                } else {
                    object = new JSONObject(gson.toJson(image));
                }
            } else {//v1
                url = ApiConfig.baseUrl + "/v1/images/ghost-match";

                image.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                image.put("onboarding_id", AppState.onboardingId);
                image.put("reference", AppState.faceReference);
                image.put("is_released", isReleased);
                image.put("max_threshold", maxThreshold);

                // v1 sends the same five core fields wrapped as {"Image": {...}}, never encrypted.
                object.put("Image", new JSONObject(gson.toJson(image)));
            }

            if (AppState.getInstance(context).getDate("valvano_local_expiry", "yyyy-MM-dd HH:mm:ss").before(new Date())) {
                callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }

            // ghostMatchSuccessListener passes ghost_landmark and ghost_status on status 200.
            Request<JSONObject> request = new JsonObjectRequest(
                    Request.Method.POST, url, object, ghostMatchSuccessListener(callback),
                    volleyErrorListener(callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("authorization", "Bearer " + AppState.getInstance(context).getString("valvano_local_token"));
                    return headers;
                }
            };

            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.timeoutMs, ApiConfig.maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add tag to the request.
            request.setTag(tag);
            // Add the request to the request queue.
            requestQueue.add(request);

        } catch (JSONException e) {
            e.printStackTrace();
            // Return 503 when the request body cannot be built.
            callback.onError("503-Unable to create JSON Request.|Unable to encrypt request body.");
        }
    }

    /**
     * Request method for ID Verification service.<br /><br />
     * The purpose of this API call is to look up the account of the person being onboarded.<br /><br />
     *
     * @param accountNumber Account (or mobile) number.
     * @param last4SSN      Last 4 digits of the SSN, checked only when not empty.
     * @param callback      ApiCallback for the result.
     */
    public void verifyID(String accountNumber, String last4SSN, ApiCallback callback) {
        try {
            HashMap<String, Object> image = new HashMap<>();
            JSONObject object = new JSONObject();
            String url;
            // The fields up to request_time are common to both modes. v2 adds package name, an
            // IMEI copy, date, OS version and the extra digest.
            image.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
            image.put("onboarding_id", AppState.onboardingId);
            image.put("account_number", accountNumber);
            // last4SSN is sent even when it is empty.
            image.put("last4_ssn", last4SSN);
            image.put("device_imei", AppUtils.getImei(context));
            image.put("device_mac", AppUtils.getMacAddress(context));
            image.put("device_brand", Build.BRAND);
            image.put("device_model", Build.MODEL);
            image.put("platform", "Android");
            image.put("request_time", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
            if (ApiConfig.mode == 2) {//v2
                url = ApiConfig.baseUrl + "/v2/webservices/verify-id";

                image.put("package_name", AppUtils.getPackageName(context));
                image.put("imei", AppUtils.getImei(context));
                image.put("date", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd"));
                image.put("os_ver", "Android " + Build.VERSION.RELEASE);

                String extra = AppState.getInstance(context).getString("valvano_local_api_key")
                        + AppUtils.getMacAddress(context)
                        + AppState.onboardingId
                        + ApiConfig.extraSalt
                        + AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd")
                        + AppUtils.getImei(context)
                        + AppUtils.getPackageName(context);
                image.put("extra", AppUtils.md5Base64(extra));

                if (ApiConfig.encrypted) {
                    object.put("data", AppUtils.encryptAes(gson.toJson(image), AppState.getInstance(context).getString("valvano_local_api_key")));
                    object.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                } else {
                    object = new JSONObject(gson.toJson(image));
                }
            } else {//v1
                // v1 wraps the body as {"WebserviceForm": {...}}, like face-match2, and never
                // encrypts.
                url = ApiConfig.baseUrl + "/v1/webservices/verify-id";

                object.put("WebserviceForm", new JSONObject(gson.toJson(image)));
            }

            if (AppState.getInstance(context).getDate("valvano_local_expiry", "yyyy-MM-dd HH:mm:ss").before(new Date())) {
                callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }

            // verifyIDSuccessListener passes on any status together with id_record and tid.
            Request<JSONObject> request = new JsonObjectRequest(
                    Request.Method.POST, url, object, verifyIDSuccessListener(callback),
                    volleyErrorListener(callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("authorization", "access_token " + AppState.getInstance(context).getString("valvano_local_token"));
                    return headers;
                }
            };

            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.timeoutMs, ApiConfig.maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add tag to the request.
            request.setTag(tag);
            // Add the request to the request queue.
            requestQueue.add(request);

        } catch (JSONException e) {
            e.printStackTrace();
            // Return 503 when the request body cannot be built.
            callback.onError("503-Unable to create JSON Request.|Unable to encrypt request body.");
        }
    }

    /**
     * Request method for KBA Request service.<br /><br />
     * The purpose of this API call is to get the knowledge-based questions of the account and the
     * token key that {@link #verifyKBA } sends back with the answers.<br /><br />
     *
     * @param mobileNumber Mobile number of the account.
     * @param fullName     Full name of the account holder.
     * @param callback     ApiCallback for the result.
     */
    public void requestKBA(String mobileNumber, String fullName, ApiCallback callback) {
        try {
            HashMap<String, Object> image = new HashMap<>();
            JSONObject object = new JSONObject();
            String url;
            image.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
            image.put("onboarding_id", AppState.onboardingId);
            // mobile_number and full_name identify the account. The token_key in the reply is what
            // verifyKBA sends back with the answers.
            image.put("mobile_number", mobileNumber);
            image.put("full_name", fullName);
            image.put("device_imei", AppUtils.getImei(context));
            image.put("device_mac", AppUtils.getMacAddress(context));
            image.put("device_brand", Build.BRAND);
            image.put("device_model", Build.MODEL);
            image.put("platform", "Android");
            image.put("request_time", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
            if (ApiConfig.mode == 2) {//v2
                url = ApiConfig.baseUrl + "/v2/webservices/kba-request";

                image.put("package_name", AppUtils.getPackageName(context));
                image.put("imei", AppUtils.getImei(context));
                image.put("date", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd"));
                image.put("os_ver", "Android " + Build.VERSION.RELEASE);

                String extra = AppState.getInstance(context).getString("valvano_local_api_key")
                        + AppUtils.getMacAddress(context)
                        + AppState.onboardingId
                        + ApiConfig.extraSalt
                        + AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd")
                        + AppUtils.getImei(context)
                        + AppUtils.getPackageName(context);
                image.put("extra", AppUtils.md5Base64(extra));

                if (ApiConfig.encrypted) {
                    object.put("data", AppUtils.encryptAes(gson.toJson(image), AppState.getInstance(context).getString("valvano_local_api_key")));
                    object.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                } else {
                    object = new JSONObject(gson.toJson(image));
                }
            } else {//v1
                url = ApiConfig.baseUrl + "/v1/webservices/kba-request";

                object.put("WebserviceForm", new JSONObject(gson.toJson(image)));
            }

            if (AppState.getInstance(context).getDate("valvano_local_expiry", "yyyy-MM-dd HH:mm:ss").before(new Date())) {
                callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }

            Request<JSONObject> request = new JsonObjectRequest(
                    Request.Method.POST, url, object, requestKBASuccessListener(callback),
                    volleyErrorListener(callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("authorization", "access_token " + AppState.getInstance(context).getString("valvano_local_token"));
                    return headers;
                }
            };

            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.timeoutMs, ApiConfig.maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add tag to the request.
            request.setTag(tag);
            // Add the request to the request queue.
            requestQueue.add(request);

        } catch (JSONException e) {
            e.printStackTrace();
            // Return 503 when the request body cannot be built.
            callback.onError("503-Unable to create JSON Request.|Unable to encrypt request body.");
        }
    }

    /**
     * Request method for KBA Verification service.<br /><br />
     *
     * @param mobileNumber Mobile number of the account.
     * @param tokenKey     Token key given by {@link #requestKBA }.
     * @param answers      Answers to the questions, serialised by Gson as "id" and "answer".
     * @param callback     ApiCallback for the result.
     */
    public void verifyKBA(String mobileNumber, String tokenKey, AnswerKBA[] answers, ApiCallback callback) {
        try {
            HashMap<String, Object> image = new HashMap<>();
            JSONObject object = new JSONObject();
            String url;
            image.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
            image.put("onboarding_id", AppState.onboardingId);
            image.put("mobile_number", mobileNumber);
            // token_key is the value that onKBAQuestions delivered for this account.
            image.put("token_key", tokenKey);
            // Gson serialises answers as a JSON array of objects. A null array is left out of the
            // body.
            image.put("answers", answers);
            image.put("device_imei", AppUtils.getImei(context));
            image.put("device_mac", AppUtils.getMacAddress(context));
            image.put("device_brand", Build.BRAND);
            image.put("device_model", Build.MODEL);
            image.put("platform", "Android");
            image.put("request_time", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
            if (ApiConfig.mode == 2) {//v2
                url = ApiConfig.baseUrl + "/v2/webservices/kba-verify";

                image.put("package_name", AppUtils.getPackageName(context));
                image.put("imei", AppUtils.getImei(context));
                image.put("date", AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd"));
                image.put("os_ver", "Android " + Build.VERSION.RELEASE);

                String extra = AppState.getInstance(context).getString("valvano_local_api_key")
                        + AppUtils.getMacAddress(context)
                        + AppState.onboardingId
                        + ApiConfig.extraSalt
                        + AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd")
                        + AppUtils.getImei(context)
                        + AppUtils.getPackageName(context);
                image.put("extra", AppUtils.md5Base64(extra));

                if (ApiConfig.encrypted) {
                    object.put("data", AppUtils.encryptAes(gson.toJson(image), AppState.getInstance(context).getString("valvano_local_api_key")));
                    object.put("api_key", AppState.getInstance(context).getString("valvano_local_api_key"));
                } else {
                    object = new JSONObject(gson.toJson(image));
                }
            } else {//v1
                url = ApiConfig.baseUrl + "/v1/webservices/kba-verify";

                object.put("WebserviceForm", new JSONObject(gson.toJson(image)));
            }

            if (AppState.getInstance(context).getDate("valvano_local_expiry", "yyyy-MM-dd HH:mm:ss").before(new Date())) {
                callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }

            Request<JSONObject> request = new JsonObjectRequest(
                    Request.Method.POST, url, object, verifyKBASuccessListener(callback),
                    volleyErrorListener(callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("authorization", "access_token " + AppState.getInstance(context).getString("valvano_local_token"));
                    return headers;
                }
            };

            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.timeoutMs, ApiConfig.maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add tag to the request.
            request.setTag(tag);
            // Add the request to the request queue.
            requestQueue.add(request);

        } catch (JSONException e) {
            e.printStackTrace();
            // Return 503 when the request body cannot be built.
            callback.onError("503-Unable to create JSON Request.|Unable to encrypt request body.");
        }
    }

    /**
     * Listener method to receive a Success response from Pre-Deploy service.
     *
     * @param callback ApiCallback for the result.
     * @return A Response.Listener object.
     */
    private Response.Listener<JSONObject> preDeploySuccessListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result = "501-Fail Response by Server.|Refer to Debug Logs.";
                try {
                    if (response.optBoolean("success", false) && response.has("data")) {
                        JSONObject data;

                        if (ApiConfig.mode == 2 && ApiConfig.encrypted) {
                            String decrypted_data = AppUtils.decryptAes(response.optString("data"), AppState.getInstance(context).getString("valvano_local_api_key"));
                            data = new JSONObject(decrypted_data);
                        } else {
                            // Without encryption, data must be an object; getJSONObject throws
                            // otherwise, and the reply is reported as 502.
                            data = response.getJSONObject("data");
                        }

                        // Only status 200 counts as saved. Any other status is reported as 501.
                        if (data.optInt("status") == 200) {
                            callback.onPreDeployed(data.optString("message"));
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "502-Decrypted Response from Server is not JSON format.";
                }
                if (ValvanoSDK.LOG_DETAILS)
                    AppUtils.logMessageToFile("preDeploySuccessListener: " + response.toString(), context);

                Log.w(tag, "preDeploySuccessListener: " + response.toString());
                callback.onError(result);
            }
        };
    }

    /**
     * Listener method to receive a Success response from Ghost Match service.
     *
     * @param callback ApiCallback for the result.
     * @return A Response.Listener object.
     */
    private Response.Listener<JSONObject> ghostMatchSuccessListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result = "501-Fail Response by Server.|Refer to Debug Logs.";
                try {
                    if (response.optBoolean("success", false) && response.has("data")) {
                        JSONObject data;

                        if (ApiConfig.mode == 2 && ApiConfig.encrypted) {
                            String decrypted_data = AppUtils.decryptAes(response.optString("data"), AppState.getInstance(context).getString("valvano_local_api_key"));
                            data = new JSONObject(decrypted_data);
                        } else {
                            data = response.getJSONObject("data");
                        }

                        // Only status 200 reaches onGhostMatchResult. ghost_landmark is null and
                        // ghost_status is "" when absent.
                        if (data.optInt("status") == 200) {
                            callback.onGhostMatchResult(data.optJSONObject("ghost_landmark"), data.optString("ghost_status"));
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "502-Decrypted Response from Server is not JSON format.";
                }
                if (ValvanoSDK.LOG_DETAILS)
                    AppUtils.logMessageToFile("ghostMatchSuccessListener: " + response.toString(), context);

                Log.w(tag, "ghostMatchSuccessListener: " + response.toString());
                callback.onError(result);
            }
        };
    }

    /**
     * Listener method to receive a Success response from ID Verification service.
     *
     * @param callback ApiCallback for the result.
     * @return A Response.Listener object.
     */
    private Response.Listener<JSONObject> verifyIDSuccessListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result = "501-Fail Response by Server.|Refer to Debug Logs.";
                try {
                    if (response.optBoolean("success", false) && response.has("data")) {
                        JSONObject data;

                        if (ApiConfig.mode == 2 && ApiConfig.encrypted) {
                            String decrypted_data = AppUtils.decryptAes(response.optString("data"), AppState.getInstance(context).getString("valvano_local_api_key"));
                            data = new JSONObject(decrypted_data);
                        } else {
                            // As in the other listeners, a non-object data in plain mode throws
                            // here and is reported as 502.
                            data = response.getJSONObject("data");
                        }

                        // Every status is passed on with the transaction id: 200 verified, other
                        // codes tell why not. The id record is null when the account is unknown.
                        if (data.has("status")) {
                            callback.onIDVerified(data.optInt("status"), data.optJSONObject("id_record"), data.optString("tid"));
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "502-Decrypted Response from Server is not JSON format.";
                }
                if (ValvanoSDK.LOG_DETAILS)
                    AppUtils.logMessageToFile("verifyIDSuccessListener: " + response.toString(), context);

                Log.w(tag, "verifyIDSuccessListener: " + response.toString());
                callback.onError(result);
            }
        };
    }

    /**
     * Listener method to receive a Success response from KBA Request service.
     *
     * @param callback ApiCallback for the result.
     * @return A Response.Listener object.
     */
    private Response.Listener<JSONObject> requestKBASuccessListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result = "501-Fail Response by Server.|Refer to Debug Logs.";
                try {
                    if (response.optBoolean("success", false) && response.has("data")) {
                        JSONObject data;

                        if (ApiConfig.mode == 2 && ApiConfig.encrypted) {
                            String decrypted_data = AppUtils.decryptAes(response.optString("data"), AppState.getInstance(context).getString("valvano_local_api_key"));
                            data = new JSONObject(decrypted_data);
                        } else {
                            data = response.getJSONObject("data");
                        }

                        // Status 200 passes the questions array, which is null when absent, and
                        // the token_key needed by verifyKBA.
                        if (data.optInt("status") == 200) {
                            callback.onKBAQuestions(data.optJSONArray("questions"), data.optString("token_key"));
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "502-Decrypted Response from Server is not JSON format.";
                }
                if (ValvanoSDK.LOG_DETAILS)
                    AppUtils.logMessageToFile("requestKBASuccessListener: " + response.toString(), context);

                Log.w(tag, "requestKBASuccessListener: " + response.toString());
                callback.onError(result);
            }
        };
    }

    /**
     * Listener method to receive a Success response from KBA Verification service.
     *
     * @param callback ApiCallback for the result.
     * @return A Response.Listener object.
     */
    private Response.Listener<JSONObject> verifyKBASuccessListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result = "501-Fail Response by Server.|Refer to Debug Logs.";
                try {
                    if (response.optBoolean("success", false) && response.has("data")) {
                        JSONObject data;

                        if (ApiConfig.mode == 2 && ApiConfig.encrypted) {
                            String decrypted_data = AppUtils.decryptAes(response.optString("data"), AppState.getInstance(context).getString("valvano_local_api_key"));
                            data = new JSONObject(decrypted_data);
                        } else {
                            // Without encryption, data must be an object, or the reply ends as
                            // 502.
                            data = response.getJSONObject("data");
                        }

                        // results is 1 when every question was answered correctly, else 0.
                        if (data.optInt("status") == 200) {
                            callback.onKBAVerified(data.optInt("results"), data.optString("message"));
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "502-Decrypted Response from Server is not JSON format.";
                }
                if (ValvanoSDK.LOG_DETAILS)
                    AppUtils.logMessageToFile("verifyKBASuccessListener: " + response.toString(), context);

                Log.w(tag, "verifyKBASuccessListener: " + response.toString());
                callback.onError(result);
            }
        };
    }
}
