package com.gardelix.label.framework;

/**
 * Handle to a JS-side object by id. The JS object is deleted when this handle is finalized.
 */
final class JsObj {

	private String objId_;
	private JsBridge bridge_;

	JsObj(JsBridge bridge, String objId) {
		bridge_ = bridge;
		objId_ = objId;
	}

    @Override
    protected void finalize() {
        // Runs on the finalizer thread, so the delete is queued without waiting for the page.
        // The cleared id makes a second run a no-op.
        if (objId_ != null) {
            try {
                bridge_.deleteObj(objId_);
            } catch (FrameworkRuntimeException e) {
            }
            objId_ = null;
        }
    }

	String call(String method, Object ... args) {
		return bridge_.callById(objId_, method, args);
	}

	JsObj callAndWrap(String method, Object ... args) {
		return bridge_.callByIdAndWrap(objId_, method, args);
	}

	String getObjId() {
		return objId_;
	}
}
