// Stand-in for me.dm7.barcodescanner.zbar.Result of the barcode scanner library (ZBar based),
// which is not available here: the text of one decoded barcode.
package com.scanlibrary.barcodescanner.zbar;

/**
 * Text only; the real Result also has a barcode format.
 */
public class Result {
    private final String contents;

    public Result(String contents) {
        this.contents = contents;
    }

    /** The decoded text. */
    public String getContents() {
        return contents;
    }
}
