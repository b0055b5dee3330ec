package com.microblink.fragment.overlay.blinkcard.scanlineui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.fragment.overlay.OverlayStringsBuilder;
import com.microblink.library.R;

/**
 * Holder for strings used in {@link ScanLineOverlayView}.
 */
public class ScanLineOverlayStrings implements Parcelable {

    final String frontSideInstructions;
    final String backSideInstructions;

    /**
     * Used when the overlay view was given null strings, so every text falls back to the loaded
     * resource strings.
     */
    static ScanLineOverlayStrings createDefault(Context context) {
        return new ScanLineOverlayStrings.Builder(context).build();
    }

    private ScanLineOverlayStrings(final String frontSideInstructions,
                                   final String backSideInstructions) {
        this.frontSideInstructions = frontSideInstructions;
        this.backSideInstructions = backSideInstructions;
    }

    /**
     * Builder used for building new {@link ScanLineOverlayStrings} instance.
     */
    public static class Builder extends OverlayStringsBuilder<Builder> {

        public Builder(Context context) {
            super(context);
            // Defaults are stored up front so that build() returns them for any key whose setter
            // was never called.
            putString(Key.FRONT_SIDE_INSTRUCTIONS, loadString(R.string.mb_instructions_scan_front_side));
            putString(Key.BACK_SIDE_INSTRUCTIONS, loadString(R.string.mb_instructions_scan_back_side));
        }

        /**
         * Sets text that will be shown during front side scanning.
         * <p>
         * If this value is not set, the default text will be shown.
         *
         * @param instructions text that will be shown during front side scanning
         * @return this {@link Builder} instance
         */
        public Builder setFrontSideInstructions(String instructions) {
            return putString(Key.FRONT_SIDE_INSTRUCTIONS, instructions);
        }

        /**
         * Sets text that will be shown during back side scanning.
         * <p>
         * If this value is not set, the default text will be shown.
         *
         * @param instructions text that will be shown during back side scanning
         * @return this {@link Builder} instance
         */
        public Builder setBackSideInstructions(String instructions) {
            return putString(Key.BACK_SIDE_INSTRUCTIONS, instructions);
        }

        /**
         * Builds new instance of {@link ScanLineOverlayStrings} and returns it.
         *
         * @return new instance of {@link ScanLineOverlayStrings}
         */
        public ScanLineOverlayStrings build() {
            return new ScanLineOverlayStrings(getString(Key.FRONT_SIDE_INSTRUCTIONS),
                    getString(Key.BACK_SIDE_INSTRUCTIONS));
        }

        /**
         * Lets the chaining setters inherited from OverlayStringsBuilder return this concrete
         * Builder type.
         */
        @Override
        protected final Builder self() {
            return this;
        }

        // Developer note: for adding new field to this class first add key for it
        enum Key {
            FRONT_SIDE_INSTRUCTIONS,
            BACK_SIDE_INSTRUCTIONS,
        }
    }

    /**
     * Reads must follow the exact order of writeToParcel. Swapping either side swaps the front and
     * back texts.
     */
    private ScanLineOverlayStrings(Parcel in) {
        frontSideInstructions = in.readString();
        backSideInstructions = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(frontSideInstructions);
        dest.writeString(backSideInstructions);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable contract finds this by reflection, so it must stay public static and
     * named CREATOR.
     */
    public static final Creator<ScanLineOverlayStrings> CREATOR = new Creator<ScanLineOverlayStrings>() {
        @Override
        public ScanLineOverlayStrings createFromParcel(Parcel in) {
            return new ScanLineOverlayStrings(in);
        }

        @Override
        public ScanLineOverlayStrings[] newArray(int size) {
            return new ScanLineOverlayStrings[size];
        }
    };
}
