/*
 * Checks how formula references render as text. A small cell-reference subclass shows the relative
 * and absolute forms. A fixed workbook maps extern sheet indices so SheetReferenceFormatter can be
 * tried on a single sheet, a sheet range and an index that resolves to nothing.
 */
package app.formula;

import static org.junit.Assert.assertEquals;

import org.apache.poi.ss.formula.EvaluationWorkbook.ExternalName;
import org.apache.poi.ss.formula.EvaluationWorkbook.ExternalSheet;
import org.apache.poi.ss.formula.EvaluationWorkbook.ExternalSheetRange;
import org.apache.poi.ss.formula.FormulaRenderingWorkbook;
import org.apache.poi.ss.formula.ptg.NamePtg;
import org.apache.poi.ss.formula.ptg.NameXPtg;
import org.junit.Test;

public class FormulaTest {

    /**
     * A concrete reference for these tests. The one flag sets both row and column relativity, so
     * each instance is either fully relative or fully absolute.
     */
    private static class Ref extends CellRelativeRefPtg {
        Ref(int row, int column, boolean relative) {
            super(row, column, relative, relative);
        }

        public byte getSid() {
            return 0x24;
        }

        public Ref copy() {
            return this;
        }
    }

    /** Extern sheet 0 is "Jan", 1 is the range Jan:Mar, 2 no longer resolves. */
    private static final FormulaRenderingWorkbook BOOK = new FormulaRenderingWorkbook() {
        public ExternalSheet getExternalSheet(int index) {
            return index == 0 ? new ExternalSheet(null, "Jan") : index == 1 ? new ExternalSheetRange(null, "Jan", "Mar") : null;
        }

        public String getSheetFirstNameByExternSheet(int index) {
            return "";
        }

        public String getSheetLastNameByExternSheet(int index) {
            return "";
        }

        public String resolveNameXText(NameXPtg ptg) {
            return null;
        }

        public String getNameText(NamePtg ptg) {
            return null;
        }
    };

    @Test
    public void cellReferenceRelativeAndAbsolute() {
        // Row and column are zero-based: row 4, column 1 renders as B5. The absolute form puts a
        // dollar sign before both the column and the row.
        assertEquals("B5", new Ref(4, 1, true).toFormulaString());
        assertEquals("$B$5", new Ref(4, 1, false).toFormulaString());
    }

    @Test
    public void sheetReferenceSingleRangeAndLost() {
        assertEquals("Jan!B2", SheetReferenceFormatter.formatReference(BOOK, 0, "B2"));
        assertEquals("Jan:Mar!B2", SheetReferenceFormatter.formatReference(BOOK, 1, "B2"));
        // Index 2 makes getExternalSheet return null, and the formatter renders that sheet as
        // #REF! ahead of the cell text.
        assertEquals("#REF!B2", SheetReferenceFormatter.formatReference(BOOK, 2, "B2"));
    }
}
