/*
 * Runs the label framework's JavaScript inside a hidden WebView and lets Java call into it. The
 * constructor loads the bundled page and blocks until the page calls ready through the jsToNative
 * interface. Calls from Java to the page are sent as javascript: URLs. executeAsync sends one and
 * returns at once. executeSync tags the expression with a call id and waits on jsToNativeLock_
 * until syncCallResult hands back the matching result. The call helpers build the JavaScript text,
 * quoting strings and passing page-side objects by id. Notifications the page posts are parsed and
 * handed to observers on one background thread.
 */
package com.gardelix.label.framework;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class JsBridge {
    /**
     * One lock guards both handshakes with the page; each await releases it while waiting, so the
     * page's callbacks can take it and signal.
     */
    ReentrantLock jsToNativeLock_ = new ReentrantLock();
    /**
     * Signalled by syncCallResult when the result carrying the current call id arrives.
     */
    Condition jsExecuteSyncResultAvailable_ = jsToNativeLock_.newCondition();
    /**
     * Signalled by ready() once the page has loaded, ending the constructor's wait.
     */
    Condition jsReadyCondition_ = jsToNativeLock_.newCondition();
    private WebView webView_;
    private String html_;
    /**
     * Id of the latest synchronous call. The page hands it back with the result, so a result that
     * comes after its call timed out is not taken for the next call's.
     */
    private int syncCallId_ = 0;
    JavaScriptToNativeInterface jsToNativeInterface_ = null;

    private NotificationCenter notificationCenter_ = new NotificationCenter();
    /**
     * Notifications run on one worker thread, so observers are called one at a time in posting
     * order and never on the thread the page called in on.
     */
    private ExecutorService notificationCenterThreadPool_ = Executors.newSingleThreadExecutor();

    /**
     * The path has no leading slash, so it resolves next to this class's package. read returns -1
     * at end of stream, which ends the loop. Closing the reader also closes the underlying stream.
     */
    private static String readResourceAsString(String path, Charset encoding) throws IOException {
        InputStreamReader isReader = new InputStreamReader(JsBridge.class.getResourceAsStream(path), encoding);

        try {
            BufferedReader br = new BufferedReader(isReader, 8192);
            StringBuilder html = new StringBuilder();
            char[] buf = new char[8192];

            int r;
            while ((r = br.read(buf, 0, buf.length)) > 0) {
                html.append(buf, 0, r);
            }

            return html.toString();
        } finally {
            isReader.close();
        }
    }

    // escapes the characters that loadData would otherwise treat as URL syntax
    private static final void webViewLoadData(WebView webView, String html) {
        // Example: "a#1" becomes "a%231" and "50%" becomes "50%25"; escaping % as well keeps a
        // literal percent sign from being read as the start of an escape.
        StringBuilder encodedHtml = new StringBuilder(html.length());
        for (char c : html.toCharArray()) {
            switch (c) {
                case '#':
                    encodedHtml.append("%23");
                    break;

                case '?':
                    encodedHtml.append("%3f");
                    break;

                case '\'':
                    encodedHtml.append("%27");
                    break;

                case '%':
                    encodedHtml.append("%25");
                    break;

                default:
                    encodedHtml.append(c);
                    break;
            }
        }
        webView.loadData(encodedHtml.toString(), "text/html", "utf-8");
    }

    void sendNotification(final Notification notification) {
        notificationCenterThreadPool_.execute(new Runnable() {

            @Override
            public void run() {
                notificationCenter_.sendNotification(notification);
            }
        });
    }

    void addObserver(IObserver observer, String notificationName) {
        notificationCenter_.addObserver(observer, notificationName);
    }

    void removeObserver(IObserver observer) {
        notificationCenter_.removeObserver(observer);
    }

    /**
     * Waits up to 25 seconds for the page's ready call; on timeout it only logs an error and
     * returns normally. Any failure during setup is rethrown as FrameworkRuntimeException.
     */
    public JsBridge(Context context) {
        try {
            webView_ = new WebView(context);
            WebSettings settings = webView_.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(false);
            settings.setAppCacheEnabled(false);
            settings.setDatabaseEnabled(false);
            settings.setGeolocationEnabled(false);
            settings.setSaveFormData(false);
            settings.setSavePassword(false);
            settings.setSupportMultipleWindows(false);

            webView_.setWebChromeClient(new JsBridgeWebChromeClient());
            jsToNativeInterface_ = new JavaScriptToNativeInterface(this);
            // The page reaches the public methods of JavaScriptToNativeInterface through the
            // global name jsToNative.
            webView_.addJavascriptInterface(jsToNativeInterface_, "jsToNative");

            html_ = readResourceAsString("dymo.label.framework.html", Charset.forName("utf-8"));

            webViewLoadData(webView_, html_);

            jsToNativeLock_.lock();
            try {
                if (!jsReadyCondition_.await(25, TimeUnit.SECONDS)) {
                    Log.e("JsBridge", "unable to initialize html");
                }
            } finally {
                jsToNativeLock_.unlock();
            }
            // Queued after the ready wait, and no result is awaited.
            executeAsync("dymo.jsbridge.android.Log.install()");
        } catch (Exception e) {
            e.printStackTrace();
            throw new FrameworkRuntimeException(e.toString());
        }
    }

    public synchronized String executeSync(String jsExpr) {
        // The monitor is held for the whole round trip, so only one synchronous call is in flight and
        // syncCallResult_ belongs to it.
        jsToNativeLock_.lock();
        try {
            // The id is raised before the URL is built, so the page returns it with the result and
            // syncCallResult ignores any reply with an older id. Example: the third call sends
            // postResultToNative(3, expr). jsExpr is inserted verbatim, so it must be a complete
            // JavaScript expression.
            final String postCode = String.format("javascript:dymo.jsbridge.android.postResultToNative(%d, %s)", ++syncCallId_, jsExpr);
            webView_.loadUrl(postCode);
            boolean gotResult = false;
            try {
                // After 10 seconds, or on an interrupt, gotResult stays false and the call returns
                // null.
                gotResult = jsExecuteSyncResultAvailable_.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!gotResult) {
                Log.e("JsBridge,executeSync:", "Unable to get the result from: " + jsExpr);
                return null;
            }

            return jsToNativeInterface_.getSyncCallResult();
        } finally {
            jsToNativeLock_.unlock();
        }
    }

    /**
     * The expression is queued as a javascript: URL, and any value it yields is dropped.
     */
    public void executeAsync(String jsExpr) {
        String url = String.format("javascript:%s", jsExpr);
        webView_.loadUrl(url);
    }

    /**
     * The Async variants send the same call text as callById and callByName but do not wait. The
     * other variants wait through executeAndCheckSync and return the page's reply as a string.
     */
    void callByIdAsync(String objId, String method, Object ... args) {
        String argsStr = constructArgs(true, args);
        executeAsync(String.format("dymo.jsbridge.callMethod(new dymo.jsbridge.ObjId('%s'), '%s'  %s)", objId, method, argsStr));
    }

    String callById(String objId, String method, Object ... args) {
        String argsStr = constructArgs(true, args);
        return executeAndCheckSync(String.format("dymo.jsbridge.callMethod(new dymo.jsbridge.ObjId('%s'), '%s'  %s)", objId, method, argsStr));
    }

    /**
     * The reply is taken as the id of a page-side object, and that object is reached through the
     * returned JsObj.
     */
    JsObj callByIdAndWrap(String objId, String method, Object ... args) {
        return new JsObj(this, callById(objId, method, args));
    }

    void callByNameAsync(String className, String method, Object ... args) {
        String argsStr = constructArgs(true, args);
        executeAsync(String.format("dymo.jsbridge.callMethod('%s', '%s' %s)", className, method, argsStr));
    }

    String callByName(String className, String method, Object ... args) {
        String argsStr = constructArgs(true, args);
        return executeAndCheckSync(String.format("dymo.jsbridge.callMethod('%s', '%s' %s)", className, method, argsStr));
    }

    JsObj callByNameAndWrap(String className, String method, Object ... args) {
        return new JsObj(this, callByName(className, method, args));
    }

    /**
     * A reply beginning with "ERROR:" becomes a FrameworkRuntimeException. The null returned by a
     * timed-out call passes through unchanged.
     */
    private String checkError(String ret) {
        if (ret != null && ret.startsWith("ERROR:")) {
            throw new FrameworkRuntimeException(ret);
        }
        return ret;
    }

    /**
     * Produces a single-quoted JavaScript string literal. Line endings are folded to \n first.
     * Backslashes are doubled before any other escape is added, so the backslashes added later are
     * not doubled again. Example: it's\ followed by CRLF becomes 'it\'s\\\n'.
     */
    private String encodeJsString(String jsStr) {
        jsStr = jsStr.replace("\r\n", "\n")
                .replace("\n\r", "\n")
                .replace("\r", "\n");
        jsStr = jsStr.replace("\\", "\\\\")
                .replace("\n", "\\n")
                .replace("'", "\\'");

        return String.format("'%s'", jsStr);
    }

    /**
     * When firstArgComma is true, every argument is prefixed with ", ", so the result can follow
     * the method name inside the call. Example: ("a", 3) gives ", 'a', 3". JsObj arguments go by
     * object id and strings are quoted. Anything else is written with toString, so a JSONObject
     * arrives as an object literal. A null argument throws NullPointerException.
     */
    private String constructArgs(boolean firstArgComma, Object ... args) {
        StringBuilder sb = new StringBuilder();

        boolean firstArg = true;
        for (Object a : args) {
            if (!firstArg || firstArgComma) {
                sb.append(", ");
            }
            if (a instanceof JsObj) {
                sb.append(String.format("new dymo.jsbridge.ObjId('%s')", ((JsObj) a).getObjId()));
            } else if (a instanceof String) {
                sb.append(encodeJsString((String) a));
            } else {
                sb.append(a.toString());
            }

            firstArg = false;
        }

        return sb.toString();
    }

    /**
     * The page returns the new object's id, which is wrapped in a JsObj for later calls.
     */
    JsObj createObj(String typeName, Object ... args) {
        String argsStr = constructArgs(true, args);
        String objId = executeAndCheckSync(String.format("dymo.jsbridge.createObject('%s' %s)", typeName, argsStr));

        return new JsObj(this, objId);
    }

    /**
     * Queued without waiting for the page, and no reply from the page comes back.
     */
    void deleteObj(String objId) throws FrameworkRuntimeException {
        executeAsync(String.format("dymo.jsbridge.deleteObject('%s')", objId));
    }

    String executeAndCheckSync(String jsCode) {
        return checkError(executeSync(jsCode));
    }

    final class JavaScriptToNativeInterface {

        /**
         * Written under jsToNativeLock_ by syncCallResult and read by executeSync while it still
         * holds that lock.
         */
        private String syncCallResult_;
        private JsBridge jsBridge_;

        JavaScriptToNativeInterface(JsBridge jsBridge) {
            jsBridge_ = jsBridge;
        }

        /**
         * Called from JS. It wakes the executeSync waiting on the condition if the result is for
         * that call.
         */
        @JavascriptInterface
        public void syncCallResult(String callId, String result) {
            jsBridge_.jsToNativeLock_.lock();
            try {
                if (String.valueOf(jsBridge_.syncCallId_).equals(callId)) {
                    syncCallResult_ = result;
                    jsBridge_.jsExecuteSyncResultAvailable_.signal();
                }
            } finally {
                jsBridge_.jsToNativeLock_.unlock();
            }
        }

        String getSyncCallResult() {
            return syncCallResult_;
        }

        @JavascriptInterface
        public void postNotification(String notificationJson) {

            Notification n = null;
            try {
                n = new Notification((JSONObject)new JSONTokener(notificationJson).nextValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsBridge_.sendNotification(n);


        }

        @JavascriptInterface
        public void log(String s) {
            Log.d("javascript", s);
        }

        @JavascriptInterface
        public void ready() {
            jsBridge_.jsToNativeLock_.lock();
            try {
                // Wakes the constructor, which is waiting on jsReadyCondition_.
                jsBridge_.jsReadyCondition_.signal();
            } finally {
                jsBridge_.jsToNativeLock_.unlock();
            }
        }
    }

    /**
     * Page alerts are logged and confirmed at once, so alert never waits on a dialog.
     */
    final class JsBridgeWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d("JsBridge.Alert", message);
            result.confirm();
            return true;
        }
    }
}
