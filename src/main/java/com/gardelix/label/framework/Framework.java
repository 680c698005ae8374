package com.gardelix.label.framework;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 Represents a Framework object. The Framework object is main entry point
 for getting access to Label and Printer objects.
 The Framework automates creating and initializing of all the required
 objects.
 */
public class Framework {
    /**
     * Tag for the printer-discovery debug logs written by the Bonjour listener.
     */
    private static final String LOG_TAG = "dymo.label.framework";

    private JsBridge jsBridge_;
    private Context context_;
    private HashMap<String, String> manualPrinters_;

    /**
     * Forwards every JsBridge notification to Framework.notify, which picks out the names it
     * handles. It is registered with a null name in the constructor.
     */
    IObserver observer_ = new IObserver() {

        @Override
        public void notify(Notification n) {
            Framework.this.notify(n);
        }
    };

    private JmDNS bonjour_;
    private ServiceListener bonjourServiceListener_;
    /**
     * DNS-SD service type in the fully qualified form JmDNS expects, ending in ".local.".
     */
    static final String DYMO_LABEL_PROXY_SERVICE_TYPE = "_dymolabelproxy._tcp.local.";
    private WifiManager.MulticastLock wifiMulticastLock_;
    private PrintersListener printerListener_;

    JsBridge getJsBridge() {
        return jsBridge_;
    }

    /**
     Creates an new Framework object
     @param context The current execution Context
     */
    public Framework(Context context) {
        jsBridge_ = new JsBridge(context);
        context_ = context;
        manualPrinters_ = new HashMap<String, String>();

        jsBridge_.addObserver(observer_, null);
    }

    /**
     Creates new LabelWriterPrintParams instance with specified parameters.

     @param copies The number of copies to print.
     @param jobTitle The print job title.
     @param flowDir The print job flow direction
     @param printQuality The LabelWriter print quality
     @param twinTurboRoll The TwinTurbo roll to be used for printing.
     @return The new print parameters.
     */
    public LabelWriterPrintParams createLabelWriterPrintParams(int copies, String jobTitle, FlowDirection flowDir, LabelWriterPrintQuality printQuality, TwinTurboRoll twinTurboRoll) {
        return new LabelWriterPrintParamsImpl(copies, jobTitle, flowDir, printQuality, twinTurboRoll);
    }

    /**
     Creates new LabelWriterPrintParams instance with default parameters.
     @return The new print parameters.
     */
    public LabelWriterPrintParams createLabelWriterPrintParams() {
        return new LabelWriterPrintParamsImpl();
    }

    /**
     Creates new TapePrintParams instance with specified parameters.
     @param copies The number of copies to print.
     @param jobTitle The print job title.
     @param flowDir The print job flow direction
     @param alignment The tape text alignment.
     @param cutMode The tape cut mode.
     @return The new print parameters.
     */
    public TapePrintParams createTapePrintParams(int copies, String jobTitle, FlowDirection flowDir, TapeAlignment alignment, TapeCutMode cutMode) {
        return new TapePrintParamsImpl(copies, jobTitle, flowDir, alignment, cutMode);
    }

    /**
     Creates new TapePrintParams instance with default parameters.
     @return The new print parameters.
     */
    public TapePrintParams createTapePrintParams() {
        return new TapePrintParamsImpl();
    }

    /**
     Reads the label xml into new Label object instance.

     @param labelXml A String variable with Label Xml.
     @return The new Label object.
     */
    public Label openLabel(String labelXml) {
        return new LabelImpl(this, labelXml);
    }

    /**
     Reads the label xml from the InputStream into new Label object instance.

     @param is A InputStream with Label Xml.
     @return The new Label object.
     */
    public Label openLabel(InputStream is) throws IOException {
        String labelXml = Utils.loadString(is);
        return new LabelImpl(this, labelXml);
    }

    /**
     Loads the label xml from asset into new Label object instance.

     @param context The current execution Context.
     @param assetName The name of the asset.
     @return The new Label object.
     */
    public Label openLabel(Context context, String assetName) throws IOException {
        String labelXml = Utils.loadStringFromAsset(context, assetName);
        return new LabelImpl(this, labelXml);
    }

    /**
     * Fire-and-forget. The outcome comes back later as an addPrinterUriSuccess or
     * addPrinterUriFailure notification, handled in notify.
     */
    private void addPrinterUri(String printerUri, String localName) {
        jsBridge_.callByNameAsync("dymo.jsbridge.android", "addPrinterUri", printerUri, localName);
    }

