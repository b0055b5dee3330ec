/*
 * Holds recognized card fields as public Strings that start empty, grouped as card numbers,
 * identity details, validity dates, and employment or faculty data. initWithTempValue fills them
 * with a "-" placeholder, and toString renders the whole object as JSON through Gson.
 */
package com.valvano.reader.Model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Serializable lets instances travel through Java serialization, for example as an Intent extra,
 * because every field is a String.
 */
public class XCardResult implements Serializable {
    //card number verification
    public String mDocumentType = "";
    public String mDocumentNumber = "";
    public String mCardNumber = "";
    public String mArmyNumber = "";
    public String mBackDocumentNumber ="";
    public String mBackDocumentNumberOld ="";

    //identity check
    public String mFrontName = "";
    public String mBackName = "";
    public String mBloodType = "";
    public String mAddress = "";
    public String mVillage = "";
    public String mRTRW = "";
    public String mDistrict = "";
    public String mCity = "";
    public String mProvince = "";
    public String mState = "";
    public String mPostCode = "";
    public String mReligion = "";
    public String mStatus = "";
    public String mJob = "";
    public String mGender = "";
    public String mCitizenship = "";
    public String mNationality = "";
    public String mRace = "";
    public String mDrivingLicenseClass = "";
    public String mPlaceOfBirth = "";
    public String mDateOfBirth = "";
    public String mCountryOfBirth = "";

    //validation check
    public String mFrontDateIssued = "";
    public String mBackDateIssued = "";
    public String mDateUpdated = "";
    public String mFrontExpiry = "";
    public String mBackExpiry = "";
    public String mChipNumber = "";
    public String mSerialNumber = "";

    public String mEmployerInfo = "";
    public String mSector = "";
    public String mEmploymentOccupation = "";
    public String mDateOfApplication = "";
    public String mForeignIdentificationNo = "";
    public String mFacultyInfo = "";
    public String mFacultyCityZipcodeState = "";
    public String mFacultyAddress = "";

    /**
     * Builds a fresh instance and overwrites its fields with "-". This lets a field that was never
     * filled be told apart from the empty default: new XCardResult().mCity is "", while
     * initWithTempValue().mCity is "-". mBackDocumentNumberOld is not assigned here, so it keeps
     * its empty default.
     */
    public static XCardResult initWithTempValue(){
        XCardResult xCardResult = new XCardResult();

        xCardResult.mDocumentType = "-";
        xCardResult.mDocumentNumber = "-";
        xCardResult.mCardNumber = "-";
        xCardResult.mArmyNumber = "-";
        xCardResult.mBackDocumentNumber ="-";

        //identity check
        xCardResult.mFrontName = "-";
        xCardResult.mBackName = "-";
        xCardResult.mBloodType = "-";
        xCardResult.mAddress = "-";
        xCardResult.mVillage = "-";
        xCardResult.mRTRW = "-";
        xCardResult.mDistrict = "-";
        xCardResult.mCity = "-";
        xCardResult.mProvince = "-";
        xCardResult.mState = "-";
        xCardResult.mPostCode = "-";
        xCardResult.mReligion = "-";
        xCardResult.mStatus = "-";
        xCardResult.mJob = "-";
        xCardResult.mGender = "-";
        xCardResult.mCitizenship = "-";
        xCardResult.mNationality = "-";
        xCardResult.mRace = "-";
        xCardResult.mDrivingLicenseClass = "-";
        xCardResult.mPlaceOfBirth = "-";
        xCardResult.mDateOfBirth = "-";
        xCardResult.mCountryOfBirth = "-";

        //validation check
        xCardResult.mFrontDateIssued = "-";
        xCardResult.mBackDateIssued = "-";
        xCardResult.mDateUpdated = "-";
        xCardResult.mFrontExpiry = "-";
        xCardResult.mBackExpiry = "-";
        xCardResult.mChipNumber = "-";
        xCardResult.mSerialNumber = "-";

        xCardResult.mEmployerInfo = "-";
        xCardResult.mSector = "-";
        xCardResult.mEmploymentOccupation = "-";
        xCardResult.mDateOfApplication = "-";
        xCardResult.mForeignIdentificationNo = "-";
        xCardResult.mFacultyInfo = "-";
        xCardResult.mFacultyCityZipcodeState = "-";
        xCardResult.mFacultyAddress = "-";

        return xCardResult;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
