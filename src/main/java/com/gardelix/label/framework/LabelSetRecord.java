package com.gardelix.label.framework;

import android.graphics.Bitmap;

/**
 LabelSetRecord represents one record in LabelSet.
 Use LabelSet.addRecord to create a LabelSet record.
 */
public interface LabelSetRecord {
	/**
	 Sets the text markup to the specified object.
     @param objectName name of the object
     @param markup new object text markup
	 @return fluent interface
	 */
	LabelSetRecord setTextMarkup(String objectName, String markup);
	
	/**
	 Sets the text to the specified object.
     @param objectName name of the object
     @param text new object text
	 @return fluent interface
	 */
	LabelSetRecord setText(String objectName, String text);
	
	/**
	 Sets the image to the specified object.
     @param objectName name of the object
     @param image new object image
	 @return fluent interface
	 */
	LabelSetRecord setImage(String objectName, Bitmap image);
}
