/*
 * Turns an .xls or .xlsx file into an HTML fragment: each sheet becomes one bordered table, each
 * existing row a tr, and each cell up to the row's last one a td holding the cell's display text,
 * escaped for HTML. Formula cells show values computed by one evaluator shared across the
 * workbook, and fall back to the unevaluated formatting when evaluation throws.
 */
package com.ralvolin.printer.utils.convert_html;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.xutils.common.util.LogUtil;

import java.io.File;

/**
 * Excel（.xls / .xlsx）转 HTML：每个工作表一个表格，单元格里是显示的文字。
 */
public class ExcelToHtml {

    /**
     * 读 Excel 文件，返回 HTML 片段（每个工作表一个 &lt;table&gt;）；出错时返回 ""。
     */
    public static String readExcelToHtml(String path) {
        // Opened read-only with no password; try-with-resources closes the workbook on both the
        // return and the error path.
        try (Workbook workbook = WorkbookFactory.create(new File(path), null, true)) {
            DataFormatter formatter = new DataFormatter();
            FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
            StringBuilder html = new StringBuilder();
            for (int s = 0; s < workbook.getNumberOfSheets(); s++) {
                Sheet sheet = workbook.getSheetAt(s);
                html.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\">");
                // Iterating a sheet visits only rows that exist, so blank rows leave no tr and the
                // rows after them move up.
                for (Row row : sheet) {
                    html.append("<tr>");
                    // One past the last cell index, or -1 for a row with no cells, in which case
                    // an empty tr is written.
                    int lastCell = row.getLastCellNum();
                    for (int c = 0; c < lastCell; c++) {
                        // Missing cells in the middle of a row become empty td elements, which
                        // keeps the columns of that row aligned.
                        html.append("<td>").append(escapeHtml(cellText(row.getCell(c), formatter, evaluator))).append("</td>");
                    }
                    html.append("</tr>");
                }
                html.append("</table>");
            }
            return html.toString();
        } catch (Exception e) {
            // Any failure yields "", the same result as a workbook with no sheets, so callers
            // cannot tell the two apart.
            LogUtil.e("Excel 转 HTML 失败: " + path, e);
            return "";
        }
    }

    private static String cellText(Cell cell, DataFormatter formatter, FormulaEvaluator evaluator) {
        if (cell == null) {
            return "";
        }
        try {
            return formatter.formatCellValue(cell, evaluator);
        } catch (RuntimeException e) {
            // 算不出的公式就显示公式本身
            return formatter.formatCellValue(cell);
        }
    }

    /**
     * Replaces the five HTML-special characters with entities and passes every other character
     * through, so "a<b & c" becomes "a&lt;b &amp; c".
     */
    private static String escapeHtml(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
