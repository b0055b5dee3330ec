package com.valvano.reader.Model.Enum;

/**
 * Names of the document types that the card configs report through getScanType().
 */
public class IdTypes {
    /**
     * For example nameOf(1) gives "MYKAD". An unknown type gives "UNKNOWN".
     */
    public static String nameOf(int scanType) {
        switch (scanType) {
            case 0:
                return "PASSPORT";
            case 1:
                return "MYKAD";
            case 2:
                return "MYTENTERA";
            case 4:
                return "MYDL";
            case 9:
                return "SINGAPORE_DL";
            case 10:
                return "EKTP";
            case 14:
                return "JORDAN_ID";
            default:
                return "UNKNOWN";
        }
    }
}
