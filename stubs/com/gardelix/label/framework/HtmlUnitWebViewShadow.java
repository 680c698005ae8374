package com.gardelix.label.framework;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.htmlunit.BrowserVersion;
import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.WebConnection;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.WebWindow;
import org.htmlunit.corejs.javascript.BaseFunction;
import org.htmlunit.corejs.javascript.Context;
import org.htmlunit.corejs.javascript.NativeObject;
import org.htmlunit.corejs.javascript.Scriptable;
import org.htmlunit.corejs.javascript.ScriptableObject;
import org.htmlunit.corejs.javascript.Undefined;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.javascript.JavaScriptEngine;
import org.htmlunit.util.NameValuePair;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for Android's WebView engine under Robolectric, whose own WebView runs no JavaScript:
 * the page runs in HtmlUnit, on one thread of this shadow's own, as a WebView runs its page apart
 * from its caller. Objects given to addJavascriptInterface are there before the page's scripts run,
 * with their @JavascriptInterface methods taking strings. Requests go through java.net, as the
 * Apache HTTP client that HtmlUnit brings clashes with Android's own copy under Robolectric.
 */
@Implements(WebView.class)
public class HtmlUnitWebViewShadow extends ShadowWebView {

    private final ExecutorService thread_ = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "HtmlUnitWebView");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Object> interfaces_ = new LinkedHashMap<>();
    private WebClient client_;
    private HtmlPage page_;

    @Implementation
    @Override
    protected void addJavascriptInterface(Object obj, String name) {
        super.addJavascriptInterface(obj, name);
        interfaces_.put(name, obj);
    }

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        run(() -> {
            client_ = new WebClient(BrowserVersion.BEST_SUPPORTED);
            client_.setJavaScriptEngine(new Engine(client_));
            client_.setWebConnection(new UrlConnection());
            // The encoding becomes the data URL's charset; WebView treats the encoding "base64" as
            // base64-encoded data, which this stub doesn't decode.
            page_ = client_.getPage("data:" + mimeType + ";charset=" + encoding + "," + data);
        });
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // Only javascript: URLs do anything here; any other URL is ignored, whereas WebView would
        // load it.
        if (url.startsWith("javascript:")) {
            run(() -> page_.executeJavaScript(url.substring("javascript:".length())));
        }
    }

    private interface Task {
        void run() throws Exception;
    }

    private void run(Task task) {
        thread_.execute(() -> {
            try {
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private final class Engine extends JavaScriptEngine {
        Engine(WebClient client) {
            super(client);
        }

        @Override
        public void initialize(WebWindow webWindow, Page page) {
            super.initialize(webWindow, page);
            Scriptable window = webWindow.getScriptableObject();
            for (Map.Entry<String, Object> e : interfaces_.entrySet()) {
                NativeObject obj = new NativeObject();
                obj.setParentScope(window);
                obj.setPrototype(ScriptableObject.getObjectPrototype(window));
                for (Method m : e.getValue().getClass().getMethods()) {
                    if (m.isAnnotationPresent(JavascriptInterface.class)) {
                        m.setAccessible(true);
                        BaseFunction f = new BaseFunction() {
                            @Override
                            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                                Object[] javaArgs = new Object[m.getParameterCount()];
                                for (int i = 0; i < javaArgs.length && i < args.length; i++) {
                                    // Every argument reaches Java as a String or null, unlike
                                    // WebView, which converts JavaScript numbers and booleans for
                                    // primitive parameters.
                                    javaArgs[i] = args[i] == null || args[i] instanceof Undefined ? null : Context.toString(args[i]);
                                }
                                try {
                                    Object r = m.invoke(e.getValue(), javaArgs);
                                    return r == null ? Undefined.instance : r;
                                } catch (ReflectiveOperationException ex) {
                                    throw new RuntimeException(ex);
                                }
                            }
                        };
                        f.setParentScope(window);
                        f.setPrototype(ScriptableObject.getFunctionPrototype(window));
                        obj.put(m.getName(), obj, f);
                    }
                }
                ScriptableObject.putProperty(window, e.getKey(), obj);
            }
        }
    }

    private static final class UrlConnection implements WebConnection {
        @Override
        public WebResponse getResponse(WebRequest request) throws IOException {
            long start = System.currentTimeMillis();
            HttpURLConnection c = (HttpURLConnection) request.getUrl().openConnection();
            c.setRequestMethod(request.getHttpMethod().name());
            request.getAdditionalHeaders().forEach(c::setRequestProperty);
            if (request.getRequestBody() != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(request.getRequestBody().getBytes(request.getCharset()));
            }
            List<NameValuePair> headers = new ArrayList<>();
            c.getHeaderFields().forEach((name, values) -> {
                if (name != null) {
                    values.forEach(v -> headers.add(new NameValuePair(name, v)));
                }
            });
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            byte[] body = in == null ? new byte[0] : in.readAllBytes();
            return new WebResponse(new WebResponseData(body, c.getResponseCode(), c.getResponseMessage(), headers),
                    request, System.currentTimeMillis() - start);
        }

        @Override
        public void close() {
        }
    }
}
