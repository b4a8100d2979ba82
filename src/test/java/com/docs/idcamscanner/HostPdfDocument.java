/*
 * Replaces PdfDocument's native calls with Java code that keeps pages as bitmaps. Each document is
 * a handle into a static map of finished pages. nativeStartPage creates a white bitmap and returns
 * a raster canvas over it, so the platform's drawing lands in that bitmap. nativeFinishPage moves
 * the open page into the document's list. nativeWriteTo encodes each page as PNG and writes one
 * iText page of the same size per bitmap. The calls must come in the platform's order: create,
 * then start and finish for each page, then write, then close.
 */
package com.docs.idcamscanner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's PDF writer for android.graphics.pdf.PdfDocument, whose natives (Skia's PDF backend)
 * Robolectric's native runtime lacks: each page is a Bitmap-backed native canvas (real native
 * graphics draw into it), and writeTo writes one PDF page per bitmap, in points = pixels (iText 5).
 */
@Implements(value = PdfDocument.class, isInAndroidSdk = false)
public class HostPdfDocument {
    /**
     * Static and shared by every PdfDocument; this map's monitor also guards openPages and
     * nextHandle.
     */
    private static final Map<Long, List<Bitmap>> documents = new HashMap<>();
    /**
     * One open page per document; starting another before finishing replaces the earlier bitmap,
     * which is then never added.
     */
    private static final Map<Long, Bitmap> openPages = new HashMap<>();
    /**
     * Incremented only under the lock, so handles start at 1 and are never handed out twice.
     */
    private static long nextHandle = 1;

    @Implementation
    protected long nativeCreateDocument() {
        synchronized (documents) {
            long handle = nextHandle++;
            documents.put(handle, new ArrayList<Bitmap>());
            return handle;
        }
    }

    @Implementation
    protected static long nativeStartPage(long doc, int width, int height, int left, int top, int right, int bottom) {
        Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Starts white like a blank sheet, so undrawn areas do not come out transparent.
        page.eraseColor(0xffffffff);
        synchronized (documents) {
            openPages.put(doc, page);
        }
        try {
            // Canvas's private nInitRaster is reached by reflection; given the bitmap's native
            // instance it returns the native canvas handle the page draws through.
            Method initRaster = Canvas.class.getDeclaredMethod("nInitRaster", long.class);
            initRaster.setAccessible(true);
            return (Long) initRaster.invoke(null, page.getNativeInstance());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void nativeFinishPage(long doc) {
        synchronized (documents) {
            // A finish without a started page adds nothing.
            Bitmap page = openPages.remove(doc);
            if (page != null) documents.get(doc).add(page);
        }
    }

    @Implementation
    protected void nativeWriteTo(long doc, OutputStream out, byte[] chunk) {
        List<Bitmap> pages;
        synchronized (documents) {
            // Copies the list so the slow PDF encoding runs outside the lock.
            pages = new ArrayList<>(documents.get(doc));
        }
        try {
            Document pdf = new Document();
            // The Document's close must leave the caller's stream open, since the caller owns it.
            PdfWriter.getInstance(pdf, out).setCloseStream(false);
            for (int i = 0; i < pages.size(); i++) {
                Bitmap page = pages.get(i);
                // Points equal pixels: a 595x842 bitmap becomes a 595 x 842 pt page.
                Rectangle size = new Rectangle(page.getWidth(), page.getHeight());
                pdf.setPageSize(size);
                pdf.setMargins(0, 0, 0, 0);
                // iText uses the page size and margins set before open or newPage for the next
                // page, so they are set first.
                if (i == 0) pdf.open(); else pdf.newPage();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // PNG keeps the pixels lossless.
                page.compress(Bitmap.CompressFormat.PNG, 100, png);
                Image image = Image.getInstance(png.toByteArray());
                image.scaleAbsolute(page.getWidth(), page.getHeight());
                image.setAbsolutePosition(0, 0);
                pdf.add(image);
            }
            // A document with no pages is still opened and given a newPage before close.
            if (pages.isEmpty()) { pdf.open(); pdf.newPage(); }
            pdf.close();
        } catch (Exception e) {
            // Rethrown unchecked, since the method declares no checked exceptions.
            throw new RuntimeException(e);
        }
    }

    @Implementation
    protected void nativeClose(long doc) {
        synchronized (documents) {
            // Drops the document's pages and any open page; the handle is never reused.
            documents.remove(doc);
            openPages.remove(doc);
        }
    }
}
