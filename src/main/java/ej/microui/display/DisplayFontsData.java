/*
 * Holds a font's descriptor, identifiers and flags, with height and baseline queried natively from
 * the font attributes.
 */
package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

class DisplayFontsData
{
   public final String descriptor;
   public final int[] identifiers;
   public final int height;
   public final int baseline;
   public final int flags;
   
   public DisplayFontsData(int fontAttributes, int flags, int[] identifiers, byte[] descriptor) {
	   // Decodes the bytes with the platform default charset.
	   this.descriptor = new String(descriptor);
	   this.identifiers = identifiers;
	   this.flags = flags;
	   this.height = NSystemDisplay.getFontHeight(fontAttributes);
	   this.baseline = NSystemDisplay.getFontBaseline(fontAttributes);
   }
}
