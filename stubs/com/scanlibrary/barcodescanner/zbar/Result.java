// Stand-in for me.dm7.barcodescanner.zbar.Result of the barcode scanner library (ZBar based),
// which is not available here: the text of one decoded barcode and its format's name.
package com.scanlibrary.barcodescanner.zbar;

public class Result {
    private final String contents;
    private final String barcodeFormat;

    public Result(String contents, String barcodeFormat) {
        this.contents = contents;
        this.barcodeFormat = barcodeFormat;
    }

    /** The decoded text. */
    public String getContents() {
        return contents;
    }

    /** The format's name as ZXing reports it, e.g. "QR_CODE". */
    public String getBarcodeFormat() {
        return barcodeFormat;
    }
}
