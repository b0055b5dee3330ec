package com.valvano.reader.Model;

/**
 * Services granted to the API key, as the subscription view reports them. Nothing is granted
 * until the SDK has been initialised.
 */
public class AccessRights {
    public String microblinkKey = "";
    public boolean scannerAccess = false;
    public boolean faceAccess = false;
    public boolean idVerificationAccess = false;
    public boolean kbaAccess = false;
    public String[] serviceOrder = new String[0];
    public int maxScanAttempts = 0;
    public int maxFaceAttempts = 0;
    public String billingUrl = "";
    public boolean hologramEnabled = false;
    public boolean landmarkEnabled = false;

    @Override
    public String toString() {
        return "AccessRights{scanner=" + scannerAccess + ", face=" + faceAccess + ", idVerification=" + idVerificationAccess
                + ", kba=" + kbaAccess + ", maxScanAttempts=" + maxScanAttempts + ", maxFaceAttempts=" + maxFaceAttempts
                + ", hologram=" + hologramEnabled + ", landmark=" + landmarkEnabled + "}";
    }
}
