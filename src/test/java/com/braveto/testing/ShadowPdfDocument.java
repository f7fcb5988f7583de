// Stand-in for android.graphics.pdf.PdfDocument (the host's native PDF renderer, absent under Robolectric).
package com.braveto.testing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

/** The page's Canvas draws into a Bitmap; writeTo writes a one-page PDF showing that bitmap as an image on white. */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    /**
     * Bitmap of the most recently started page; startPage replaces it, so only one page is kept,
     * and writeTo needs startPage to have run first or page is null.
     */
    private Bitmap page;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        page = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        // Page's constructor is not public, so it is built by reflection around a Canvas that
        // draws into page.
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(page)), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    /**
     * Nothing to do here: the drawn bitmap stays in page for writeTo.
     */
    @Implementation
    protected void finishPage(PdfDocument.Page p) {
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        int w = page.getWidth();
        int h = page.getHeight();
        int[] argb = new int[w * h];
        // A stride of w copies the pixels row by row from the top, one ARGB int each.
        page.getPixels(argb, 0, w, 0, 0, w, h);
        ByteArrayOutputStream rgb = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(rgb);
        for (int c : argb) {
            int a = c >>> 24;
            for (int shift = 16; shift >= 0; shift -= 8) {
                // Shifts 16, 8 and 0 emit red, green and blue in DeviceRGB order, each blended
                // over white by alpha: a=255 keeps the channel, a=0 gives 255, and black at a=128
                // gives 255*127/255 = 127.
                z.write(((c >> shift & 0xFF) * a + 255 * (255 - a)) / 255); // on white paper
            }
        }
        // Closing flushes the deflater's last block; calling toByteArray before this would lose
        // data.
        z.close();
        byte[] image = rgb.toByteArray();
        // cm scales the unit image square to w by h points, Do paints Im0, and q/Q keep that
        // transform local.
        String content = "q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q";
        // Objects are numbered by index plus one, matching references such as 2 0 R and 5 0 R; the
        // image object ends at "stream\n", and its bytes are added in the loop.
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im0 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + image.length + " >>\nstream\n"};
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        pdf.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        // Six xref entries: the free entry for object 0, then one for each object, each 20 bytes
        // wide.
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // The offset is taken before the object is written, so it points at its "n 0 obj"
            // line.
            xref.append(String.format("%010d 00000 n \n", pdf.size()));
            // ISO_8859_1 writes one byte per char, which keeps the offsets and the content's
            // /Length exact in bytes.
            pdf.write(((i + 1) + " 0 obj\n" + objects[i]).getBytes(StandardCharsets.ISO_8859_1));
            if (i == 4) {
                pdf.write(image);
                pdf.write("\nendstream".getBytes(StandardCharsets.ISO_8859_1));
            }
            pdf.write("\nendobj\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        // Byte offset of the xref table, written after startxref so readers can find it.
        int start = pdf.size();
        pdf.write((xref + "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        // The whole file is built in memory, then copied to out, which is left open.
        pdf.writeTo(out);
    }
}
