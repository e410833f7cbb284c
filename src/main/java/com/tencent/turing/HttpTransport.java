/*
 * Sends one request body by HTTP POST to a base URL and returns a status code with the reply bytes
 * in a Transport.Response. The active network is classified first. With no network the call fails
 * before any connection is opened, and on a mobile network with a system proxy the request goes
 * through that proxy. Each later stage runs only while the code is still 0, and a non-zero code
 * ends the call with an empty body. Codes in the -1000s come from opening the connection, the
 * -2000s from writing and the HTTP status, and the -4000s from reading the reply.
 */
package com.tencent.turing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

public class HttpTransport implements Transport {

    /**
     * client.handler must already exist before the first send, because its config is read on every
     * call.
     */
    public final TuringClient client;

    public HttpTransport(TuringClient client) {
        this.client = client;
    }

    @Override
    public Transport.Response send(int type, byte[] body) throws Throwable {

        int rescode;

        // The chosen base URL is used as the whole request URL with no path added; a non-null
        // config serverUrl overrides the test flag.
        String baseURL = "https://api.example";
        if(client.useTestServer) {
            baseURL = "https://api-test.example";
        }
        // a configured server address replaces the built-in one
        if (client.handler.config.serverUrl != null) {
            baseURL = client.handler.config.serverUrl;
        }

        Context appContext = AppContextHolder.get();

        URL url = null;

        HttpURLConnection con = null;

        NetworkUtil.ConnectionType conType = NetworkUtil.ConnectionType.CONN_NONE;

        NetworkInfo info = null;
        boolean queried = false;
        // Any failure here other than the permission case leaves queried false and conType at
        // CONN_NONE, so the send ends with -1052.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService("connectivity");
            info = connectivity.getActiveNetworkInfo();
            queried = true;
        } catch (Throwable t) {
            // without the network-state permission the network is treated as wifi
            String message = t.getMessage();
            if (message != null && message.contains("ACCESS_NETWORK_STATE")) {
                conType = NetworkUtil.ConnectionType.CONN_WIFI;
            }
        }

