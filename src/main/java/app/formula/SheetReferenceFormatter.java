/*
 * Builds the sheet-qualified text of a formula reference: a sheet prefix, then '!', then the given
 * coordinate string. It first asks the workbook for an external sheet at the index. If one exists,
 * the prefix is the workbook and sheet name, or the sheet name alone when there is no workbook
 * name. A ':' and the last sheet is added for a range over different sheets. Otherwise the
 * workbook's first and last sheet names for that index are used.
 */
package app.formula;

import org.apache.poi.ss.formula.EvaluationWorkbook;
import org.apache.poi.ss.formula.FormulaRenderingWorkbook;
import org.apache.poi.ss.formula.SheetNameFormatter;

public abstract class SheetReferenceFormatter {

   public static String formatReference(FormulaRenderingWorkbook book, int externSheetIndex, String coordStr) {
       StringBuffer sb;
       EvaluationWorkbook.ExternalSheet externalSheet = book.getExternalSheet(externSheetIndex);
       if (externalSheet != null) {
           String name = externalSheet.getWorkbookName();
           String sheetName = externalSheet.getSheetName();
           if (name != null) {
               // The capacity is only an initial size hint; the buffer grows if the formatted
               // names need more room.
               StringBuffer sb2 = new StringBuffer(name.length() + sheetName.length() + coordStr.length() + 4);
               SheetNameFormatter.appendFormat(sb2, name, sheetName);
               sb = sb2;
           } else {
               StringBuffer sb3 = new StringBuffer(sheetName.length() + coordStr.length() + 4);
               SheetNameFormatter.appendFormat(sb3, sheetName);
               sb = sb3;
           }
           if (externalSheet instanceof EvaluationWorkbook.ExternalSheetRange) {
               EvaluationWorkbook.ExternalSheetRange esr = (EvaluationWorkbook.ExternalSheetRange) externalSheet;
               // A range whose first and last sheet names match is shown as that single sheet,
               // with no ':' suffix.
               if (!esr.getFirstSheetName().equals(esr.getLastSheetName())) {
                   sb.append(':');
                   SheetNameFormatter.appendFormat(sb, esr.getLastSheetName());
               }
           }
       } else {
           String firstSheetName = book.getSheetFirstNameByExternSheet(externSheetIndex);
           String lastSheetName = book.getSheetLastNameByExternSheet(externSheetIndex);
           StringBuffer sb4 = new StringBuffer(firstSheetName.length() + coordStr.length() + 4);
           // An empty first sheet name gives a #REF prefix, so coordinate A1 renders as #REF!A1.
           if (firstSheetName.length() < 1) {
               sb4.append("#REF");
           } else {
               SheetNameFormatter.appendFormat(sb4, firstSheetName);
               if (!firstSheetName.equals(lastSheetName)) {
                   sb4.append(':');
                   // Here the last name is appended as-is and is not passed through
                   // SheetNameFormatter.
                   sb4.append(lastSheetName);
               }
           }
           sb = sb4;
       }
       sb.append('!');
       sb.append(coordStr);
       return sb.toString();
   }
}
