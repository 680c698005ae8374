/*
 * Robolectric tests of printer handling. Each test starts two local printer services, a
 * LabelWriter and a Tape, plus a Framework whose listener queues every event. Tests wait on that
 * queue to register, look up, discover, list by kind and print, then check the jobs each service
 * received. Teardown stops discovery and closes both services.
 */
package com.gardelix.label.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 5 to 9, through Framework against printer services on this machine. */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    /**
     * A blocking queue, since the listener adds to it while the test thread waits on it.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private PrinterServiceStub labelWriter;
    private PrinterServiceStub tape;
    private Framework framework;

    @Before
    public void start() throws Exception {
        labelWriter = new PrinterServiceStub("Desk", "LabelWriter 450 Twin Turbo", false, true);
        tape = new PrinterServiceStub("Shelf", "Tape 160", true, true);
        framework = new Framework(RuntimeEnvironment.getApplication());
        framework.setPrintersListener(new PrintersListener() {
            @Override
            public void newPrintersFound(NewPrintersFoundEvent e) {
                events.add(e);
            }

            @Override
            public void printerLookupFailure(PrinterLookupFailureEvent e) {
                events.add(e);
            }
        });
    }

    @After
    public void stop() throws Exception {
        // Stops discovery before closing the services; this runs even in tests that never started
        // discovery.
        framework.stopRefreshPrinters();
        labelWriter.close();
        tape.close();
    }

    private <T> T nextEvent(Class<T> type) throws InterruptedException {
        // poll returns null after 30 quiet seconds, which fails the check below with "heard null".
        Object e = events.poll(30, TimeUnit.SECONDS);
        assertTrue("heard " + e, type.isInstance(e));
        return type.cast(e);
    }

    /**
     * Reduces printers to their local names, so lists compare by name in order.
     */
    private static List<String> names(Iterable<? extends Printer> printers) {
        List<String> names = new ArrayList<>();
        printers.forEach(p -> names.add(p.getName()));
        return names;
    }

    private void registerBoth() throws InterruptedException {
        framework.registerPrinterUri(labelWriter.getUri(), "Desk");
        // Waiting for the first event before registering the second means the second event holds
        // both printers, Desk then Shelf, since each event carries the whole list.
        nextEvent(NewPrintersFoundEvent.class);
        framework.registerPrinterUri(tape.getUri(), "Shelf");
        assertEquals(List.of("Desk", "Shelf"), names(nextEvent(NewPrintersFoundEvent.class).getPrinters()));
    }

    @Test
    public void registersAndUnregistersPrinterUris() throws Exception {
        registerBoth();

        // Unregistering one URI drops only its printer; unregistering all leaves an empty list.
        framework.unregisterPrinterUri(labelWriter.getUri());
        assertEquals(List.of("Shelf"), names(framework.getPrinters()));
        framework.unregisterAllPrinterUris();
        assertEquals(List.of(), names(framework.getPrinters()));
    }

    @Test
    public void reportsAUriWhereNothingListens() throws Exception {
        int port;
        // Port 0 lets the system pick a free port; closing the socket leaves nothing listening
        // there, so the lookup must fail.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String uri = "http://127.0.0.1:" + port;
        framework.registerPrinterUri(uri, "Gone");

        PrinterLookupFailureEvent e = nextEvent(PrinterLookupFailureEvent.class);
        assertEquals(uri, e.getPrinterUri());
        // The location is the URI's host, not the name "Gone" given at registration.
        assertEquals("127.0.0.1", e.getPrinterLocation());
        // A failed lookup adds no printer.
        assertEquals(List.of(), names(framework.getPrinters()));
    }

    @Test
    public void discoversPrintersOverMdns() throws Exception {
        // Two rounds check that discovery can start again after being stopped.
        for (int run = 0; run < 2; run++) {
            framework.startRefreshPrinters();
            // Waits for one event after another until both services are listed; each wait fails
            // the test after 30 quiet seconds.
            while (!names(framework.getPrinters()).containsAll(List.of("Desk", "Shelf"))) {
                nextEvent(NewPrintersFoundEvent.class);
            }
            framework.stopRefreshPrinters();
            // Otherwise leftover events from the first round would be taken by the second.
            events.clear();
        }
    }

    @Test
    public void listsPrintersByKind() throws Exception {
        registerBoth();

        // Each list holds only printers of its kind; the URI is the one the printer was registered
        // under.
        LabelWriterPrinter lw = framework.getLabelWriterPrinters().iterator().next();
        assertEquals(List.of("Desk"), names(framework.getLabelWriterPrinters()));
        assertEquals(labelWriter.getUri(), lw.getPrinterUri());
        assertEquals("127.0.0.1", lw.getLocation());
        assertEquals("LabelWriter 450 Twin Turbo", lw.getModelName());
        assertTrue(lw.isTwinTurbo());

        TapePrinter t = framework.getTapePrinters().iterator().next();
        assertEquals(List.of("Shelf"), names(framework.getTapePrinters()));
        assertEquals("Tape 160", t.getModelName());
        assertTrue(t.isAutoCutSupported());
    }

    @Test
    public void printsWithDefaultAndGivenParams() throws Exception {
        registerBoth();
        // setObjectText returns the label, so opening and editing fit in one statement.
        Label label = framework.openLabel(RuntimeEnvironment.getApplication(), "sample.label").setObjectText("Title", "Printed");
        Printer desk = framework.getLabelWriterPrinters().iterator().next();
        Printer shelf = framework.getTapePrinters().iterator().next();

        // No params given, which the next check expects to reach the service as an empty object.
        label.print(desk);
        label.print(desk, framework.createLabelWriterPrintParams(2, "Job", FlowDirection.RIGHT_TO_LEFT,
                LabelWriterPrintQuality.BARCODE_AND_GRAPHICS, TwinTurboRoll.LEFT));
        label.print(shelf, framework.createTapePrintParams(3, "Tape", FlowDirection.LEFT_TO_RIGHT,
                TapeAlignment.RIGHT, TapeCutMode.CHAIN_MARKS));

        List<JSONObject> jobs = labelWriter.getJobs();
        assertEquals(2, jobs.size());
        assertTrue(jobs.get(0).getString("labelXml").contains("<Text>Printed</Text>"));
        // A print without params sends an empty printParams object, not the defaults.
        assertEquals(0, jobs.get(0).getJSONObject("printParams").length());
        // Compared as a string, so member order counts: shared members first, then the LabelWriter
        // ones, as PrintParamsImpl.toJsonObj adds them.
        assertEquals("{\"copies\":2,\"jobTitle\":\"Job\",\"flowDirection\":\"RIGHT_TO_LEFT\","
                + "\"printQuality\":\"BARCODE_AND_GRAPHICS\",\"twinTurboRoll\":\"LEFT\"}",
                jobs.get(1).getJSONObject("printParams").toString());
        // The Tape params reach only the Tape service's first job.
        assertEquals("{\"copies\":3,\"jobTitle\":\"Tape\",\"flowDirection\":\"LEFT_TO_RIGHT\","
                + "\"alignment\":\"RIGHT\",\"cutMode\":\"CHAIN_MARKS\"}",
                tape.getJobs().get(0).getJSONObject("printParams").toString());
    }

    @Test
    public void printsWithALabelSet() throws Exception {
        registerBoth();
        Label label = framework.openLabel(RuntimeEnvironment.getApplication(), "sample.label");
        LabelSet set = framework.createLabelSet();
        set.addRecord().setText("Title", "One").setTextMarkup("Address", "<b>Two</b>");
        set.addRecord().setImage("Logo", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

        // Explicit default params together with a two-record label set.
        label.print(framework.getLabelWriterPrinters().iterator().next(), framework.createLabelWriterPrintParams(), set);

        JSONObject job = labelWriter.getJobs().get(0);
        String records = job.getString("labelSetXml");
        // The service must receive exactly the set's own XML.
        assertEquals(set.toString(), records);
        assertTrue(records, records.contains("<ObjectData Name=\"Title\" Type=\"Text\">One</ObjectData>"));
        assertTrue(records, records.contains("<ObjectData Name=\"Address\" Type=\"TextMarkup\">&lt;b&gt;Two&lt;/b&gt;</ObjectData>"));
        // The image record is sent with Type Image; only the start of its encoded data is checked.
        assertTrue(records, records.contains("<ObjectData Name=\"Logo\" Type=\"Image\">iVBORw0KGgo"));
        // Params from createLabelWriterPrintParams() are expected to carry roll AUTO, the value
        // LabelWriterPrintParamsImpl() sets.
        assertEquals("AUTO", job.getJSONObject("printParams").getString("twinTurboRoll"));
    }

    @Test
    public void failsOnAnUnknownOrStoppedPrinter() throws Exception {
        registerBoth();
        Label label = framework.openLabel(RuntimeEnvironment.getApplication(), "sample.label");
        // Built by hand with a local name no registered printer has; printing goes by that name,
        // so it must throw.
        Printer unknown = new LabelWriterPrinterImpl(labelWriter.getUri(), "127.0.0.1", "LabelWriter", "Nobody", false);
        assertThrows(FrameworkRuntimeException.class, () -> label.print(unknown));

        // With its service closed, printing to a printer that is still listed must throw as well.
        labelWriter.close();
        assertThrows(FrameworkRuntimeException.class, () -> label.print(framework.getLabelWriterPrinters().iterator().next()));
    }
}
