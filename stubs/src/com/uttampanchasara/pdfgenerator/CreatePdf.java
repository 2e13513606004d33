// Stand-in for the pdfgenerator library's CreatePdf: writes HTML as a PDF with iText's XMLWorker
// (the HTML is made well-formed with jsoup first) on a background thread.
package com.uttampanchasara.pdfgenerator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintAttributes;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerFontProvider;
import com.itextpdf.tool.xml.XMLWorkerHelper;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Entities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class CreatePdf {

    /**
     * Fonts with Chinese glyphs, tried in this order (Android's, then Debian's); the first one
     * found is used for text whose font is not known, since iText's default has no such glyphs.
     */
    private static final String[] CJK_FONTS = {
            "/system/fonts/NotoSansCJK-Regular.ttc",
            "/system/fonts/DroidSansFallback.ttf",
            "/usr/share/fonts/opentype/noto/NotoSansCJK-Regular.ttc",
    };

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mPdfName = "document";
    private PrintAttributes.MediaSize mPageSize = PrintAttributes.MediaSize.ISO_A4;
    private String mContent = "";
    private String mFilePath;
    private PdfCallbackListener mCallbackListener;

    public interface PdfCallbackListener {
        void onFailure(String errorMsg);

        void onSuccess(String filePath);
    }

    public CreatePdf(Context context) {
        // Nothing is drawn through Android here, so the context is not needed.
    }

    public CreatePdf setPdfName(String pdfName) {
        mPdfName = pdfName;
        return this;
    }

    /**
     * The stand-in only writes the file and never opens a print dialog; the app prints it itself.
     */
    public CreatePdf openPrintDialog(boolean open) {
        return this;
    }

    public CreatePdf setPageSize(PrintAttributes.MediaSize pageSize) {
        mPageSize = pageSize;
        return this;
    }

    public CreatePdf setContent(String content) {
        mContent = content == null ? "" : content;
        return this;
    }

    /**
     * The folder the PDF is written to (created when missing).
     */
    public CreatePdf setFilePath(String filePath) {
        mFilePath = filePath;
        return this;
    }

    public CreatePdf setCallbackListener(PdfCallbackListener listener) {
        mCallbackListener = listener;
        return this;
    }

    /**
     * Writes <filePath>/<pdfName>.pdf on a new thread, then calls onSuccess(path) or
     * onFailure(message) on the main looper.
     */
    public void create() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String path = writePdf();
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallbackListener != null) {
                                mCallbackListener.onSuccess(path);
                            }
                        }
                    });
                } catch (final Exception e) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallbackListener != null) {
                                mCallbackListener.onFailure(String.valueOf(e.getMessage()));
                            }
                        }
                    });
                }
            }
        }, "CreatePdf").start();
    }

    private String writePdf() throws Exception {
        if (mFilePath == null || mFilePath.isEmpty()) {
            throw new IOException("no folder set for the PDF");
        }
        File folder = new File(mFilePath);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        File file = new File(folder, mPdfName + ".pdf");

        // Page size in points: mils * 72 / 1000.
        Rectangle pageSize = new Rectangle(mPageSize.getWidthMils() * 72f / 1000f,
                mPageSize.getHeightMils() * 72f / 1000f);

        // XMLWorker reads XML only, so the HTML is first rewritten as well-formed XHTML.
        org.jsoup.nodes.Document html = Jsoup.parse(mContent);
        html.outputSettings()
                .syntax(org.jsoup.nodes.Document.OutputSettings.Syntax.xml)
                .escapeMode(Entities.EscapeMode.xhtml)
                .charset(StandardCharsets.UTF_8)
                .prettyPrint(false);
        byte[] xhtml = html.html().getBytes(StandardCharsets.UTF_8);

        Document document = new Document(pageSize);
        try (OutputStream out = new FileOutputStream(file)) {
            PdfWriter writer = PdfWriter.getInstance(document, out);
            document.open();
            XMLWorkerHelper.getInstance().parseXHtml(writer, document,
                    new ByteArrayInputStream(xhtml), StandardCharsets.UTF_8, new FallbackFontProvider(findCjkFont()));
            // An empty page still gives a one-page PDF rather than an error.
            writer.setPageEmpty(false);
            document.close();
        }
        return file.getAbsolutePath();
    }

    private static String findCjkFont() {
        for (String path : CJK_FONTS) {
            if (new File(path).isFile()) {
                // A font collection names its first font with ",0".
                return path.endsWith(".ttc") ? path + ",0" : path;
            }
        }
        return null;
    }

    /**
     * Fonts XMLWorker asks for by a name it does not know come from the CJK font, when there is one.
     */
    private static class FallbackFontProvider extends XMLWorkerFontProvider {

        private final String mFallbackFont;

        FallbackFontProvider(String fallbackFont) {
            super(XMLWorkerFontProvider.DONTLOOKFORFONTS);
            mFallbackFont = fallbackFont;
        }

        @Override
        public Font getFont(String fontname, String encoding, boolean embedded, float size, int style, BaseColor color) {
            if (mFallbackFont == null || (fontname != null && isRegistered(fontname))) {
                return super.getFont(fontname, encoding, embedded, size, style, color);
            }
            try {
                BaseFont baseFont = BaseFont.createFont(mFallbackFont, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
                return new Font(baseFont, size, style, color);
            } catch (Exception e) {
                return super.getFont(fontname, encoding, embedded, size, style, color);
            }
        }
    }
}