        if (queried) {
            // Only a connecting or connected network counts. Wifi gives CONN_WIFI, and mobile
            // gives CONN_CMWAP only when the system proxy host is non-empty and its port is
            // positive. Every other connected type gives CONN_CMNET.
            if (info != null && (info.getState() == NetworkInfo.State.CONNECTING || info.getState() == NetworkInfo.State.CONNECTED)) {
                if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                    if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                        conType = NetworkUtil.ConnectionType.CONN_CMNET;
                    } else {
                        String proxyHost = NetworkUtil.getProxyHost(appContext);
                        if (proxyHost != null && proxyHost.length() > 0
                                && NetworkUtil.getProxyPort(appContext) > 0) {
                            conType = NetworkUtil.ConnectionType.CONN_CMWAP;
                        } else {
                            conType = NetworkUtil.ConnectionType.CONN_CMNET;
                        }
                    }
                } else {
                    conType = NetworkUtil.ConnectionType.CONN_WIFI;
                }
            } else {
                conType = NetworkUtil.ConnectionType.CONN_NONE;
            }
        }

        if (conType == NetworkUtil.ConnectionType.CONN_NONE) {
            rescode = -1052;
        } else {
            try {
                url = new URL(baseURL);

                // The proxy host and port are read again here, and the address is left unresolved
                // so that name lookup happens when the connection is made.
                if (conType == NetworkUtil.ConnectionType.CONN_CMWAP) {
                    final String proxyHost = NetworkUtil.getProxyHost(appContext);
                    final int proxyPort = NetworkUtil.getProxyPort(appContext);
                    con = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxyHost, proxyPort)));
                } else {
                    con = (HttpURLConnection) url.openConnection();
                }

                // Both the connect and read timeouts are 15000 ms; rescode 0 lets the write stage
                // run.
                con.setReadTimeout(15000);
                con.setConnectTimeout(15000);
                rescode = 0;
            } catch (MalformedURLException malformedURLException) {
                rescode = -1053;
                malformedURLException.printStackTrace();
            } catch (IllegalArgumentException illegalArgumentException) {
                rescode = -1057;
                illegalArgumentException.printStackTrace();
            } catch (SecurityException securityException) {
                securityException.printStackTrace();
                rescode = -1058;
            } catch (UnsupportedOperationException unsupportedOperationException) {
                rescode = -1059;
                unsupportedOperationException.printStackTrace();
            }  catch (IOException io) {
                rescode = -1056;
                io.printStackTrace();
            }catch (Throwable t) {
                rescode = -1000;
                t.printStackTrace();
            }
        }

        boolean received = false;
        if (rescode == 0) {
            // The write stage starts at -2000, and any throwable not matched by a specific handler
            // below keeps that code.
            rescode = -2000;
            try {
                // body must be non-null; a null body throws here, the last handler catches it, and
                // the code stays -2000.
                int contentLength = body.length;

                con.setDoOutput(true);
                con.setDoInput(true);

                con.setUseCaches(false);
                con.setRequestMethod("POST");
                con.setRequestProperty("Pragma", "no-cache");
                con.setRequestProperty("Cache-Control", "no-cache");
                // Redirects are not followed, so a 3xx status comes back as a failure code and is
                // not fetched.
                con.setInstanceFollowRedirects(false);
                con.setRequestProperty("User-Agent", "QQPimSecure");
                con.setRequestProperty("Accept", "*/*");
                con.setRequestProperty("Accept-Charset", "utf-8");
                con.setRequestProperty("Content-Type", "application/octet-stream");
                con.setRequestProperty("Content-length", contentLength + "");

                try {
                    if (Build.VERSION.SDK != null) {
                        con.setRequestProperty("Connection", "close");
                    }
                } catch (Exception e) {
                }

                OutputStream out = con.getOutputStream();

                out.write(body);

                out.flush();

                out.close();
                // getResponseCode returns -1 when the reply is not valid HTTP, which maps to plain
                // -2000.
                int code = con.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    rescode = 0;
                    received = true;
                } else {
                    if (code == -1) {
                        rescode = -2000;
                    } else {
                        // A non-200 status becomes -2000 minus the status, e.g. 404 gives -2404
                        // and 500 gives -2500; only 200 sets received.
                        rescode = -2000 - code;
                    }
                }
            } catch (IllegalAccessError illegalAccessError) {
                rescode = -2060;
                illegalAccessError.printStackTrace();
            } catch (IllegalStateException illegalStateException) {
                rescode = -2061;
                illegalStateException.printStackTrace();
            }  catch (ProtocolException protocolException) {
                rescode = -2051;
                protocolException.printStackTrace();
            } catch (IOException io) {
                rescode = -2056;
                io.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // Any failure so far disconnects the connection, if one was opened, and returns an empty
        // body with the failing code.
        if (rescode != 0) {
            if (con != null) {
                con.disconnect();
            }
            return Transport.Response.create(rescode, new byte[0]);
        }

        AtomicReference<byte[]> out = new AtomicReference<>();
        // -4000 remains only if reading throws something other than an IOException; an IOException
        // gives -4056.
        rescode = -4000;
        if (con != null && received) {
            try {
                InputStream in = con.getInputStream();
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                int c = 0;
                // The reply is copied one byte at a time into memory until the end of the stream.
                while ((c = in.read()) != -1) {
                    bout.write(c);
                }
                byte[] data = bout.toByteArray();
                rescode = 0;

                out.set(data);
            } catch (IOException e) {
                rescode = -4056;
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The connection is disconnected after reading, whether or not the read succeeded.
            if (con != null) {
                con.disconnect();
            }
        }

        if (rescode != 0) {
            return Transport.Response.create(rescode, new byte[0]);
        }

        return Transport.Response.create(rescode, out.get());
    }

}
