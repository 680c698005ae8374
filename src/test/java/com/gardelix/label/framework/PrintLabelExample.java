/*
 * Runs the README flow once against a local printer service. It registers the service URI and
 * waits for the printer to be found. It then prints the sample label with given params, and again
 * with a two-record label set. Finally it prints out what the service received.
 */
package com.gardelix.label.framework;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's example: prints the sample label on the printer service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrintLabelExample {

    @Test
    public void printLabel() throws Exception {
        // try-with-resources closes the service when the example ends, even on failure.
        try (PrinterServiceStub service = new PrinterServiceStub("Desk", "LabelWriter 450", false, false)) {
            Context context = RuntimeEnvironment.getApplication();
            Framework framework = new Framework(context);
            CountDownLatch found = new CountDownLatch(1);
            framework.setPrintersListener(new PrintersListener() {
                @Override
                public void newPrintersFound(NewPrintersFoundEvent e) {
                    found.countDown();
                }

                @Override
                public void printerLookupFailure(PrinterLookupFailureEvent e) {
                    System.out.println("no printer at " + e.getPrinterUri());
                }
            });
            framework.registerPrinterUri(service.getUri(), "Desk");
            // await gives up after 30 seconds and its result is ignored; if no LabelWriter was
            // found, next() below throws NoSuchElementException.
            found.await(30, TimeUnit.SECONDS);

            for (Printer p : framework.getPrinters()) {
                System.out.println("printer: " + p.getName() + ", " + p.getModelName() + " at " + p.getPrinterUri());
            }
            LabelWriterPrinter printer = framework.getLabelWriterPrinters().iterator().next();

            Label label = framework.openLabel(context, "sample.label");
            label.setObjectText("Title", "Hello from the example");
            // Two copies titled Example, text quality, roll chosen automatically.
            label.print(printer, framework.createLabelWriterPrintParams(2, "Example", FlowDirection.LEFT_TO_RIGHT,
                    LabelWriterPrintQuality.TEXT, TwinTurboRoll.AUTO));

            LabelSet records = framework.createLabelSet();
            records.addRecord().setText("Title", "First record");
            records.addRecord().setTextMarkup("Title", "<b>Second</b> record");
            // One label per record of the set.
            label.print(printer, records);

            for (JSONObject job : service.getJobs()) {
                System.out.println("received: " + job.toString(2));
            }
        }
    }
}
