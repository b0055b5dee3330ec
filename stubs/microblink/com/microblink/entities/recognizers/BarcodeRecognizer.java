/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 * The stand-in's barcode recognizer decodes a plain bar code of its own from the frame's pixels.
 * Along the middle row, each dark bar is one bit: a bar at least twice as wide as the narrowest is
 * 1, any other bar 0. Every eight bars, highest bit first, give one printable character.
 */
package com.microblink.entities.recognizers;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BarcodeRecognizer extends Recognizer {
    private String stringData = "";
    private Bitmap image;

    @Override
    public State recognize(Bitmap frame, String[] textLines) {
        int width = frame.getWidth();
        int[] row = new int[width];
        frame.getPixels(row, 0, width, 0, frame.getHeight() / 2, width, 1);
        List<Integer> bars = new ArrayList<>();
        int run = 0;
        for (int x = 0; x <= width; x++) {
            boolean dark = x < width && Color.red(row[x]) + Color.green(row[x]) + Color.blue(row[x]) < 3 * 128;
            if (dark) {
                run++;
            } else if (run > 0) {
                bars.add(run);
                run = 0;
            }
        }
        if (bars.isEmpty())
            return State.EMPTY;
        if (bars.size() % 8 != 0)
            return State.UNCERTAIN;
        int narrowest = Collections.min(bars);
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < bars.size(); i += 8) {
            int character = 0;
            for (int j = i; j < i + 8; j++)
                character = character << 1 | (bars.get(j) >= 2 * narrowest ? 1 : 0);
            if (character < 32 || character > 126)
                return State.UNCERTAIN;
            data.append((char) character);
        }
        stringData = data.toString();
        image = frame.copy(Bitmap.Config.ARGB_8888, false);
        return State.VALID;
    }

    @Override
    public void reset() {
        stringData = "";
        image = null;
    }

    /**
     * The text of the last barcode read, "" before any.
     */
    public String getStringData() {
        return stringData;
    }

    public Bitmap getFullDocumentImage() {
        return image;
    }
}
