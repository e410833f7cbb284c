package com.tencent.turing;

/**
 * Carries a serialised request to the risk server and brings back its reply.
 */
public interface Transport {

    Response send(int type, byte[] body) throws Throwable;

    class Response {
        /** 0, or the transport's error code. */
        public int code;
        public byte[] data;

        public static Response create(int code, byte[] data) {
            Response response = new Response();
            response.code = code;
            response.data = data;
            return response;
        }
    }
}
