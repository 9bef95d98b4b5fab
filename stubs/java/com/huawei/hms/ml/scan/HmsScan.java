// Stand-in for the scan kit's scan result (com.huawei.hms.ml.scan.HmsScan): the decoded text of one code,
// handed back to the calling activity under ScanUtil.RESULT.
package com.huawei.hms.ml.scan;

import android.os.Parcel;
import android.os.Parcelable;

public class HmsScan implements Parcelable {

    public static final int QRCODE_SCAN_TYPE = 1;

    /** The text the code holds. */
    public String originalValue;
    public int scanType;

    public HmsScan(String originalValue, int scanType) {
        this.originalValue = originalValue;
        this.scanType = scanType;
    }

    protected HmsScan(Parcel in) {
        originalValue = in.readString();
        scanType = in.readInt();
    }

    public static final Creator<HmsScan> CREATOR = new Creator<HmsScan>() {
        @Override
        public HmsScan createFromParcel(Parcel in) {
            return new HmsScan(in);
        }

        @Override
        public HmsScan[] newArray(int size) {
            return new HmsScan[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the text and the type are parcelled, unlike the scan kit's HmsScan, which carries more
     * fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originalValue);
        dest.writeInt(scanType);
    }
}
