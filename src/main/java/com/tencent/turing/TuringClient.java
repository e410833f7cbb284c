/*
 * Runs a client whose requests are queued to one background handler thread. That thread first
 * syncs a session config, makes sure a device identity exists, then sends each request over the
 * transport. A request payload is deflated and encoded, then block-encrypted with the session key
 * for every command except sync, and wrapped with a shared header and a sequence number; the reply
 * is unpacked in reverse using per-item flags. init must run first, because it creates the thread
 * and handler and queues the startup message, and both send methods throw until it has.
 */
package com.tencent.turing;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.DeflaterOutputStream;

public class TuringClient {

    public static final LazyHolder<TuringClient> instanceHolder = new ClientFactory();

    /**
     * Set only by the first init call; both send methods throw while it is false.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);

    public WorkerHandler handler;

    public boolean useTestServer = false;

    public TuringClient() {}

    public TuringClient(ClientFactory factory) {}

    /**
     * handleMessage runs on the single looper thread, so doRequest changes the shared header,
     * sequence and session one message at a time.
     */
    public static class WorkerHandler extends Handler {

        public Transport transport;
        public ClientConfig config;

        public int sequence = 1;
        public DataItem header;

        public SessionManager session;

        public WorkerHandler(Looper looper, Transport transport, ClientConfig config) {
            super(looper);
            this.header = new DataItem();
            this.header.count = 1;
            this.session = new SessionManager();
            this.transport = transport;
            this.config = config;
        }

        public final void dispatch(Message message) {
            switch (message.what) {
                // Message 1 is the startup step queued by init. A failed sync just returns,
                // leaving a later request to retry it, and the identity is fetched only when none
                // is stored.
                case 1: {
                    boolean ready = syncSession();
                    if(!ready ){
                        return;
                    }
                    Context appContext = AppContextHolder.get();
                    String identity = DeviceInfo.getIdentity(appContext);
                    if (TextUtils.isEmpty(identity)) {
                        DeviceInfo.setIdentity(appContext, fetchIdentity(appContext));
                    }
                    return;
                }
                case 2: {

                    Request request = (Request) message.obj;
                    Request.ResultCallback callback = request.getCallback();
                    // A request re-syncs only when the session says it is needed. A failed sync
                    // gives -1, and an identity still empty after fetching gives -2.
                    boolean ready = !session.needsSync();
                    if (!ready) {
                        ready = syncSession();
                    }

                    if (!ready) {
                        callback.onResult(TuringResult.error(-1));
                        return;
                    }

                    Context appContext = AppContextHolder.get();
                    String identity = DeviceInfo.getIdentity(appContext);
                    if(TextUtils.isEmpty(identity)){
                        DeviceInfo.setIdentity(appContext, fetchIdentity(appContext));
                        identity = DeviceInfo.getIdentity(appContext);
                        if (TextUtils.isEmpty(identity)) {
                            callback.onResult(TuringResult.error(-2));
                            return;
                        }
                    }

                    // Only a code-0 result with a response type is parsed into that type; the
                    // callback receives the result whatever its code.
                    TuringResult result = doRequest(appContext, request);
                    if (result.getCode() == 0) {
                        byte[] data = result.getData();
                        ProtoMessage responseType = request.getResponseType();
                        if (responseType != null) {
                            ProtoMessage parsed = CryptoUtil.parse(data, responseType, false);
                            result.setParsed(parsed);
                        }
                    }
                    callback.onResult(result);
                    break;
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                dispatch(msg);
            } catch (Throwable throwable) {
                // An exception from a request message reaches its callback as -7 with the
                // throwable attached; exceptions from other messages, such as startup, are
                // swallowed.
                if (msg != null && msg.obj instanceof Request) {
                    Request request = (Request) msg.obj;
                    Request.ResultCallback callback = request.getCallback();
                    TuringResult result = TuringResult.error(-7);
                    result.setException(throwable);
                    callback.onResult(result);
                    return;
                }
            }
        }

        /**
         * Sends the device info request through doRequest and returns its string answer, or ""
         * when the reply is not a StringMessage.
         */
        public final String fetchIdentity(Context context) {
            Request appRequest = DeviceInfo.buildRequest(context, config);
            ProtoMessage message =  CryptoUtil.parse(
                    doRequest(AppContextHolder.get(), appRequest).getData(),
                    appRequest.getResponseType(), false);
            if(message instanceof StringMessage){
                return ((StringMessage)message).value;
            }
            return "";
        }

        /**
         * Only a ConfigMessage reply is applied to the session and counts as a successful sync.
         */
        public final boolean syncSession() {
            Request syncRequest = session.buildSyncRequest();
            ProtoMessage message =  CryptoUtil.parse(
                    doRequest(AppContextHolder.get(), syncRequest).getData(),
                    syncRequest.getResponseType(), false);
            if(message instanceof ConfigMessage){
                ConfigMessage syncResponse = (ConfigMessage) message;
                session.applyConfig(syncResponse);
                return true;
            }
            return false;
        }

        public final TuringResult doRequest(Context context, Request request) {
            int cmd = request.getCmd();

            byte[] payload = request.getPayloadBytes();
            Packet packet = buildPacket(cmd, payload, session.getKey());
            // The sync command carries an empty session id and the others carry the current one.
            // The header object is reused, so these fields are overwritten on every call.
            String extra = request.getCmd() == SessionManager.CMD_SYNC ? "" : session.getSessionId();
            header.extra = extra;
            header.key = DeviceInfo.getIdentity(context);

            RequestBody requestBody = new RequestBody();
            ArrayList<Packet> packets = new ArrayList<>();
            packets.add(packet);
            requestBody.packets = packets;
            requestBody.sequence = sequence;
            requestBody.header = header;

            int type = request.getType();
            byte[] message = CryptoUtil.serialize(requestBody);

            byte[] resp = new byte[0];
            if(transport != null){
                try{
                    // Transport exceptions are only logged and leave an empty response buffer; if
                    // that does not parse, the result is -3.
                    resp = transport.send(type, message).data;
                }catch(Throwable cause){
                    Log.w("TuringShark", cause);
                }
            }

            ResponseMessage responseBody = (ResponseMessage) CryptoUtil.parse(resp, new ResponseMessage(), false);
            if (responseBody == null) {
                return new TuringResult(new byte[0], -3, null, null);
            }
            // The sequence advances only after a reply parses. Once the value sent is
            // Integer.MAX_VALUE, the increment overflows and the next request uses 1.
            if (sequence++ >= Integer.MAX_VALUE) {
                sequence = 1;
            }

            // The first reply item whose itemId matches the request is used; -4 means none matched
            // or the match has no data.
            int itemId = request.getItemId();
            ResponseItem responseItem = null;
            ArrayList<ResponseItem> items = responseBody.items;
            if( items != null ){
                for(ResponseItem item : items){
                    if(item.itemId == itemId){
                        responseItem = item;
                        break;
                    }
                }
            }
            if (responseItem == null || responseItem.data == null) {
                return new TuringResult(new byte[0], -4, null, responseItem);
            }

            String key = session.getKey();
            byte[] data = new byte[0];
            try {
                byte[] encrypted = responseItem.data;
                // The flags mirror buildPacket: with bit 2 clear the data is decrypted with the
                // session key, and with bit 1 clear it is inflated after decoding. Any failure
                // leaves an empty array, which is reported as -5.
                byte[] compressed = (responseItem.flags & 2) == 0 ? CryptoUtil.decrypt(encrypted, key.getBytes()) : encrypted;
                byte[] decoded = PacketCodec.decode(compressed);
                data = (responseItem.flags & 1) == 0 ? CryptoUtil.inflate(decoded) : decoded;
                if (data == null) {
                    data = new byte[0];
                }
            } catch (Throwable e) {
            }

            int code = data.length <= 0 ? -5 : 0;
            return new TuringResult(data, code, null, responseItem);
        }

    }

