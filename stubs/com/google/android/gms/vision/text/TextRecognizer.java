/*
 * Stand-in for com.google.android.gms.vision.text.TextRecognizer of Google Play services' Mobile
 * Vision. The served play-services-vision is only a client of the recognizer inside Google Play
 * services (a program on the device, absent here), so it never becomes operational. This
 * stand-in hands recognition to Debian's tesseract program (packages tesseract-ocr and
 * tesseract-ocr-eng): the frame's bitmap is written to a temporary PNG and read with
 * "tesseract in.png stdout"; the text blocks are tesseract's paragraphs (separated by blank
 * lines), in order. isOperational() is whether that program runs. The program is "tesseract" on
 * the PATH unless the system property "tesseract.path" names another.
 */
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public class TextRecognizer {

    /** Longest a recognition may take before the program is stopped. */
    private static final long TIMEOUT_SECONDS = 60;

    private TextRecognizer() {
    }

    private static String program() {
        return System.getProperty("tesseract.path", "tesseract");
    }

    /** Whether the recognizer program runs ("tesseract --version" exits with 0). */
    public boolean isOperational() {
        try {
            Process process = new ProcessBuilder(program(), "--version")
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            // The real isOperational makes no such wait; here it can block for up to a minute.
            if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return false;
            }
            return process.exitValue() == 0;
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Recognizes the text in the frame's bitmap. The blocks are keyed 0, 1, 2, ... in reading
     * order; the array is empty when nothing was recognized or the program could not run.
     */
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        String text = recognize(frame.getBitmap());
        int key = 0;
        for (String paragraph : text.split("\\n[ \\t\\f\\r]*\\n")) {
            String value = paragraph.replace("\f", "").trim();
            if (!value.isEmpty()) {
                blocks.append(key++, new TextBlock(value));
            }
        }
        return blocks;
    }

    private static String recognize(Bitmap bitmap) {
        File image = null;
        try {
            image = File.createTempFile("ocr_", ".png");
            try (OutputStream out = new FileOutputStream(image)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    return "";
                }
            }
            Process process = new ProcessBuilder(program(), image.getAbsolutePath(), "stdout")
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            process.getOutputStream().close();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    output.write(buffer, 0, n);
                }
            }
            if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return "";
            }
            return process.exitValue() == 0 ? new String(output.toByteArray(), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "";
        } finally {
            if (image != null) {
                image.delete();
            }
        }
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public TextRecognizer build() {
            // The context is ignored; the real builder uses it to reach Google Play services.
            return new TextRecognizer();
        }
    }
}
