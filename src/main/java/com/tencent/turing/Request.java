/*
 * Holds one outgoing command: the builder collects a command, item id and type, plus an optional
 * body, response type and result callback, and build() copies them into a Request with final
 * fields. The payload bytes come from a raw byte array if one is set, or else from serializing the
 * body on demand.
 */
package com.tencent.turing;

public class Request {

    public interface ResultCallback {
        void onResult(TuringResult result);
    }

    public final int cmd;
    public final int itemId;
    public final int type;
    public final ResultCallback callback;
    public final ProtoMessage body;
    public final byte[] payload;
    public final ProtoMessage responseType;

    /**
     * Copies each builder field by reference, so reassigning builder fields after build() does not
     * change this request.
     */
    public Request(RequestBuilder raw, RequestOptions options) {
        this.cmd = raw.cmd;
        this.itemId = raw.itemId;
        this.type = raw.type;
        this.callback = raw.callback;
        this.body = raw.body;
        this.payload = raw.payload;
        this.responseType = raw.responseType;
    }

    public final int getCmd() {
        return this.cmd;
    }
    
    /**
     * A non-null raw payload takes precedence over the body; otherwise the body is serialized
     * again on every call, so callers needing the bytes repeatedly can keep the result.
     */
    public final byte[] getPayloadBytes(){
        if(this.payload == null){
            return CryptoUtil.serialize(this.body);
        }
        return this.payload;
    }

    public final int getType() {
        return this.type;
    }

    public final ProtoMessage getResponseType() {
        return this.responseType;
    }

    public final int getItemId() {
        return this.itemId;
    }
    
    public ResultCallback getCallback() {
        return this.callback;
    }

    /**
     * Only cmd, itemId and type are fixed at construction; the setters return the builder for
     * chaining and may be called in any order before build().
     */
    public static final class RequestBuilder {

        public final int cmd;
        public final int itemId;
        public final int type;
        public ProtoMessage body = null;
        /**
         * No setter exists for this field; while it stays null, getPayloadBytes falls back to
         * serializing body.
         */
        public byte[] payload = null;
        public ResultCallback callback;
        public ProtoMessage responseType = null;

        public RequestBuilder(int cmd, int itemId, int type) {
            this.cmd = cmd;
            this.itemId = itemId;
            this.type = type;
        }

        public final RequestBuilder setBody(ProtoMessage body) {
            this.body = body;
            return this;
        }

        public final RequestBuilder setCallback(ResultCallback callback) {
            this.callback = callback;
            return this;
        }

        public final RequestBuilder setResponseType(ProtoMessage responseType) {
            this.responseType = responseType;
            return this;
        }

        /**
         * Passes null options, which the Request constructor never reads.
         */
        public final Request build() {
            return new Request(this, null);
        }
    }
}
