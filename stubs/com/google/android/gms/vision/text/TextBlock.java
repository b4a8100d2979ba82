/*
 * Stand-in for com.google.android.gms.vision.text.TextBlock of Google Play services' Mobile
 * Vision (see TextRecognizer): one block of recognized text, here one paragraph of tesseract's
 * output.
 */
package com.google.android.gms.vision.text;

/**
 * Text only; the real block also has bounds and lines.
 */
public class TextBlock {

    private final String value;

    TextBlock(String value) {
        this.value = value;
    }

    /** The recognized text of this block (its lines separated by "\n"). */
    public String getValue() {
        return value;
    }
}
