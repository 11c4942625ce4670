package com.ixridor.sdk.network.network;

import android.os.Handler;
import android.os.Looper;

import com.ixridor.sdk.network.exceptions.AdParseException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * One HTTP request, run once off the main thread through Apache HttpClient. Subclasses decide the
 * server url, how the request is signed and how the response becomes a {@link NetworkResponse}.
 * The outcome reaches the listeners on the main thread: an error to the ErrorListener (a NETWORK
 * error to the RetryListener when one is set), anything else to the SuccessListener; a cancelled
 * task reports only to the CancelListener. The LoadingStateListener hears onStart when the task is
 * executed and onFinish when it ends either way.
 */
public abstract class NetworkTask<T> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "NetworkTask");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * The body of the last response, as read by {@link #responseToRawString(HttpResponse)} in the
     * default {@link #handleResponse(HttpResponse)}.
     */
    protected String mRawStringResponse;

    private final NetworkRequest request;
    private final Class<T> entityClass;
    private NetworkResponseParser<T> parser;

    private SuccessListener<T> successListener;
    private ErrorListener errorListener;
    private LoadingStateListener loadingStateListener;
    private CancelListener cancelListener;
    private RetryListener retryListener;

    private Handler handler;
    private Future<?> future;
    private volatile HttpRequestBase httpRequest;
    private volatile boolean executed = false;
    private volatile boolean cancelled = false;
    private volatile boolean finished = false;

    public NetworkTask(NetworkRequest.Method method, String url, Class<T> entityClass) {
        this.request = new NetworkRequest(method, url);
        this.entityClass = entityClass;
    }

    /**
     * Adds what the request needs before it goes out, e.g. headers or parameters.
     */
    protected abstract void signRequest(HttpRequest request) throws AuthorizationError;

    /**
     * The part put in front of the request url; "" when the url is complete.
     */
    protected abstract String getServerUrl();

    /**
     * Reads the body; a 2xx response is parsed by {@link #parseJsonResponseBody()}, any other
     * status becomes a SERVER error with that status.
     */
    protected NetworkResponse<T> handleResponse(HttpResponse response) throws IOException, AuthorizationError {
        int statusCode = response.getStatusLine().getStatusCode();
        mRawStringResponse = responseToRawString(response);
        if (statusCode < 200 || statusCode >= 300) {
            return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Server error. " + response.getStatusLine());
        }
        try {
            NetworkResponse<T> networkResponse = parseJsonResponseBody();
            if (networkResponse == null) {
                networkResponse = createResponseWithError(NetworkError.Type.SERVER, statusCode, "Failed to parse response (" + mRawStringResponse + ")");
            }
            return networkResponse;
        } catch (AdParseException e) {
            return createResponseWithError(NetworkError.Type.SERVER, statusCode, e.getMessage());
        }
    }

    /**
     * The body as UTF-8 text, null when the response has none.
     */
    protected String responseToRawString(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return null;
        }
        return EntityUtils.toString(entity, "UTF-8");
    }

    /**
     * Parses {@link #mRawStringResponse} with the parser set; null without one.
     */
    protected NetworkResponse<T> parseJsonResponseBody() throws IOException, AdParseException {
        if (parser == null) {
            return null;
        }
        return parser.parse(mRawStringResponse, entityClass);
    }

    protected NetworkResponse<T> createResponseWithError(NetworkError.Type type, int code, String message) {
        return new NetworkResponse<T>(new NetworkError(type, code, message));
    }

