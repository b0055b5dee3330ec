package com.valvano.reader.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of an image upload, serialized by Gson. type 4 marks a face image; reference is the image
 * the upload is later compared with.
 */
public class UploadRequest {
    @SerializedName("api_key")
    public String apiKey = "";

    @SerializedName("image_data")
    public String imageData = "";

    @SerializedName("type")
    public int type = 0;

    @SerializedName("reference")
    public String reference = "";

    @SerializedName("onboarding_id")
    public String onboardingId = "";
}
