package com.dranolin.wifiyemenapp;

import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric has no PDF engine behind PdfDocument (its native document is never created), so
 * this stands in for the device's: it keeps the pages' sizes and writes them as a PDF of blank
 * pages, enough to see that the app made and saved its document.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private static final List<int[]> pages = new ArrayList<>();
    /** Each page's canvas needs its own native handle. */
    private static long canvases;

    @Implementation
    protected long nativeCreateDocument() {
        pages.clear();
        return 1;
    }

    @Implementation
    protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        pages.add(new int[]{width, height});
        return ++canvases;
    }

    @Implementation
    protected void nativeFinishPage(long document) {
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        StringBuilder kids = new StringBuilder();
        StringBuilder objects = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(i + 3).append(" 0 R ");
            objects.append(i + 3).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 ")
                    .append(pages.get(i)[0]).append(' ').append(pages.get(i)[1]).append("] >> endobj\n");
        }
        out.write(("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n2 0 obj << /Type /Pages /Kids ["
                + kids + "] /Count " + pages.size() + " >> endobj\n" + objects + "trailer << /Root 1 0 R >>\n%%EOF\n")
                .getBytes(StandardCharsets.US_ASCII));
    }

    @Implementation
    protected void nativeClose(long document) {
    }
}
