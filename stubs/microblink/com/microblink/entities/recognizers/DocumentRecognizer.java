/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 * The stand-in's identity document recognizer, one class set up per document type. Its rule: a
 * frame shows the document when one of its text lines is the document's name (for example
 * "MYKAD"), and each line "LABEL: value" gives the field LABEL. A side is read once every label
 * of that side has a value; the back of a two-sided document is looked for after the front. Each
 * read side keeps its frame, and the front also gives the face photo, cropped from the card's
 * right part where the photo is printed.
 */
package com.microblink.entities.recognizers;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DocumentRecognizer extends Recognizer {
    private final String documentName;
    private final String[] frontLabels;
    private final String[] backLabels;
    private final Map<String, String> fields = new HashMap<>();
    private Bitmap frontImage;
    private Bitmap backImage;
    private Bitmap faceImage;

    /**
     * A document with no back labels is read from its front alone.
     */
    public DocumentRecognizer(String documentName, String[] frontLabels, String[] backLabels) {
        this.documentName = documentName;
        this.frontLabels = frontLabels;
        this.backLabels = backLabels;
    }

    @Override
    public State recognize(Bitmap frame, String[] textLines) {
        boolean named = false;
        Map<String, String> read = new HashMap<>();
        for (String line : textLines) {
            String text = line.trim();
            int colon = text.indexOf(':');
            if (text.equalsIgnoreCase(documentName)) {
                named = true;
            } else if (colon > 0 && !text.substring(colon + 1).trim().isEmpty()) {
                read.put(text.substring(0, colon).trim().toUpperCase(Locale.ROOT), text.substring(colon + 1).trim());
            }
        }
        if (!named)
            return State.EMPTY;
        boolean front = frontImage == null;
        if (!read.keySet().containsAll(Arrays.asList(front ? frontLabels : backLabels)))
            return State.UNCERTAIN;
        fields.putAll(read);
        if (!front) {
            backImage = frame.copy(Bitmap.Config.ARGB_8888, false);
            return State.VALID;
        }
        frontImage = frame.copy(Bitmap.Config.ARGB_8888, false);
        faceImage = Bitmap.createBitmap(frame, frame.getWidth() * 65 / 100, frame.getHeight() * 20 / 100,
                frame.getWidth() * 30 / 100, frame.getHeight() * 60 / 100);
        return backLabels.length == 0 ? State.VALID : State.STAGE_VALID;
    }

    @Override
    public void reset() {
        fields.clear();
        frontImage = null;
        backImage = null;
        faceImage = null;
    }

    /**
     * The value read for a label, "" when none was read.
     */
    public String getField(String label) {
        return fields.containsKey(label) ? fields.get(label) : "";
    }

    public Bitmap getFullDocumentFrontImage() {
        return frontImage;
    }

    public Bitmap getFullDocumentBackImage() {
        return backImage;
    }

    public Bitmap getFaceImage() {
        return faceImage;
    }
}
