package com.gardelix.label.framework;

import android.graphics.Bitmap;

/**
 Defines the interface for the Label.

 Following example shows how to obtain print params and print label:
 <pre>
 {@code
 Iterable<LabelWriterPrinter> pe = framework.getLabelWriterPrinters();
 Iterator<LabelWriterPrinter> iter = pe.iterator();
 if (iter.hasNext())
 	iter.next().print(label, framework.createLabelWriterPrintParams());
 }
 </pre>


 */
public interface Label {

	/** Returns Label XML for current Label instance.

     @return Label XML
     */
	String getLabelXml();

    // object text/image

    /** Returns Label object text
     @param objectName Name of the Label object.
     @return Label object text
     */
	String getObjectText(String objectName);

    /** Sets Label object text
     @param objectName Name of the Label object.
     @param text Value to be set.
     @return This Label instance.
     */
	Label setObjectText(String objectName, String text);

    /** Returns Label object names
     @return Label object names
     */
	String[] getObjectNames();

    // addresses

    /** Returns Address Object count in this Label.

     @return Address object count
     */
	int getAddressObjectCount();
	
	/**
	 * addrObjIdx selects one of the getAddressObjectCount() address objects.
	 */
	AddressBarcodePosition getAddressBarcodePosition(int addrObjIdx);
	
	Label setAddressBarcodePosition(int addrObjIdx, AddressBarcodePosition barcodePosition);
	
	String getAddressText(int addrObjIdx);
	
	Label setAddressText(int addrObjIdx, String text);

	/**
	 * The image is held as Base64 PNG text in the object. Returns null when the object text is
	 * empty.
	 */
	Bitmap getObjectImage(String objectName);

	/**
	 * Stores the image as Base64 PNG in the object's text.
	 */
	Label setObjectImage(String objectName, Bitmap image);

	// printing

	PrintJob print(Printer printer);
	
	/**
	 * In LabelImpl, null params print with default parameters.
	 */
	PrintJob print(Printer printer, PrintParams params);
	
	PrintJob print(Printer printer, LabelSet records);

	/**
	 * In LabelImpl, null records print the label's own content. The printer is identified by name.
	 */
	PrintJob print(Printer printer, PrintParams params, LabelSet records);
}
