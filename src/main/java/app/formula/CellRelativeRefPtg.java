/*
 * Abstract single-cell reference formula token built on POI's RefPtgBase, with a fixed encoded
 * size of five bytes. Subclasses supply the sid. When the token is written, it emits one type byte
 * followed by the row and column coordinates. Reading and formula text both use the base class's
 * coordinate handling.
 */
package app.formula;

import org.apache.poi.ss.formula.ptg.RefPtgBase;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.util.LittleEndianInput;
import org.apache.poi.util.LittleEndianOutput;

public abstract class CellRelativeRefPtg extends RefPtgBase {
   public abstract byte getSid();

   /**
    * Covers the one type byte plus the coordinate bytes written by writeCoordinates.
    */
   private static final int SIZE = 5;

   public CellRelativeRefPtg(int row, int column, boolean isRowRelative, boolean isColumnRelative) {
      this.setRow(row);
      this.setColumn(column);
      this.setRowRelative(isRowRelative);
      this.setColRelative(isColumnRelative);
   }

   @Override
   public final int getSize() {
      return SIZE;
   }


   @Override
   public final String toFormulaString() {
      return this.formatReferenceAsString();
   }

   @Override
   public final String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append(this.getClass().getName()).append(" [");
      sb.append(this.formatReferenceAsString());
      sb.append("]");
      return sb.toString();
   }

   @Override
   public void write(LittleEndianOutput out) {
      // The operand class returned by getPtgClass is added to the subclass sid, so both fit in the
      // single leading byte.
      out.writeByte(this.getSid() + this.getPtgClass());
      this.writeCoordinates(out);
   }

   public CellRelativeRefPtg(LittleEndianInput in) {
      this.readCoordinates(in);
   }

   public CellRelativeRefPtg(CellReference c) {
      super(c);
   }
}
