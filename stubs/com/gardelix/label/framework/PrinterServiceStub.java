/*
 * Serves one printer on a loopback port chosen by the system, and the constructor then advertises
 * that port over mDNS, so the server has to start before registration. Request handling and
 * getJobs share the instance lock, and getJobs returns a copy. Job ids are the running count
 * starting at 1, and a malformed JSON body gets status 400.
 */
package com.gardelix.label.framework;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a label printer's network service, which drives a real device: an HTTP server on
 * 127.0.0.1 for one printer. GET /printer answers the printer's description; POST /print takes a
 * job ({"labelXml", "printParams", "labelSetXml"}), keeps it, prints one line and answers its
 * {"jobId"}. Any origin may call it. It is advertised over mDNS under Framework's service type and
 * its local name until closed.
 */
public final class PrinterServiceStub implements AutoCloseable {

    private final String localName_;
    private final HttpServer server_;
    private final JmDNS jmdns_;
    private final JSONObject description_;
    private final List<JSONObject> jobs_ = new ArrayList<>();

    /**
     * @param tape a Tape printer whose flag is isAutoCutSupported, else a LabelWriter whose flag is
     *        isTwinTurbo
     */
    public PrinterServiceStub(String localName, String modelName, boolean tape, boolean flag) throws IOException, JSONException {
        localName_ = localName;
        description_ = new JSONObject()
                .put("printerType", tape ? "TapePrinter" : "LabelWriterPrinter")
                .put("modelName", modelName)
                .put(tape ? "isAutoCutSupported" : "isTwinTurbo", flag);
        server_ = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server_.createContext("/", this::handle);
        server_.start();
        jmdns_ = JmDNS.create();
        jmdns_.registerService(ServiceInfo.create(Framework.DYMO_LABEL_PROXY_SERVICE_TYPE, localName, getPort(), ""));
    }

    public int getPort() {
        return server_.getAddress().getPort();
    }

    public String getUri() {
        return "http://127.0.0.1:" + getPort();
    }

    public synchronized List<JSONObject> getJobs() {
        return new ArrayList<>(jobs_);
    }

    private void handle(HttpExchange ex) throws IOException {
        String answer = "";
        int status = 200;
        try {
            String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            if (route.equals("GET /printer")) {
                answer = description_.toString();
            } else if (route.equals("POST /print")) {
                JSONObject job = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                synchronized (this) {
                    jobs_.add(job);
                    answer = new JSONObject().put("jobId", jobs_.size()).toString();
                    System.out.println(localName_ + " printed job " + jobs_.size());
                }
            } else if (!ex.getRequestMethod().equals("OPTIONS")) {
                status = 404;
            }
        } catch (JSONException e) {
            status = 400;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
        ex.getResponseHeaders().add("Access-Control-Allow-Headers", "*");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    @Override
    public void close() throws IOException {
        jmdns_.close();
        server_.stop(0);
    }
}
