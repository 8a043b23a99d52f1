/*
 * Replaces PdfDocument's page and output methods under Robolectric. startPage records each page's
 * size and returns a Page whose canvas turns every drawText(String, float, float, Paint) call into
 * a PDF text operator in that page's buffer; other canvas calls are not recorded. finishPage does
 * nothing. writeTo numbers a catalog, a page tree, one font, and a page plus content stream per
 * recorded page, then writes them with a cross-reference table.
 */
package com.pelneno.mcmlite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Robolectric has no PDF writer (PdfDocument's native calls do nothing under it), so this stands in
 * for the platform's: each page keeps the text drawn on it and writeTo writes a plain PDF of it.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    /**
     * Grows in step with contents: entry i of both lists is page i, and its height also flips y in
     * drawText.
     */
    private final List<PdfDocument.PageInfo> infos = new ArrayList<>();
    private final List<StringBuilder> contents = new ArrayList<>();

    /** A document that is open, so that close() releases it. */
    @Implementation
    protected static long nativeCreateDocument() {
        return 1;
    }

    @Implementation
    protected PdfDocument.Page startPage(final PdfDocument.PageInfo info) {
        final StringBuilder ops = new StringBuilder();
        infos.add(info);
        contents.add(ops);
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Canvas y grows downward but PDF's origin is bottom-left, so y is taken from the
                // page height: text at y 100 on an 842-high page lands at 742.0. Parentheses and
                // backslashes are escaped so the literal string stays closed, and Locale.ROOT
                // keeps the decimal point a period.
                ops.append(String.format(Locale.ROOT, "BT /F1 %.1f Tf %.1f %.1f Td (%s) Tj ET\n", paint.getTextSize(), x,
                        info.getPageHeight() - y, text.replaceAll("[()\\\\]", "\\\\$0")));
            }
        };
        // Page has no public constructor, so it is built by reflection around the recording
        // canvas.
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        // Object numbers are index plus one: 1 catalog, 2 page tree, 3 font. The page tree's slot
        // stays null until the loop has collected the kids.
        objects.add(null);
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < infos.size(); i++) {
            String stream = contents.get(i).toString();
            // Before the two adds, size()+1 is the page's own number and size()+2 its stream's;
            // for the first page size is 3, giving page 4 and stream 5.
            kids.append(objects.size() + 1).append(" 0 R ");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + infos.get(i).getPageWidth() + " " + infos.get(i).getPageHeight()
                    + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (objects.size() + 2) + " 0 R >>");
            // /Length counts chars, which match bytes because write encodes ISO-8859-1 at one byte
            // per char.
            objects.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "endstream");
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + infos.size() + " >>");
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // One entry per object plus free entry 0; each offset is the byte count written just
        // before that object's header, zero-padded to ten digits.
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        write(pdf, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.size()));
            write(pdf, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        // Taken before writing, so startxref points at the first byte of the xref keyword.
        int start = pdf.size();
        write(pdf, xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        pdf.writeTo(out);
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
