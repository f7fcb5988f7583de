/*
 * Renders a one-page landscape PDF of an ECG trace. createPdf paints the page white, has
 * createECGPDF draw a light grid and the sample polyline, then places a centred title, a grey
 * disclaimer, the caller's report line and a date string before writing the file. createECGPDF
 * returns the bottom edge of its grid, and createPdf uses that value for the date's baseline, so
 * the grid must be drawn first. Text is centred or right-aligned using glyph bounds measured by
 * getTextWidth.
 */
package com.braveto.w22.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.text.format.DateFormat;

import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class ECGPDFHelper {
    /**
     * Page size in PDF points (1/72 inch), which is A4 landscape. createECGPDF scales its rows
     * from the width.
     */
    public static final int ECG_PDF_WIDTH = 842;
    public static final int ECG_PDF_HEIGHT = 595;

    public static boolean createPdf(long time, String ecg_report, File file, Float[] ecgTag_Data) {

        // create a new document
        PdfDocument document = new PdfDocument();

        // create a page description
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(ECG_PDF_WIDTH, ECG_PDF_HEIGHT, 1).create();

        // start a page
        PdfDocument.Page page = document.startPage(pageInfo);

        // draw something on the page
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawPaint(paint);
        paint.setColor(Color.BLACK);


        // Returns ECG_PDF_HEIGHT - 100 = 495, and the date is drawn 8 points above that.
        float usedY = createECGPDF(ECG_PDF_WIDTH, ECG_PDF_HEIGHT, canvas, ecgTag_Data);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time*1000);
        DateFormat.format("yyyy-MM-dd HH:mm:ss", cal.getTime()).toString();

        // The date text comes from GlobalData.pdfDate, not from the time argument. A null value
        // there throws in getTextWidth.
        String dateInString = GlobalData.pdfDate;
        float emotionFontSize = 17.0f;
        int emotionWidth = getTextWidth("Health Report", emotionFontSize, MyApplication.sBold);
        paint.setTextSize(emotionFontSize);
        paint.setTypeface(MyApplication.sBold);
        // With measured width w the title starts at (842 - w) / 2, so w = 120 gives x = 361.
        float heading = (float) ((ECG_PDF_WIDTH - emotionWidth) / 2.0);
        canvas.drawText("Health Report", (int) heading, 100.0f, paint);

        float bulletFontSize = 13.0f;
        int bulletFontWidth = getTextWidth("The report is for reference only", bulletFontSize, MyApplication.sRegular);
        paint.setTextSize(bulletFontSize);
        paint.setColor(Color.parseColor("#808080"));
        paint.setTypeface(MyApplication.sRegular);
        // Right-aligned so the text ends 30 points from the right edge, at baseline 40 near the
        // top.
        canvas.drawText("The report is for reference only", (int) (ECG_PDF_WIDTH - bulletFontWidth - 30.0f), 40.0f, paint);

        float ecgReportFontSize = 13.0f;
        int ecgReportWidth = getTextWidth(ecg_report, ecgReportFontSize, MyApplication.sRegular);
        paint.setTextSize(ecgReportFontSize);
        paint.setColor(Color.BLACK);
        paint.setTypeface(MyApplication.sRegular);
        int reportx = (int) ((ECG_PDF_WIDTH - ecgReportWidth) / 2.0);
        canvas.drawText(ecg_report, reportx, 135.0f, paint);

        float dateFontSize = 13.0f;
        int dateWidth = getTextWidth(dateInString, dateFontSize, MyApplication.sRegular);
        paint.setTextSize(dateFontSize);
        paint.setTypeface(MyApplication.sRegular);
        canvas.drawText(dateInString, (int) (ECG_PDF_WIDTH - dateWidth - 60.0f), usedY - 8.0f, paint);
        // finish the page
        document.finishPage(page);

        // write the document content
        FileOutputStream out = null;
        // Any failure while opening or writing returns false. The finally block still closes the
        // document and closes the stream again, which has no effect after a successful close.
        try {
            out = new FileOutputStream(file);
            document.writeTo(out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            document.close();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }

        return true;

    }

    /**
     * Measures the ink bounds of the glyphs rather than the advance width, so the result can be
     * slightly narrower than the space the text occupies.
     */
    private static int getTextWidth(String text, float textSize, Typeface typeFace) {
        Paint textPaint = new Paint();
        Rect bounds = new Rect();
        textPaint.setTypeface(typeFace);
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }


    public static float createECGPDF(float ecg_pdf_width, float ecg_pdf_height, Canvas canvas, Float[] ecgTag_Data) {
        float width = 10;
        int loop, xIndex;
        // At width 842 each sample advances about 0.3 points.
        float speed = ecg_pdf_width / (float) 2800;// speed of 1 unit in pixels
        int size = ecgTag_Data.length;
        xIndex = 0;
        // Row count and grid height: 5600 samples give loop = 2 and height = 45*2 + 30*3 = 180.
        loop = (int) Math.ceil((float) size / 2800);
        int bmpheight = 45;
        int space = 30;
        int height = (int) ((bmpheight * loop) + (space * (loop + 1)));
        float tempx;

        String nLineColor = "#d1d2f0";
        Paint gPaint = new Paint();

        float startY = ecg_pdf_height - 100;
        float startX = 10;

        //***************************** Draw Y axis

        gPaint.setStrokeWidth(0.35f);
        gPaint.setStyle(Paint.Style.STROKE);
        gPaint.setColor(Color.parseColor(nLineColor));
        Path pLines = null;
        float fRectYAxis = 15;
        float curYLinePoint = startY;
        float bottomY = 0;
        // Horizontal lines run every 15 points upward from startY. With height 180 the loop draws
        // 13 lines from y 495 to y 315, and bottomY ends one step above the last line.
        for (int i = 0; i <= height / fRectYAxis; i++) {
            pLines = new Path();
            pLines.moveTo(startX, curYLinePoint);
            tempx = ecg_pdf_width - width;
            pLines.lineTo(tempx, curYLinePoint);
            canvas.drawPath(pLines, gPaint);
            curYLinePoint -= fRectYAxis;
            bottomY = curYLinePoint;
        }

        //***************************** Draw X axis

        int nXAxis = (int) fRectYAxis;
        float curXLinePoint = startX;
        // Vertical lines every 15 points from x 10: floor(822 / 15) = 54 gives 55 lines, each
        // running from startY up to the top horizontal line.
        for (int i = 0; i <= Math.floor((ecg_pdf_width - width - startX) / (float) nXAxis); i++) {
            pLines = new Path();
            pLines.moveTo((curXLinePoint), startY);
            pLines.lineTo((curXLinePoint), bottomY + fRectYAxis);
            canvas.drawPath(pLines, gPaint);
            curXLinePoint += nXAxis;
        }

        //// DRAW ANCHOR RECTANGLES

        gPaint = new Paint();
        gPaint.setStrokeWidth(0.5f);
        gPaint.setStyle(Paint.Style.STROKE);
        gPaint.setColor(Color.BLACK);

        //// DRAW ECG
        xIndex = 0;
        int tempLoop = 0;

        int i = 0;
        int ivalue = 0, ivalue1 = 0;
        PointF startPoint = null, endPoint = null;
        int maxY = 1200;
        int minY = 0;
        // top offset of the first ECG row
        float chartTop = 165;
        // Each pass joins sample i to sample i+1 and advances i by one, so n samples give n-1
        // segments and fewer than two samples draw nothing. A null element throws when unboxed.
        for (; i < size - 1; ) {
            ivalue = (int) (float) (ecgTag_Data[i++]);
            ivalue1 = (int) (float) (ecgTag_Data[i]);
            // Values are truncated to int and clamped to 0..1200 before scaling.
            if (ivalue > maxY)
                ivalue = maxY;
            if (ivalue < minY)
                ivalue = minY;
            if (ivalue1 > maxY)
                ivalue1 = maxY;
            if (ivalue1 < minY)
                ivalue1 = minY;
            int resoYVol = 1;
            // higher values are drawn nearer the top of the row
            float yStartPoint = (float) (bmpheight - ivalue / (double) resoYVol / (double) maxY * bmpheight);
            float yEndPoint = (float) (bmpheight - ivalue1 / (double) resoYVol / (double) maxY * bmpheight);
            // Each row is offset by 75 points (45 of trace plus a 30 gap) below a top of 165 + 30.
            // So row 0 spans y 195 to 240, and a value of 600 lands at 195 + 22.5 = 217.5.
            float startPointY = yStartPoint + tempLoop * (bmpheight + space) + chartTop + space;
            float endPointY = yEndPoint + tempLoop * (bmpheight + space) + chartTop + space;
            startPoint = new PointF((xIndex * speed) + startX, startPointY);
            xIndex++;
            endPoint = new PointF((xIndex * speed) + startX, endPointY);
            Path p = new Path();
            p.moveTo(startPoint.x, startPoint.y);
            p.lineTo(endPoint.x, endPoint.y);
            canvas.drawPath(p, gPaint);
            // Wraps to a new row once a segment reaches the right margin. At width 842 that
            // happens when xIndex*0.3007 + 10 >= 832, that is at xIndex 2734.
            if (endPoint.x >= ecg_pdf_width - width) {
                xIndex = 0;
                ++tempLoop;
            }
        }
        // Returns the grid's bottom edge, not any position derived from the trace rows.
        return startY;
    }
}