    public static TuringClient getInstance() {
        return instanceHolder.get();
    }


    /**
     * 发送消息到服务器，并同步等待返回消息
     * @param cmd 消息类型
     * @param itemId 用户业务id
     * @param body 消息体实例
     * @param responseType 返回类型实例
     * @param timeout 超时服务
     * @return 服务器返回的数据
     */
    public synchronized TuringResult sendAndWait(int cmd, int itemId, ProtoMessage body, ProtoMessage responseType, long timeout) {
        // Being synchronized, concurrent sends on one client are queued one at a time. This caller
        // then blocks while the handler thread runs the request.
        if (!initialized.get()) {
            throw new RuntimeException("Must call after initialized");
        } else {
            Object lock = new Object();
            AtomicReference<TuringResult> out = new AtomicReference<>();
            AtomicBoolean timeoutCheck = new AtomicBoolean(false);

            // The pending -6 result is compared by identity, so the caller gets -6 if out still
            // holds it when the wait ends.
            TuringResult pending = TuringResult.error(-6);
            out.set(pending);

            SyncCallbackAdapter adapter = new SyncCallbackAdapter(this, timeoutCheck, out, lock);

            Request request = new Request.RequestBuilder(cmd, itemId, 1)
                    .setBody(body)
                    .setResponseType(responseType).setCallback(adapter).build();

            Message.obtain(handler, 2, request).sendToTarget();

            // Checking under the lock skips the wait when a result is already stored. A timeout of
            // 0 waits with no time limit, and an interrupt ends the wait with the interrupt flag
            // restored.
            synchronized (lock){
                try {
                    if (out.get() == pending) {
                        lock.wait(timeout);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // timeoutCheck is shared with the adapter and is set once the caller stops waiting, by
            // result, timeout or interrupt.
            timeoutCheck.set(true);
            return out.get();
        }
    }

    /**
     * 发送消息到服务器，并异步等待返回消息
     * @param cmd 消息类型
     * @param itemId 用户业务id
     * @param body 消息体实例
     * @param responseType 返回类型实例
     * @param callback 回调实例
     */
    public synchronized void sendAsync(int cmd, int itemId, ProtoMessage body, ProtoMessage responseType, AsyncCallback callback) {
        if (!initialized.get()) {
            throw new RuntimeException("Must call after initialized");
        } else {
            // Returns right after queuing; the adapter receives the result on the handler thread.
            AsyncCallbackAdapter adapter = new AsyncCallbackAdapter(this, callback);

            Request request = new Request.RequestBuilder(cmd, itemId, 1)
                    .setBody(body)
                    .setResponseType(responseType).setCallback(adapter).build();

            Message.obtain(handler, 2, request).sendToTarget();
        }
    }
    
    /**
     * 异步初始化客户端
     * @param context Android applicationContext
     * @param config 客户端配置
     */
    public synchronized void init(Context context, ClientConfig config, boolean testServer) {
        // The test flag and app context are stored on every call, but the thread, handler and
        // config are set up only on the first call, so later configs are ignored.
        useTestServer = testServer;

        AppContextHolder.setContext(context);

        if (initialized.compareAndSet(false, true)) {
            HandlerThread handlerThread = new HandlerThread("TuringShark");
            handlerThread.start();
            handler = new WorkerHandler(handlerThread.getLooper(), new HttpTransport(this), config);
            
            // The looper handles messages in order, so requests queued after init run after this
            // startup sync.
            Message.obtain(handler, 1).sendToTarget();
        }
    }

    /**
     * Independent of client state. The payload is deflated, then encoded with cmd, then encrypted
     * with the key, except for the sync command, which gets flag bit 2 and is left unencrypted. If
     * deflating fails, compressed stays null and is passed on as it is.
     */
    public static Packet buildPacket(int cmd, byte[] payload, String key) {
        Packet packet = new Packet();
        packet.type = 0;
        packet.cmd = cmd;
        byte[] compressed = null;
        
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        DeflaterOutputStream out = new DeflaterOutputStream(o);
        try {
            out.write(payload);
            out.finish();
            compressed = o.toByteArray();
        } catch (Exception e) {
        } finally {
            try {
                o.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        
        byte[] encoded = PacketCodec.encode(cmd, compressed);
        if (cmd == SessionManager.CMD_SYNC) {
            packet.flags |= 2;
            packet.payload = encoded;
        } else {
            // key must be non-null for non-sync commands. Nothing is encrypted when the encoded
            // data is empty or the key bytes are null.
            byte[] enc = CryptoUtil.toKeyBytes(key.getBytes());
            if (encoded != null && enc != null && encoded.length != 0) {
                // XXTEA-style block encryption keyed with the session key
                int n = encoded.length % 4 == 0 ? (encoded.length >>> 2) + 1 : (encoded.length >>> 2) + 2;
                int[] v = new int[n];
                CryptoUtil.toIntArray(encoded, v);
                v[n - 1] = encoded.length;
                // The key is packed into at least four zeroed words; only w[0] to w[3] are read,
                // since p & 3 ^ z stays in 0 to 3.
                int m = enc.length % 4 == 0 ? enc.length >>> 2 : (enc.length >>> 2) + 1;
                int[] w = new int[m >= 4 ? m : 4];

                for(int i = 0; i < w.length; ++i) {
                    w[i] = 0;
                }

                CryptoUtil.toIntArray(enc, w);
                int delta = 1640531527;
                int y = v[n - 1];
                int x = v[0];
                // Fewer words mean more rounds: n = 3 gives 6 + 17 = 23 rounds and n = 4 gives 19.
                int q = 6 + 52 / n;

                for(int sum = 0; q > 0; --q) {
                    sum -= delta;
                    int z = sum >>> 2 & 3;

                    int p;
                    for(p = 0; p < n - 1; ++p) {
                        x = v[p + 1];
                        v[p] += (y >>> 5 ^ x << 2) + (x >>> 3 ^ y << 4) ^ (sum ^ x) + (w[p & 3 ^ z] ^ y);
                        y = v[p];
                    }

                    x = v[0];
                    y = v[n - 1] += (y >>> 5 ^ x << 2) + (x >>> 3 ^ y << 4) ^ (sum ^ x) + (w[p & 3 ^ z] ^ y);
                }

                // The output is n words long, including the length word and the padding, e.g. 10
                // input bytes become 16.
                encoded = new byte[n << 2];
                CryptoUtil.toByteArray(v, n, encoded);
            }
            packet.payload = encoded;
        }
        return packet;
    }

}