    /**
     * Starts the request. A task runs once; a second call does nothing.
     */
    public void execute() {
        if (executed) {
            return;
        }
        executed = true;
        handler = new Handler(Looper.getMainLooper());
        if (loadingStateListener != null) {
            loadingStateListener.onStart(this);
        }
        future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                final NetworkResponse<T> response = perform();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(response);
                    }
                });
            }
        });
    }

    /**
     * Stops the request (the connection is aborted) and reports to the CancelListener instead of
     * the other listeners. Returns false when the task has already ended or been cancelled.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (cancelled || finished) {
            return false;
        }
        cancelled = true;
        synchronized (this) {
            HttpRequestBase running = httpRequest;
            if (running != null) {
                running.abort();
            }
        }
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (loadingStateListener != null) {
                        loadingStateListener.onFinish(NetworkTask.this);
                    }
                    if (cancelListener != null) {
                        cancelListener.onCancel(NetworkTask.this);
                    }
                }
            });
        }
        return true;
    }

    private NetworkResponse<T> perform() {
        CloseableHttpClient client = HttpClients.custom()
                .setConnectionManager(new BasicHttpClientConnectionManager(SOCKET_FACTORIES))
                .build();
        try {
            HttpRequestBase httpRequest = createHttpRequest();
            signRequest(httpRequest);
            this.httpRequest = httpRequest;
            if (cancelled) {
                return null;
            }
            CloseableHttpResponse response = client.execute(httpRequest);
            try {
                return handleResponse(response);
            } finally {
                EntityUtils.consumeQuietly(response.getEntity());
                response.close();
            }
        } catch (AuthorizationError e) {
            return createResponseWithError(NetworkError.Type.SERVER, 0, "Authorization error. " + e.getErrorCode());
        } catch (IOException e) {
            return createResponseWithError(NetworkError.Type.NETWORK, 0, "Network error. " + e.getMessage());
        } catch (RuntimeException e) {
            return createResponseWithError(NetworkError.Type.SERVER, 0, "Request failed. " + e.getMessage());
        } finally {
            // Not aborted once the client is closing: an abort then finds its connection gone.
            synchronized (this) {
                httpRequest = null;
            }
            try {
                client.close();
            } catch (IOException e) {
                // the response is already handled
            }
        }
    }

    private HttpRequestBase createHttpRequest() {
        String serverUrl = getServerUrl();
        String url = (serverUrl != null ? serverUrl : "") + request.getUrl();
        if (request.getMethod() == NetworkRequest.Method.POST) {
            HttpPost post = new HttpPost(url);
            if (request.getJsonEntity() != null) {
                post.setEntity(new StringEntity(request.getJsonEntity(), ContentType.APPLICATION_JSON));
            }
            return post;
        }
        return new HttpGet(url);
    }

    private void deliver(NetworkResponse<T> response) {
        if (cancelled) {
            return;
        }
        finished = true;
        if (response == null) {
            response = createResponseWithError(NetworkError.Type.SERVER, 0, "No response");
        }
        if (loadingStateListener != null) {
            loadingStateListener.onFinish(this);
        }
        NetworkError error = response.getError();
        if (error == null) {
            if (successListener != null) {
                successListener.onSuccess(this, response);
            }
        } else if (error.getType() == NetworkError.Type.NETWORK && retryListener != null) {
            retryListener.onRetry(this, error);
        } else if (errorListener != null) {
            errorListener.onError(this, error);
        }
    }

    public NetworkRequest getRequest() {
        return request;
    }

    public void setJsonEntity(String jsonEntity) {
        request.setJsonEntity(jsonEntity);
    }

    public void setParser(NetworkResponseParser<T> parser) {
        this.parser = parser;
    }

    public void setSuccessListener(SuccessListener<T> successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setLoadingStateListener(LoadingStateListener loadingStateListener) {
        this.loadingStateListener = loadingStateListener;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * The client's own https factory (SSLConnectionSocketFactory) cannot be loaded on Android: the
     * platform's older org.apache.http.conn.ssl classes come first and its static fields fail. This
     * one does the same: TLS over the connected socket, then HttpClient's host name check.
     */
    private static final Registry<ConnectionSocketFactory> SOCKET_FACTORIES = RegistryBuilder.<ConnectionSocketFactory>create()
            .register("http", PlainConnectionSocketFactory.getSocketFactory())
            .register("https", new TlsSocketFactory())
            .build();

    private static class TlsSocketFactory implements LayeredConnectionSocketFactory {

        private final DefaultHostnameVerifier hostnameVerifier = new DefaultHostnameVerifier();

        @Override
        public Socket createSocket(HttpContext context) throws IOException {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            Socket plain = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                plain.bind(localAddress);
            }
            plain.connect(remoteAddress, connectTimeout);
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            SSLSocket sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            sslSocket.startHandshake();
            if (!hostnameVerifier.verify(target, sslSocket.getSession())) {
                sslSocket.close();
                throw new SSLPeerUnverifiedException("Certificate does not match host " + target);
            }
            return sslSocket;
        }
    }
}
