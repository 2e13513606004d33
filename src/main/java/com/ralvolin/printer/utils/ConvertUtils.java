/*
 * Turns HTML, plain text and image files into PDF documents and parses hexadecimal strings into
 * ints. The HTML path is asynchronous: the body is wrapped in a page template, a PDF library
 * writes it under the app folder, and its success callback hands the file to PrinterUtils.doPrint
 * after a delay. The text and image converters run synchronously with iText, write straight to the
 * given output path, and catch their own exceptions instead of throwing them.
 */
package com.ralvolin.printer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.print.PrintAttributes;
import android.provider.MediaStore;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.uttampanchasara.pdfgenerator.CreatePdf;
import com.xuexiang.xutil.tip.ToastUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;

import org.xutils.common.util.LogUtil;

public class ConvertUtils {

    /**
     * Prefixes code with 0x, decodes it as a long and keeps the low 32 bits: "FF0000" gives
     * 16711680, while "FFFFFFFF" gives 4294967295, which intValue turns into -1. Null yields 0.
     * The string must be bare hex digits with no prefix or sign of its own, or Long.decode throws
     * NumberFormatException.
     */
    public static int getCode(String code) {
        if (code != null) {
            return Long.decode("0x" + code).intValue();
        } else {
            return Long.decode("0x000000").intValue();
        }
    }

