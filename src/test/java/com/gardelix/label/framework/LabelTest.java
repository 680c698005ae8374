/*
 * Robolectric tests of label editing through Framework. openSample opens the sample.label asset
 * afresh before every test. The tests then cover opening paths, object text, address objects,
 * images, label-set XML and errors on bad input. A last test checks that a JS call which outlives
 * its wait doesn't leak into later calls.
 */
package com.gardelix.label.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 to 4 and the building of label sets, through Framework on the README's sample label. */
@RunWith(RobolectricTestRunner.class)
public class LabelTest {

    private Context context;
    private Framework framework;
    private Label label;

    @Before
    public void openSample() throws Exception {
        // Robolectric's application context, through which openLabel reads sample.label.
        context = RuntimeEnvironment.getApplication();
        framework = new Framework(context);
        label = framework.openLabel(context, "sample.label");
    }

    @Test
    public void opensFromStringStreamAndAsset() throws Exception {
        // Reads the same file straight from disk, giving XML that doesn't depend on the framework.
        String xml = new String(Files.readAllBytes(Paths.get("src/test/assets/sample.label")), StandardCharsets.UTF_8);
        String fromString = framework.openLabel(xml).getLabelXml();
        String fromStream = framework.openLabel(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getLabelXml();

        // The XML is the failure message, so a failing run shows what the label holds.
        assertTrue(fromString, fromString.contains("<TextObject><Name>Title</Name><Text>Hello</Text></TextObject>"));
        // All three ways of opening must yield identical XML.
        assertEquals(fromString, fromStream);
        assertEquals(fromString, label.getLabelXml());
    }

    @Test
    public void readsAndEditsObjectText() {
        assertArrayEquals(new String[] { "Title", "Address", "Logo" }, label.getObjectNames());
        assertEquals("Hello", label.getObjectText("Title"));

        // Holds an apostrophe, a percent sign, a newline and a backslash, which must all survive
        // the round trip unchanged.
        String text = "It's 50% off\n\\now";
        label.setObjectText("Title", text);
        assertEquals(text, label.getObjectText("Title"));
        // The characters must appear literally in the label XML.
        assertTrue(label.getLabelXml().contains("<Text>It's 50% off\n\\now</Text>"));
    }

    @Test
    public void readsAndEditsAddressObjects() {
        // The sample has one address object, so 0 is the only valid index.
        assertEquals(1, label.getAddressObjectCount());
        assertEquals("1 Main St\nSpringfield", label.getAddressText(0));
        assertEquals(AddressBarcodePosition.BELOW_ADDRESS, label.getAddressBarcodePosition(0));

        // Setters return the label, which allows the chained call.
        label.setAddressText(0, "2 High St").setAddressBarcodePosition(0, AddressBarcodePosition.SUPPRESS);
        assertEquals("2 High St", label.getAddressText(0));
        assertEquals(AddressBarcodePosition.SUPPRESS, label.getAddressBarcodePosition(0));
    }

    @Test
    public void putsAnImageIntoAnObject() {
        // Logo starts with no image, so null comes back.
        assertNull(label.getObjectImage("Logo"));

        // A 3 by 2 bitmap must come back with the same size.
        label.setObjectImage("Logo", Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888));
        Bitmap image = label.getObjectImage("Logo");
        assertEquals(3, image.getWidth());
        assertEquals(2, image.getHeight());
    }

    @Test
    public void buildsALabelSet() {
        LabelSet set = framework.createLabelSet();
        // The markup is stored as text, so its tags and ampersand turn into entities in the XML
        // below.
        set.addRecord().setText("Title", "first").setTextMarkup("Address", "<b>A & B</b>");
        set.addRecord().setText("Title", "second");

        // Records appear in the order added, and objects in the order set; toString gives the
        // set's XML.
        assertEquals("<LabelSet><LabelRecord>"
                + "<ObjectData Name=\"Title\" Type=\"Text\">first</ObjectData>"
                + "<ObjectData Name=\"Address\" Type=\"TextMarkup\">&lt;b&gt;A &amp; B&lt;/b&gt;</ObjectData>"
                + "</LabelRecord><LabelRecord>"
                + "<ObjectData Name=\"Title\" Type=\"Text\">second</ObjectData>"
                + "</LabelRecord></LabelSet>", set.toString());
    }

    @Test
    public void reportsBadNamesIndexesAndXml() {
        // An unknown name, index 1 past the only address, index -1 and unclosed XML must each
        // throw.
        assertThrows(FrameworkRuntimeException.class, () -> label.getObjectText("Nope"));
        assertThrows(FrameworkRuntimeException.class, () -> label.getAddressText(1));
        assertThrows(FrameworkRuntimeException.class, () -> label.setAddressBarcodePosition(-1, AddressBarcodePosition.SUPPRESS));
        assertThrows(FrameworkRuntimeException.class, () -> framework.openLabel("<Label><Text>"));
    }

    @Test
    public void aLateResultNeitherAnswersTheNextCallNorHoldsUpAFinalizer() {
        JsBridge bridge = framework.getJsBridge();
        // The script busy-waits 12 seconds on the page; executeSync is expected to give up first
        // and return null.
        assertNull(bridge.executeSync("(function () { var end = Date.now() + 12000; while (Date.now() < end) {} return 'late'; })()"));

        long start = System.currentTimeMillis();
        // Calling the finalizer directly must return in under a second, though the page may still
        // be running the loop.
        new JsObj(bridge, "unused").finalize();
        assertTrue(System.currentTimeMillis() - start < 1000);
        // The next call must get its own answer, not the late 'late' result.
        assertEquals("Hello", label.getObjectText("Title"));
    }
}