    private void removeAllPrinterUris() {
        // Synchronous. A JS result starting with "ERROR:" is thrown as FrameworkRuntimeException.
        jsBridge_.executeAndCheckSync("dymo.label.framework.removeAllPrinterUri()");
    }

    /**
     Registers the printer URI. Registered printers are added again whenever searching for printers is started.
     To clear registered printers use {@link #unregisterPrinterUri(String) unregisterPrinterUri} or {@link #unregisterAllPrinterUris() unregisterAllPrinterUris} methods.
     @param printerUri The printer URI.
     @param localName The name of the printer.
     */
    public void registerPrinterUri(String printerUri, String localName) {
        // Keyed by URI, so registering the same URI again replaces its name. The map is replayed
        // by every startRefreshPrinters.
        manualPrinters_.put(printerUri, localName);
        addPrinterUri(printerUri, localName);
    }

    /**
     Removes the printer URI from list of registered printers.
     @param printerUri The printer URI.
     @see #unregisterAllPrinterUris() unregisterAllPrinterUris
     */
    public void unregisterPrinterUri(String printerUri) {
        manualPrinters_.remove(printerUri);

        // Sent to the JS side even if the URI was never registered here.
        jsBridge_.callByNameAsync("dymo.label.framework", "removePrinterUri", printerUri);
    }

    /**
     Removes all printer URIs from list of registered printers.
     @see #unregisterPrinterUri(String) unregisterPrinterUri
     */
    public void unregisterAllPrinterUris() {
        manualPrinters_.clear();

        removeAllPrinterUris();
    }