    /**
     * html 转 pdf
     *
     */
    public static void convertHtmlToPdf(Context context,String html) {
        final String name = "printer_html";
        String currentAppPath = FileUtils.getCurrentAppPath(context);
        // Writes a PDF named printer_html into the app directory on ISO A4 without opening the
        // print dialog; printing happens only from onSuccess below.
        CreatePdf pdf = new CreatePdf(context)
                .setPdfName(name)
                .openPrintDialog(false)
                .setPageSize(PrintAttributes.MediaSize.ISO_A4)
                .setContent(getHtmlData(html))
                .setFilePath(currentAppPath)
                .setCallbackListener(new CreatePdf.PdfCallbackListener() {
                    @Override
                    public void onFailure(String s) {
                        LogUtil.i("onFailure：" + s);

                    }

                    @Override
                    public void onSuccess(final String filePath) {
                        LogUtil.i("onSuccess：" + filePath);

                        // new Handler() binds to the Looper of the thread running onSuccess. After
                        // 2000 ms the generated file goes to PrinterUtils.doPrint, which checks
                        // the PDF before starting a print job.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PrinterUtils.doPrint(context,filePath);

                            }
                        }, 2000);
                    }
                });
        // The outcome of create() is reported only through the listener above; this method returns
        // nothing about it.
        pdf.create();
    }

    /**
     * Wraps the body in a minimal page. The viewport meta and the img rule keep pictures within
     * the page width and keep their aspect ratio through the automatic height.
     */
    private static String getHtmlData(String bodyHTML) {
        String head = "<html>"
                + "<head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
                + " <style>img{max-width: 100%; width:auto; height:auto!important;}</style>" +
                "</head>"
                + "<body>";
        String end = "</body>" + "</html>";
        return head + bodyHTML + end;
    }

    /**
     * Each input line becomes its own justified paragraph, read with the platform default charset.
     * Returns outPath when close() finishes, even if the input was missing and only a toast was
     * shown; any exception shows a toast with its message and returns an empty string.
     */
    public static String convertTextToPdf(String inPath, String outPath) {
// convert a text file to a PDF document
        try {
            Document document = new Document();

// open the writer
            PdfWriter.getInstance(document, new FileOutputStream(outPath));
            document.open();

            File file = new File(inPath);
            if (file.exists()) {
                FileInputStream fIn = new FileInputStream(file);

                // Get the object of DataInputStream
                DataInputStream in = new DataInputStream(fIn);
                InputStreamReader isr = new InputStreamReader(in);
                BufferedReader br = new BufferedReader(isr);
                String strLine = "";
                while ((strLine = br.readLine()) != null) {
                    Paragraph paragraph = new Paragraph(strLine + "\n");
                    paragraph.setAlignment(Paragraph.ALIGN_JUSTIFIED);
                    document.add(paragraph);
                }
                br.close();
            } else {
                ToastUtils.toast("File " + inPath+" does not exist!");
            }
// close the document
            document.close();
            return outPath;

        } catch (Exception e) {
            ToastUtils.toast("An error has occurred: " + e.getMessage());
            return "";
        }
    }


    //图片转为pdf
    @Deprecated
    public static String convertImageToPdf(String inPath, String outPath) {
        // Places the image at its intrinsic size on a default-size page. Returns outPath on
        // success, or an empty string after printing the stack trace.
        try {
// convert an image to a PDF document
            Document document = new Document();

// creation of the writer
            PdfWriter.getInstance(document, new FileOutputStream(outPath));

// we open the document
            document.open();
            Image image1 = Image.getInstance(inPath);
            document.setPageSize(PageSize.A4);
            document.addCreationDate();
            document.add(image1);
// close the document
            document.close();
            return outPath;

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 图片转为pdf
     *
     * @param inPath  图片地址
     * @param outPath PDF地址
     */
    public static void convertImageToPdf(Context context,String inPath, String outPath) {
        //1.创建文档~（A4纸张）
        Document document1 = new Document(PageSize.A4, 38, 38, 50, 38);
        //1.1得到pdf页面
        Rectangle rect = document1.getPageSize();

        //2.创建文本编写器
        try {
            // Every exception below is printed and swallowed, and the document is closed
            // afterwards either way, so the caller gets no signal that anything failed.
            PdfWriter writer = PdfWriter.getInstance(document1, new FileOutputStream(outPath));
            //3.打开文档
            document1.open();
            //3.1将图片转换为丫的流媒体，然后压缩图片~
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(new File(inPath)));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            //压缩图片  PNG无损压缩，所以质量值对PNG无效
            bitmap.compress(Bitmap.CompressFormat.PNG, 40, stream);
            /*3.2将流媒体格式的文件转为一个Image文件*/
            Image image = Image.getInstance(inPath);

            /*---------如果图片大于A4纸的大小，就进行缩放。------*/
            if (bitmap.getWidth() > rect.getWidth() || bitmap.getHeight() > rect.getHeight()) {
                /*-------缩放比例以宽度为标准进行缩放------*/
                double p = new BigDecimal((float) bitmap.getWidth() / bitmap.getHeight())
                        .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                // p is width over height rounded to two decimals. Bitmap pixel counts are compared
                // directly with page units, where A4 is 595 x 842.
                LogUtil.i("图width：" + bitmap.getWidth() + " 图Height：" + bitmap.getHeight()
                        + " 图的比例是 :" + p);

                float imgWidth, imgHeight;

                //按照比例将图片的大小进行修改了~ 就不会出现很大的图片。
                imgWidth = rect.getWidth();
                // The width is fitted to the page first, and the height follows the rounded ratio
                // p. A picture still taller than the page is fitted to the page height instead.
                imgHeight = (float) (imgWidth / p);
                // Example: a 1000 x 3000 picture gives p = 0.33. Width 595 makes the height 595 /
                // 0.33 ≈ 1803, which exceeds 842, so the height becomes 842 and the width 842 ×
                // 0.33 ≈ 278.
                if (imgHeight > rect.getHeight()) {
                    imgHeight = rect.getHeight();
                    imgWidth = (float) (imgHeight * p);
                }

                // For a 1200 x 800 picture p is 1.5, giving 595 x 396.67. Centring then places it
                // at x 0, y ≈ 222.7, measured on the full page, so the margins given to the
                // Document are ignored.
                image.scaleAbsolute(imgWidth, imgHeight);
                LogUtil.i("图很大 imgWidth : " + imgWidth + " imgHeight : " + imgHeight);
            } else {
                //移位...格式保持和原图一样的尺寸
                image.scaleAbsolute(bitmap.getWidth(), bitmap.getHeight());
                LogUtil.i("图比纸小");
            }

            /*-----------------------------*/
            /*-------设置图片居中的问题-----*/
            /*-----------------------------*/
            //1。图片的开始x坐标
            float startWidth = (rect.getWidth() - image.getScaledWidth()) / 2;
            //2.图片的开始y坐标
            float startHeight = (rect.getHeight() - image.getScaledHeight()) / 2;
            //3.使图片居中的移位操作
            image.setAbsolutePosition(startWidth, startHeight);
            //3.2加入image
            document1.add(image);
            //4.换页操作
            document1.newPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after both success and failure, which finishes the file at outPath.
        document1.close();//关闭文档
    }

    /**
     * Lays out each path in urls as a 270 x 175 centred image in the normal document flow, so
     * iText moves to a new page when space runs out. Two line breaks and three newline paragraphs
     * come before every image as vertical spacing, and three more empty paragraphs follow the
     * second image (index 1). An exception at any path stops the loop but keeps the images already
     * added, and the document is still closed. An empty array yields a document with no content.
     */
    public static void convertImageToPdf(Context context, String[] urls, String outPath) {
        //1.创建文档~（A4纸张）
        Document document1 = new Document(PageSize.A4, 38, 38, 50, 38);
        //1.1得到pdf页面
        Rectangle rect = document1.getPageSize();

        // A single content-less centred paragraph that is reused as a spacer after the second
        // image.
        Paragraph emptyParagraph = new Paragraph();
        emptyParagraph.setAlignment(Paragraph.ALIGN_CENTER);

        //2.创建文本编写器
        try {
            PdfWriter writer = PdfWriter.getInstance(document1, new FileOutputStream(outPath));
            //3.打开文档
            document1.open();

            for (int i = 0; i < urls.length; i++) {
                //3.1将图片转换为丫的流媒体，然后压缩图片~
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(new File(urls[i])));
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                //压缩图片  PNG无损压缩，所以质量值对PNG无效
                bitmap.compress(Bitmap.CompressFormat.PNG, 40, stream);
                /*3.2将流媒体格式的文件转为一个Image文件*/
                Image image = Image.getInstance(urls[i]);

                // The size is fixed whatever the source aspect ratio is, so pictures of other
                // shapes are stretched to fit it.
                image.scaleAbsolute(270 , 175);
                image.setAlignment(Chunk.ALIGN_CENTER);

                //3.2加入image
                document1.add(new Chunk(Chunk.NEWLINE));
                document1.add(new Chunk(Chunk.NEWLINE));
                for (int j = 0; j < 3; j++) {
                    Paragraph paragraph = new Paragraph("\n");
                    paragraph.setAlignment(Paragraph.ALIGN_JUSTIFIED);
                    document1.add(paragraph);
                }
                document1.add(image);

                if (i == 1) {
                    for (int j = 0; j < 3; j++) {
                        document1.add(emptyParagraph);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        document1.close();//关闭文档
    }

    public static void convertHtmlToPdf() {
    }

}
