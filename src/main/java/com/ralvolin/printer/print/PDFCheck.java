/*
 * Reports whether the file at a path parses with iText as a PDF that has at least one page. The
 * path is parsed by two separate readers, one for the first page's size and one for the page
 * count. Any exception is logged and leads to false.
 */
package com.ralvolin.printer.print;

import android.util.Log;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfReader;

public class PDFCheck {
    public static boolean check(String pathDoc) {
        boolean status = false;
        try {
            PdfReader pdfReader = new PdfReader(pathDoc);

            // getPageSize(1) needs a first page, so a file that cannot supply one ends up in the
            // catch block with status still false.
            Document document = new Document(pdfReader.getPageSize(1));
            document.open();
            PdfReader reader = new PdfReader(pathDoc);
            int numberPages = reader.getNumberOfPages();

            // The status is true only for a non-zero page count. For example, 3 pages gives true
            // and 0 gives false.
            if (numberPages == 0) {
                status = false;
            } else {
                status = true;
            }


            document.close();
            reader.close();
            pdfReader.close();
        } catch (Exception e) {
            Log.d("PDFCheck", String.valueOf(e.getMessage()));
        }
        return status;
    }

}
