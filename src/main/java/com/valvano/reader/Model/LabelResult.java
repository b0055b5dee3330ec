package com.valvano.reader.Model;

/**
 * Hologram label checks returned by the server, filled by Gson and then merged with the
 * snake_case keys of the same response.
 */
public class LabelResult {
    public double overallLabelScorePercentage = 0;
    public int overallLabelScore = 0;
    public boolean overallLabelStatus = false;
    public boolean labelFullIcNumberPass = false;
    public boolean labelNamePass = false;
    public boolean labelGhostPass = false;
}