    /**
     Stops searching for printers
     @see #startRefreshPrinters() startRefreshPrinters
     */
    public synchronized void stopRefreshPrinters() {
        // Every field is null-checked and reset, so this can run when discovery was never started
        // and can run repeatedly.
        if (bonjour_ != null) {
            if (bonjourServiceListener_ != null) {
                bonjour_.removeServiceListener(DYMO_LABEL_PROXY_SERVICE_TYPE, bonjourServiceListener_);
            }

            try {
                // A close failure is only printed. bonjour_ is cleared either way.
                bonjour_.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        bonjour_ = null;

        if (wifiMulticastLock_ != null) {
            // Matches the single acquire in startRefreshPrinters. With reference counting on, one
            // release too many throws, so the field is cleared right after.
            wifiMulticastLock_.release();
        }
        wifiMulticastLock_ = null;
    }

    /**
     Enables searching for printers.
     Registered printers are added again and DYMO Label proxy services are discovered over Bonjour.
     To disable searching for printers use {@link #stopRefreshPrinters() stopRefreshPrinters} method.
     */
    public synchronized void startRefreshPrinters() {
        // Tears down any previous JmDNS instance and multicast lock first, so a restart never
        // leaves two of them running.
        stopRefreshPrinters();

        // The JS printer list is emptied and refilled with registered printers only. Bonjour
        // results are added on top as they resolve.
        removeAllPrinterUris();
        for (Map.Entry<String, String> e : manualPrinters_.entrySet()) {
            addPrinterUri(e.getKey(), e.getValue());
        }

        // Android's Wi-Fi drops incoming multicast unless a multicast lock is held, and mDNS
        // discovery depends on multicast.
        WifiManager manager =  (WifiManager) context_.getSystemService(Context.WIFI_SERVICE);
        wifiMulticastLock_ = manager
                .createMulticastLock("dymolabelframework");

        wifiMulticastLock_.setReferenceCounted(true);
        wifiMulticastLock_.acquire();

        try {
            // If creation fails, the multicast lock stays acquired until the next
            // stopRefreshPrinters.
            bonjour_ = JmDNS.create();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        bonjour_.addServiceListener(DYMO_LABEL_PROXY_SERVICE_TYPE, bonjourServiceListener_ = new ServiceListener() {

            @Override
            public void serviceResolved(ServiceEvent event) {
                ServiceInfo info = event.getInfo();
                Log.d(LOG_TAG, "Service resolved: " + event.getInfo());
                // The first advertised http URL becomes the printer URI. It is added
                // asynchronously, so listeners hear about it through notifications.
                String printerUri = info.getURLs("http")[0];
                String localName = info.getName();
                addPrinterUri(printerUri, localName);
            }

            @Override
            public void serviceRemoved(ServiceEvent event) {
                Log.d(LOG_TAG, "Service removed : " + event.getName() + "." + event.getType());
            }

            @Override
            public void serviceAdded(ServiceEvent event) {
                Log.d(LOG_TAG, "Service added   : " + event.getName() + "." + event.getType());
                // serviceAdded carries only the name and type. Requesting info makes JmDNS resolve
                // the address and then call serviceResolved.
                event.getDNS().requestServiceInfo(event.getType(), event.getName());
            }
        });
    }

    /**
     Returns array with available printers.

     @return The array of printers.
     */
    public Iterable<Printer> getPrinters() {
        // Fresh snapshot from the JS side. Each call builds new Printer objects.
        JSONArray printers = JsonUtils.parseJsonArray(jsBridge_.executeAndCheckSync("dymo.label.framework.getPrintersJson()"));

        return getPrinters(printers);
    }

    /**
     * Unknown printerType entries are skipped. location is optional and defaults to "". Any other
     * missing field fails the whole list with FrameworkRuntimeException.
     */
    private static Iterable<Printer> getPrinters(JSONArray printers)  {
        ArrayList<Printer> res = new ArrayList<Printer>();
        try {
            for (int i = 0; i < printers.length(); i++) {
                JSONObject printerJsonObj = printers.getJSONObject(i);
                String printerType = printerJsonObj.getString("printerType");
                String printerUri = printerJsonObj.getString("printerUri");
                String location = printerJsonObj.optString("location", "");
                String localName = printerJsonObj.getString("localName");
                String modelName = printerJsonObj.getString("modelName");

                if (printerType.equals("LabelWriterPrinter")) {
                    final boolean isTwinTurbo = printerJsonObj.getBoolean("isTwinTurbo");

                    res.add(new LabelWriterPrinterImpl(printerUri, location, modelName, localName, isTwinTurbo));
                } else if (printerType.equals("TapePrinter")) {
                    final boolean isAutoCutSupported = printerJsonObj.getBoolean("isAutoCutSupported");

                    res.add(new TapePrinterImpl(printerUri, location, modelName, localName, isAutoCutSupported));
                }
            }
        } catch (JSONException e) {
            throw new FrameworkRuntimeException(String.format("Invalid printers JSON: %s", printers.toString()));
        }

        return res;
    }

    /**
     Returns array with available TapePrinter printers.

     @return The array of TapePrinter printers.
     */
    public Iterable<TapePrinter> getTapePrinters() {
        return getPrinters(TapePrinter.class);
    }

    /**
     Returns array with available LabelWriterPrinter printers.

     @return The array of LabelWriterPrinter printers.
     */
    public Iterable<LabelWriterPrinter> getLabelWriterPrinters() {
        return getPrinters(LabelWriterPrinter.class);
    }


    /**
     * Does a full getPrinters round trip through the bridge on every call.
     */
    private <T> ArrayList<T> getPrinters(Class<T> cls) {
        ArrayList<T> res = new ArrayList<T>();
        for (Printer p : getPrinters()) {
            if (cls.isInstance(p)) {
                // Unchecked cast, guarded by the isInstance test above.
                res.add((T) p);
            }
        }

        return res;
    }

    private void notify(Notification n) {
        String name = n.getName();
        // Other notification names are ignored.
        if (name.equals("addPrinterUriSuccess")) {
            onAddPrinterUriSuccess(n);
        } else if (name.equals("addPrinterUriFailure")) {
            onAddPrinterUriFailure(n);
        }
    }

    @SuppressWarnings("unchecked")
    private void onAddPrinterUriFailure(Notification n) {
        // Expects the user data to be a Dictionary holding "printerUri" and "printerLocation"
        // strings.
        Dictionary<String, Object> d = (Dictionary<String, Object>)n.getUserData();
        PrinterLookupFailureEvent args = new PrinterLookupFailureEvent(this,
                (String)d.get("printerUri"),
                (String)d.get("printerLocation"));
        // With no listener set, the event is dropped.
        if (printerListener_ != null) {
            printerListener_.printerLookupFailure(args);
        }
    }

    private void onAddPrinterUriSuccess(Notification n) {
        // Reports the full current printer list, not just the printer that was added.
        Iterable<Printer> printers = getPrinters();
        NewPrintersFoundEvent args = new NewPrintersFoundEvent(this, printers);
        if (printerListener_ != null) {
            printerListener_.newPrintersFound(args);
        }
    }

    /**
     Sets listener to be notified about printer related events.
     @param listener The listener to be notified.
     */
    public void setPrintersListener(PrintersListener listener) {
        // Holds a single listener. A new one replaces the old, and null stops events.
        printerListener_ = listener;
    }

    /**
     Creates a new LabelSet instance
     @return The new LabelSet instance.
     */
    public LabelSet createLabelSet() {
        return new LabelSetImpl(this);
    }
}
