/*
 * Stand-in for the SDK's server: the remote web service that app.valvano.api.ApiRequester talks to
 * (auth, subscription, billing, image, face, landmark, hologram, data, ID verification and KBA
 * calls, v1 and v2, plain or AES-encrypted as AppUtils.encryptAes does). It runs on 127.0.0.1 with
 * an ephemeral port for the tests and the example; ApiConfig.baseUrl points at it.
 *
 * It keeps what it receives and answers from that: uploaded images get references, two stored
 * images are compared by pixel similarity, saved data is compared as text with pre-deployed data,
 * hologram, version and material checks are computed from the uploaded picture, liveness from the
 * frames (JPEG pictures) inside the uploaded clip, ID records and KBA questions come from
 * stubs/server/sdk-server-data.json. It has no OCR engine: ocr-check answers with the text it holds
 * for the onboarding once the picture is readable.
 *
 * The licence server (get-token, subscription/view) always refuses. Billing answers unpaid until a
 * test calls setBillingPaid(true). Every other path needs a non-empty token in "authorization".
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class SdkServer {
    /** Keys every request carries about the device and session; landmark checks skip them. */
    private static final Set<String> DEVICE_KEYS = new HashSet<>(Arrays.asList("api_key", "onboarding_id",
            "package_name", "device_mac", "device_imei", "imei", "device_model", "device_brand", "date",
            "platform", "request_time", "billing_version", "os_ver", "extra", "type", "version"));

    private final HttpServer http;
    private final JSONArray idRecords;
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private final Map<String, BufferedImage> images = new HashMap<>();
    private final Map<String, byte[]> imageBytes = new HashMap<>();
    private final Map<String, JSONObject> preDeployed = new HashMap<>();
    private final Map<String, JSONObject> saved = new HashMap<>();
    private final Map<String, List<JSONObject>> holograms = new HashMap<>();
    private final Map<String, Set<String>> passedChecks = new HashMap<>();
    private final Map<String, String> kbaTokens = new HashMap<>();
    private int sequence = 0;
    private volatile boolean billingPaid = false;

    private SdkServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        idRecords = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "server", "sdk-server-data.json")),
                StandardCharsets.UTF_8)).getJSONArray("id_records");
        http.createContext("/", this::handle);
    }

    public static SdkServer start() {
        try {
            SdkServer server = new SdkServer();
            server.http.start();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("SDK server stand-in did not start", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void setBillingPaid(boolean paid) {
        billingPaid = paid;
    }

    /** The bodies received on a path, decrypted when they came encrypted, oldest first. */
    public synchronized List<JSONObject> requests(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        JSONObject reply;
        try {
            if (ex.getRequestMethod().equals("GET") && imageBytes.containsKey(path.replace("/images/", ""))) {
                send(ex, 200, "image/jpeg", imageBytes.get(path.replace("/images/", "")));
                return;
            }
            byte[] raw = ex.getRequestBody().readAllBytes();
            JSONObject body = new JSONObject(raw.length == 0 ? "{}" : new String(raw, StandardCharsets.UTF_8));
            String key = null;
            if (body.opt("data") instanceof String && body.has("api_key")) {
                key = body.getString("api_key");
                body = new JSONObject(aes(Cipher.DECRYPT_MODE, body.getString("data"), key));
            }
            received.computeIfAbsent(path, p -> new ArrayList<>()).add(body);
            String auth = ex.getRequestHeaders().getFirst("authorization");
            String token = auth == null || !auth.contains(" ") ? "" : auth.substring(auth.indexOf(' ') + 1).trim();
            if (path.endsWith("/auth/get-token") || path.endsWith("/subscription/view")) {
                reply = refuse("Licence refused: this server grants no licence for the API key.");
            } else if (token.isEmpty()) {
                code = 401;
                reply = refuse("Missing access token.");
            } else {
                reply = answer(path, unwrap(body));
                if (reply == null) {
                    code = 404;
                    reply = refuse("No such service: " + path);
                } else if (key != null && reply.has("data")) {
                    reply.put("data", aes(Cipher.ENCRYPT_MODE, String.valueOf(reply.get("data")), key));
                }
            }
        } catch (Exception e) {
            code = 500;
            reply = new JSONObject();
        }
        send(ex, code, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** v1 bodies come wrapped in one object ({"Image": ...}, {"WebserviceForm": ...}, ...). */
    private static JSONObject unwrap(JSONObject body) {
        for (String wrapper : new String[]{"Image", "WebserviceForm", "ocr", "ocrtran"}) {
            if (body.length() == 1 && body.optJSONObject(wrapper) != null)
                return body.optJSONObject(wrapper);
        }
        return body;
    }

    private JSONObject answer(String path, JSONObject in) throws Exception {
        boolean v1 = path.startsWith("/v1/");
        String onboarding = in.optString("onboarding_id");
        switch (path) {
            case "/v1/billing/initial":
                return billingPaid ? ok(new JSONObject().put("message", "Transaction initialised for onboarding " + onboarding))
                        : refuse("Payment required: the billing account is unpaid.");
            case "/v1/billing/ocr-transaction": {
                JSONObject refs = in.optJSONObject("references");
                return billingPaid && refs != null ? ok(new JSONObject().put("service_reference_id",
                        "SR" + md5(refs.optString("ref1") + refs.optString("ref2") + onboarding).substring(0, 12)))
                        : refuse("Payment required: the billing account is unpaid.");
            }
            case "/v2/image/save":
            case "/v1/images/create": {
                BufferedImage image = decodeImage(in.optString("image_data"));
                if (image == null)
                    return refuse("The image could not be read.");
                String id = storeImage(image, in.optString("image_data"));
                return ok(v1 ? new JSONObject().put("ref_id", id).put("url", baseUrl() + "/images/" + id)
                        : new JSONObject().put("image_reference_id", id));
            }
            case "/v2/webservices/face-match":
            case "/v1/webservices/face-match2": {
                JSONObject refs = v1 ? in.optJSONObject("references") : new JSONObject()
                        .put("ref1", in.optString("image_ref_1")).put("ref2", in.optString("image_ref_2"));
                BufferedImage first = images.get(refs == null ? "" : refs.optString("ref1"));
                BufferedImage second = images.get(refs == null ? "" : refs.optString("ref2"));
                if (first == null || second == null)
                    return refuse("Unknown image reference.");
                double confidence = similarity(first, second);
                boolean identical = confidence >= 90;
                return ok(v1 ? new JSONObject().put("face_identical", identical).put("face_confidence", confidence)
                        .put("service_reference_id", "FM" + (++sequence))
                        : new JSONObject().put("result", new JSONObject().put("isIdentical", identical).put("confidence", confidence)));
            }
            case "/v2/webservices/liveness":
            case "/v1/webservices/liveness":
                return liveness(in.optString("video"));
            case "/v2/webservices/save-face":
            case "/v1/webservices/save-face": {
                Object result = in.opt("face_result");
                JSONObject face = result instanceof JSONObject ? (JSONObject) result
                        : result instanceof String ? new JSONObject((String) result) : null;
                if (face == null || !face.has("face_identical"))
                    return v1 ? refuse("face_result is missing.") : ok(new JSONObject().put("status", 400));
                return v1 ? ok(true) : ok(new JSONObject().put("status", 200).put("ref_id", in.optString("ref_id")));
            }
            case "/v2/webservices/save-data":
            case "/v2/webservices/save-data2":
            case "/v1/webservices/save-data":
                return saveData(path.endsWith("2"), in, onboarding);
            case "/v2/webservices/pre-deploy":
            case "/v1/webservices/pre-deploy": {
                JSONObject info = in.optJSONObject("id_info");
                if (info == null || (info.optString("documentNumber").isEmpty() && info.optString("fullName").isEmpty()))
                    return ok(new JSONObject().put("status", 400).put("message", "No initial data given."));
                preDeployed.put(onboarding, info);
                return ok(new JSONObject().put("status", 200).put("ref_id", in.optString("ref_id"))
                        .put("message", "Initial data saved for text similarity."));
            }
            case "/v2/landmark/perform-hologram":
            case "/v2/landmark/hologram-swap":
            case "/v2/landmark/perform-material":
            case "/v1/images/hologram":
                return hologram(path, in, onboarding);
            case "/v2/landmark/material-check": {
                BufferedImage image = decodeImage(in.optString("hologram_image"));
                if (image == null)
                    return refuse("The image could not be read.");
                if (in.optBoolean("rescan") && passed(onboarding).contains("material"))
                    return ok("skip");
                if (conflicts(in, onboarding))
                    return ok(new JSONObject().put("status", 111));
                double textureScore = texture(image);
                JSONObject res = new JSONObject().put("status", 200).put("texture_score", textureScore);
                if (textureScore >= 8) {
                    passed(onboarding).add("material");
                    res.put("material_status", new JSONObject().put("texture_score", textureScore).put("genuine", true));
                }
                return ok(res);
            }
            case "/v2/landmark/version-check": {
                BufferedImage image = decodeImage(in.optString("hologram_image"));
                return ok(new JSONObject().put("doc_type", image == null ? 0 : colourPercent(image) >= 5 ? 2 : 1));
            }
            case "/v2/landmark/perform-landmark":
            case "/v2/landmark/perform-landmark2":
            case "/v1/images/landmatch":
                return ok(new JSONObject().put(v1 ? "overall_Score" : "total_landmark", landmark(in, onboarding)));
            case "/v2/landmark/ocr-check": {
                if (decodeImage(in.optString("document_image")) == null)
                    return refuse("The document image could not be read.");
                return ok(new JSONObject().put("ocr", known(onboarding).toString()));
            }
            case "/v2/landmark/ghost-match":
            case "/v1/images/ghost-match":
                return ghostMatch(in, onboarding);
            case "/v2/webservices/verify-id":
            case "/v1/webservices/verify-id":
                return verifyId(in, onboarding);
            case "/v2/webservices/kba-request":
            case "/v1/webservices/kba-request":
                return kbaRequest(in, onboarding);
            case "/v2/webservices/kba-verify":
            case "/v1/webservices/kba-verify":
                return kbaVerify(in);
            default:
                return null;
        }
    }

    /** Text similarity of the saved card data with the pre-deployed data of the same onboarding. */
    private JSONObject saveData(boolean withHologram, JSONObject in, String onboarding) throws Exception {
        JSONObject info = in.optJSONObject("id_info");
        if (info == null)
            return ok(new JSONObject().put("status", 400));
        String document = digits(info.optString("documentNumber"));
        String back = digits(info.optString("backDocumentNumber"));
        JSONObject pre = preDeployed.get(onboarding);
        saved.put(onboarding, info);
        String refId = in.optString("ref_id", onboarding);
        List<JSONObject> holo = holograms.getOrDefault(onboarding, new ArrayList<>());
        if (withHologram && !holo.isEmpty()) {
            JSONObject last = holo.get(holo.size() - 1);
            if (!last.optBoolean("passed"))
                return ok(new JSONObject().put("status", 111).put("ref_id", refId));
            if (!last.optString("document").isEmpty() && !last.optString("document").equals(document))
                return ok(new JSONObject().put("status", 108).put("ref_id", refId));
        }
        JSONObject similarity = new JSONObject()
                .put("name_similarity_status", pre != null && textSimilarity(info.optString("fullName"), pre.optString("fullName")) >= 0.8)
                .put("document_number_similarity_status", pre != null && !document.isEmpty() && document.equals(digits(pre.optString("documentNumber"))))
                .put("frontback_number_similarity_status", !document.isEmpty() && document.equals(back));
        return ok(new JSONObject().put("status", 200).put("ref_id", refId).put("text_similarity_result", similarity));
    }

    private JSONObject hologram(String path, JSONObject in, String onboarding) throws Exception {
        if (onboarding.isEmpty())
            return ok("false");
        String data = in.optString(path.startsWith("/v1/") ? "hologram" : "hologram_image");
        BufferedImage image = decodeImage(data);
        if (image == null)
            return refuse("The hologram image could not be read.");
        if (in.optBoolean("rescan") && passed(onboarding).contains("hologram"))
            return ok("skip");
        List<JSONObject> earlier = holograms.computeIfAbsent(onboarding, o -> new ArrayList<>());
        double colour = colourPercent(image);
        boolean conflict = conflicts(in, onboarding);
        JSONObject ocr = in.optJSONObject("ocr_value");
        String id = storeImage(image, data);
        earlier.add(new JSONObject().put("image", id).put("passed", colour >= 5 && !conflict)
                .put("document", ocr == null ? "" : digits(ocr.optString("documentNumber"))));
        if (path.endsWith("/hologram-swap")) {
            double same = earlier.size() == 1 ? 100 : similarity(images.get(earlier.get(0).getString("image")), image);
            return ok(new JSONObject().put("status", same < 90 ? 108 : conflict ? 110 : 200).put("ref_id", id)
                    .put("distance_score_normalised", round((100 - same) / 100)));
        }
        if (conflict)
            return ok(new JSONObject().put("status", 111).put("ref_id", id));
        if (colour >= 5)
            passed(onboarding).add("hologram");
        JSONObject known = known(onboarding);
        boolean number = ocr != null && !digits(ocr.optString("documentNumber")).isEmpty();
        boolean name = ocr != null && !ocr.optString("fullName").isEmpty() && (!known.has("fullName")
                || textSimilarity(ocr.optString("fullName"), known.optString("fullName")) >= 0.8);
        double textureScore = texture(image);
        boolean ghost = textureScore >= 8;
        JSONObject label = new JSONObject().put("overall_label_score_percentage", round(colour))
                .put("overall_label_score", (number ? 1 : 0) + (name ? 1 : 0) + (ghost ? 1 : 0))
                .put("overall_label_status", colour >= 5).put("label_full_ic_number_pass", number)
                .put("label_name_pass", name).put("label_ghost_pass", ghost);
        JSONObject res = new JSONObject().put("status", 200).put("ref_id", id).put("label_result", label);
        if (path.endsWith("/perform-material") && textureScore >= 8)
            res.put("material_status", new JSONObject().put("texture_score", textureScore).put("genuine", true));
        return ok(res);
    }

    /** Compares each submitted field with the same field saved or pre-deployed for the onboarding. */
    private JSONObject landmark(JSONObject in, String onboarding) throws Exception {
        JSONObject known = known(onboarding);
        JSONObject fields = new JSONObject();
        int matched = 0;
        for (Iterator<String> keys = in.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (DEVICE_KEYS.contains(key) || !known.has(key))
                continue;
            boolean match = textSimilarity(gender(in.optString(key)), gender(known.optString(key))) >= 0.8;
            matched += match ? 1 : 0;
            fields.put(key, new JSONObject().put("value", in.optString(key)).put("stored", known.optString(key)).put("match", match));
        }
        return new JSONObject().put("fields", fields).put("matched", matched).put("total", fields.length())
                .put("score", fields.length() == 0 ? 0 : round(100.0 * matched / fields.length()))
                .put("status", fields.length() > 0 && matched == fields.length());
    }

    /** Live when the face moves between the clip's frames; the sharpest frame is the best one. */
    private JSONObject liveness(String video) throws Exception {
        byte[] clip = decodeBase64(video);
        List<BufferedImage> frames = new ArrayList<>();
        for (int i = 0; clip != null && i + 2 < clip.length; i++) {
            if ((clip[i] & 0xff) == 0xff && (clip[i + 1] & 0xff) == 0xd8 && (clip[i + 2] & 0xff) == 0xff) {
                BufferedImage frame = ImageIO.read(new ByteArrayInputStream(clip, i, clip.length - i));
                if (frame != null)
                    frames.add(frame);
            }
        }
        int moving = 0;
        BufferedImage best = frames.isEmpty() ? null : frames.get(0);
        for (int i = 1; i < frames.size(); i++) {
            moving += similarity(frames.get(i - 1), frames.get(i)) <= 98.5 ? 1 : 0;
            best = texture(frames.get(i)) > texture(best) ? frames.get(i) : best;
        }
        double percentage = frames.size() < 2 ? 0 : round(100.0 * moving / (frames.size() - 1));
        String bestFrame = "";
        if (best != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(best, "jpg", out);
            bestFrame = "data:image/jpg;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
        }
        return ok(new JSONObject().put("is_identical", percentage >= 50 ? 1 : 0).put("percentage", percentage)
                .put("best_frame", bestFrame));
    }

    /** The ghost photo is looked for in the onboarding's last hologram picture. */
    private JSONObject ghostMatch(JSONObject in, String onboarding) throws Exception {
        BufferedImage face = images.get(in.optString("reference"));
        List<JSONObject> holo = holograms.getOrDefault(onboarding, new ArrayList<>());
        if (face == null || holo.isEmpty())
            return refuse("No reference image or hologram picture for this onboarding.");
        double score = similarity(face, images.get(holo.get(holo.size() - 1).getString("image")));
        boolean match = score >= in.optDouble("max_threshold", 90);
        JSONObject ghost = new JSONObject().put("ghost_score", score).put("max_threshold", in.optDouble("max_threshold", 90))
                .put("is_match", match).put("is_released", in.optBoolean("is_released"));
        return ok(new JSONObject().put("status", 200).put("ghost_status", match ? "MATCHED" : "NOT_MATCHED").put("ghost_landmark", ghost));
    }

    private JSONObject verifyId(JSONObject in, String onboarding) throws Exception {
        String tid = "TID" + md5(in.optString("account_number") + onboarding + (++sequence)).substring(0, 12).toUpperCase();
        JSONObject record = record(in.optString("account_number"));
        if (record == null)
            return ok(new JSONObject().put("status", 404).put("tid", tid).put("message", "No record for this account."));
        if (!in.optString("last4_ssn").isEmpty() && !in.optString("last4_ssn").equals(record.optString("last4_ssn")))
            return ok(new JSONObject().put("status", 401).put("tid", tid).put("message", "The last 4 digits do not match."));
        return ok(new JSONObject().put("status", 200).put("tid", tid).put("id_record", new JSONObject()
                .put("full_name", record.optString("full_name")).put("document_number", record.optString("document_number"))
                .put("status", record.optString("status"))));
    }

    private JSONObject kbaRequest(JSONObject in, String onboarding) throws Exception {
        JSONObject record = record(in.optString("mobile_number"));
        if (record == null || textSimilarity(in.optString("full_name"), record.optString("full_name")) < 0.8)
            return refuse("No KBA record for this mobile number and name.");
        String token = md5(in.optString("mobile_number") + onboarding + (++sequence)).substring(0, 16);
        kbaTokens.put(token, in.optString("mobile_number"));
        JSONArray questions = new JSONArray();
        JSONArray kba = record.getJSONArray("kba");
        for (int i = 0; i < kba.length(); i++)
            questions.put(new JSONObject().put("id", kba.getJSONObject(i).getString("id")).put("question", kba.getJSONObject(i).getString("question")));
        return ok(new JSONObject().put("status", 200).put("token_key", token).put("questions", questions));
    }

    private JSONObject kbaVerify(JSONObject in) throws Exception {
        String mobile = kbaTokens.get(in.optString("token_key"));
        if (mobile == null || !mobile.equals(in.optString("mobile_number")))
            return refuse("Unknown KBA token for this mobile number.");
        kbaTokens.remove(in.optString("token_key"));
        JSONArray kba = record(mobile).getJSONArray("kba");
        JSONArray answers = in.optJSONArray("answers") == null ? new JSONArray() : in.optJSONArray("answers");
        int correct = 0;
        for (int i = 0; i < kba.length(); i++) {
            for (int j = 0; j < answers.length(); j++) {
                JSONObject answer = answers.getJSONObject(j);
                if (answer.optString("id").equals(kba.getJSONObject(i).getString("id")))
                    correct += answer.optString("answer").equals(kba.getJSONObject(i).getString("answer")) ? 1 : 0;
            }
        }
        return ok(new JSONObject().put("status", 200).put("results", correct == kba.length() ? 1 : 0)
                .put("message", correct + " of " + kba.length() + " answers correct."));
    }

    private JSONObject record(String account) throws Exception {
        for (int i = 0; i < idRecords.length(); i++) {
            if (!account.isEmpty() && idRecords.getJSONObject(i).getString("account_number").equals(account))
                return idRecords.getJSONObject(i);
        }
        return null;
    }

    /** The text held for an onboarding: pre-deployed data, overlaid by saved data. */
    private JSONObject known(String onboarding) throws Exception {
        JSONObject known = new JSONObject();
        for (JSONObject source : new JSONObject[]{preDeployed.get(onboarding), saved.get(onboarding)}) {
            for (Iterator<String> keys = source == null ? new ArrayList<String>().iterator() : source.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!source.optString(key).isEmpty() && !DEVICE_KEYS.contains(key) && !key.equals("user_id"))
                    known.put(key, source.optString(key));
            }
        }
        return known;
    }

    /** The card number read with the picture differs from the one held for the onboarding (or its first hologram). */
    private boolean conflicts(JSONObject in, String onboarding) throws Exception {
        JSONObject ocr = in.optJSONObject("ocr_value");
        String document = ocr == null ? "" : digits(ocr.optString("documentNumber"));
        String held = digits(known(onboarding).optString("documentNumber"));
        List<JSONObject> earlier = holograms.getOrDefault(onboarding, new ArrayList<>());
        held = held.isEmpty() && !earlier.isEmpty() ? earlier.get(0).optString("document") : held;
        return !document.isEmpty() && !held.isEmpty() && !document.equals(held);
    }

    private Set<String> passed(String onboarding) {
        return passedChecks.computeIfAbsent(onboarding, o -> new HashSet<>());
    }

    private String storeImage(BufferedImage image, String data) {
        String id = "IMG" + (++sequence);
        images.put(id, image);
        imageBytes.put(id, decodeBase64(data));
        return id;
    }

    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("success", true).put("data", data);
    }

    private static JSONObject refuse(String message) {
        try {
            return new JSONObject().put("success", false).put("message", message);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static byte[] decodeBase64(String data) {
        try {
            return Base64.getMimeDecoder().decode(data.substring(data.indexOf(',') + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static BufferedImage decodeImage(String data) {
        try {
            byte[] bytes = decodeBase64(data);
            return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    /** Mean luminance of each cell of an n x n grid laid over the picture. */
    private static double[] cells(BufferedImage image, int n) {
        double[] sum = new double[n * n];
        int[] count = new int[n * n];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                int cell = (y * n / image.getHeight()) * n + x * n / image.getWidth();
                sum[cell] += 0.299 * ((rgb >> 16) & 0xff) + 0.587 * ((rgb >> 8) & 0xff) + 0.114 * (rgb & 0xff);
                count[cell]++;
            }
        }
        for (int i = 0; i < sum.length; i++)
            sum[i] = count[i] == 0 ? 0 : sum[i] / count[i];
        return sum;
    }

    /** 100 for the same picture, 0 for black against white: 32 x 32 grey cells compared. */
    private static double similarity(BufferedImage a, BufferedImage b) {
        double[] ca = cells(a, 32);
        double[] cb = cells(b, 32);
        double diff = 0;
        for (int i = 0; i < ca.length; i++)
            diff += Math.abs(ca[i] - cb[i]);
        return round(100 * (1 - diff / ca.length / 255));
    }

    /** Spread of the grey cells: a flat copy or screen has little, a printed card more. */
    private static double texture(BufferedImage image) {
        double[] c = cells(image, 32);
        double mean = Arrays.stream(c).average().orElse(0);
        return round(Math.sqrt(Arrays.stream(c).map(v -> (v - mean) * (v - mean)).average().orElse(0)));
    }

    /** Share of strongly coloured pixels, as a hologram's rainbow shows and a grey print does not. */
    private static double colourPercent(BufferedImage image) {
        long coloured = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                coloured += Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 60 ? 1 : 0;
            }
        }
        return 100.0 * coloured / ((long) image.getWidth() * image.getHeight());
    }

    /** 1 for the same text (case and spacing aside), falling with the edit distance. */
    private static double textSimilarity(String a, String b) {
        a = a.trim().replaceAll("\\s+", " ").toUpperCase();
        b = b.trim().replaceAll("\\s+", " ").toUpperCase();
        if (a.isEmpty() || b.isEmpty())
            return 0;
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++)
            row[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = above;
            }
        }
        return 1 - (double) row[b.length()] / Math.max(a.length(), b.length());
    }

    private static String gender(String value) {
        return value.equalsIgnoreCase("M") ? "LELAKI" : value.equalsIgnoreCase("F") ? "PEREMPUAN" : value;
    }

    private static String digits(String value) {
        return value.replaceAll("[^0-9]", "");
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** AppUtils' envelope: AES-256-CBC, key "MTIzNDU2Nzg5MDEy" + api key cut or zero-padded to 32 bytes. */
    private static String aes(int mode, String text, String apiKey) throws Exception {
        byte[] key = Arrays.copyOf(("MTIzNDU2Nzg5MDEy" + apiKey).getBytes(StandardCharsets.UTF_8), 32);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec("MTIzNDU2Nzg5MDEy".getBytes(StandardCharsets.UTF_8)));
        if (mode == Cipher.ENCRYPT_MODE)
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
