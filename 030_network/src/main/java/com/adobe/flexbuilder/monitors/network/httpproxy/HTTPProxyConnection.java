/*
 * Relays one proxied HTTP exchange on its own thread and records the request and response as
 * events in a store. run reads the client's request headers through an inner header processor.
 * That processor rewrites the first line and the Host header and fills shared fields: host, port,
 * method, path, id and parameters. The connection then opens a plain or SSL socket to the target,
 * relays headers and body both ways, and records both events. Every later step reads the shared
 * fields written during header parsing, so that parsing must come first. AMF call bodies are
 * decoded so events show the message instead of raw bytes, and gzip responses are inflated first.
 */
package com.adobe.flexbuilder.monitors.network.httpproxy;

import com.adobe.flexbuilder.monitors.network.NetworkMonitorPlugin;
import com.adobe.flexbuilder.monitors.network.preferences.NetworkMonitorPreference;
import com.adobe.flexbuilder.monitors.network.store.INetmonStoreInput;
import com.adobe.flexbuilder.monitors.network.store.events.IHTTPInterceptEvent;
import com.adobe.flexbuilder.monitors.network.store.events.impl.HTTPRequestInterceptEvent;
import com.adobe.flexbuilder.monitors.network.store.events.impl.HTTPResponseInterceptEvent;
import com.adobe.flexbuilder.monitors.network.util.StringUtility;
import com.adobe.flexbuilder.monitors.network.view.SSLWarningMessageDialog;

import flex.data.messages.DataMessage;
import flex.data.messages.DataMessageExt;
import flex.data.messages.PagedMessageExt;
import flex.data.messages.SequencedMessageExt;
import flex.data.messages.UpdateCollectionMessageExt;
import flex.messaging.MessageException;
import flex.messaging.io.ClassAliasRegistry;
import flex.messaging.io.MessageDeserializer;
import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.ASObject;
import flex.messaging.io.amf.ActionContext;
import flex.messaging.io.amf.ActionMessage;
import flex.messaging.io.amf.AmfMessageDeserializer;
import flex.messaging.io.amfx.AmfxMessageDeserializer;
import flex.messaging.messages.AcknowledgeMessageExt;
import flex.messaging.messages.AsyncMessageExt;
import flex.messaging.messages.CommandMessage;
import flex.messaging.messages.CommandMessageExt;
import flex.messaging.messages.Message;
import flex.messaging.messages.RemotingMessage;
import flex.messaging.util.StringUtils;
import flex.messaging.util.URLDecoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import sun.security.provider.certpath.SunCertPathBuilderException;

/**
 * Processes a single HTTP request.
 */
public class HTTPProxyConnection extends Thread {

    /**
     * Client connection accepted by the proxy; the response goes back through it, and run closes
     * it in its finally block.
     */
    private Socket sourceSocket;

    private int mode;

    /**
     * Receives the recorded request, response and error events.
     */
    private INetmonStoreInput store;

    /**
     * Raw https query value from a mode 0 request line; only the exact string "Y" turns on
     * isHTTPS.
     */
    private String https;

    /**
     * Selects an SSL destination socket, the default port 443 and an https URL for the event. Only
     * mode 0 parsing sets it.
     */
    private boolean isHTTPS;

    /**
     * Id stamped on events, taken from the id query parameter or a correlationId header. The value
     * "-1" marks a call whose id must come from its AMF body, and events still carrying "-1" are
     * not stored.
     */
    private String id;

    /**
     * Target host; processHeaders substitutes a fallback when it or the port is still null after
     * parsing.
     */
    private String host;

    /**
     * Target port kept as a string and parsed only when a destination socket is opened.
     */
    private String port;

    private String method;

    /**
     * Request Content-Length header value; calcSourceDataLength needs it for POST bodies.
     */
    private String contentLength;

    private String path;

    /**
     * Query parameters gathered from the request line; stays null when processParameters never
     * runs, and is handed to the request event as is.
     */
    private Map<String, Object> parameters;

    /**
     * When false, showWarnningMessage shows no dialog even if a warning is raised.
     */
    private boolean relaunch;

    /**
     * Set when an unmatched mode 0 line mentions /crossdomain.xml; processHTTPRequest then answers
     * with a generated policy file and contacts no server.
     */
    private boolean crossDomainRequest;

    /**
     * True when the id starts with "-1"; enables AMF decoding of request and response bodies, and
     * the decoded message id then replaces id.
     */
    protected boolean netConnectionCall;

    /**
     * Port used when the request names none and isHTTPS is false.
     */
    private static final String DEFAULT_HTTP_PORT = "80";

    private static final String DEFAULT_HTTPS_PORT = "443";

    /**
     * Constructor for the HTTPProxyConnection object.
     * 
     * @param serverSocket the server socket that accepted the connection
     * @param aSocket the accepted client socket
     * @param aMode the proxy mode used to parse the first request line
     * @param store the store receiving the intercepted events
     * @param relaunch whether SSL warnings may be shown to the user
     */
    public HTTPProxyConnection(ServerSocket serverSocket, Socket aSocket, int aMode,
            INetmonStoreInput store, boolean relaunch) {
        // All connections share this thread name; me() adds the thread id to tell them apart.
        super("HTTP Proxy Connection");
        // run reads these fields on the new thread, so they must be set before init starts it.
        this.sourceSocket = aSocket;
        this.mode = aMode;
        this.store = store;
        this.relaunch = relaunch;
    }

    /**
     * Constructor for the HTTPProxyConnection object
     */
    public HTTPProxyConnection() {
        // Simple Constructor
    }

    /**
     * Process a request on the accepted socket
     */
    public void init() {
        // Starts the thread; run handles a single request and response and then closes the client
        // socket.
        start();
    }

    /**
     * User friendly name of this instance
     * 
     */

    private String me() {
        // Debug id handed to the header processors; when called from run, the current thread is
        // this connection.
        return "HTTPProxyConnection " + Thread.currentThread().getId() + " "; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Mode 2 line: method, path and version followed by whitespace, so the line must still carry
     * its ending. Example "GET /a HTTP/1.1\r\n" gives GET, /a and HTTP/1.1.
     */
    private final Pattern netmonPattern = //
    Pattern.compile("^(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+$"); //$NON-NLS-1$

    /**
     * Mode 0 line whose path carries hostport, https and id in that order. Example "POST
     * /gw?hostport=example.com:8443&https=Y&id=42 HTTP/1.1\r\n" gives POST, /gw, example.com:8443,
     * Y, 42 and HTTP/1.1.
     */
    private final Pattern urlSuffixPattern = //
    Pattern.compile("^(\\S+)\\s+(\\S+)\\?hostport\\=(\\S+)\\&https\\=(\\S+)&id\\=(\\S+)\\s+(\\S+)\\s+$"); //$NON-NLS-1$

    private final Pattern proxyServerPattern = //
    Pattern.compile("^(\\S+)\\s+http://([^/:]+)(\\:\\d+|)(\\S+)\\s+(\\S+)\\s+$"); //$NON-NLS-1$

    /**
     * Mode 1 fallback for a bracketed IPv6 host, which the first pattern rejects because of the
     * colons; the brackets stay part of host.
     */
    private final Pattern proxyIPv6ServerPattern = Pattern
            .compile("^(\\S+)\\s+http://(\\[[\\w:]+\\])(\\:\\d+|)(\\S+)\\s+(\\S+)\\s+$"); //$NON-NLS-1$

    /**
     * Class responsible for processing the headers coming from the source
     * connection.
     * 
     * 
     */
    private class SourceHeaderProcessor extends HeaderProcessor {
        /**
         * Each parse starts with the target fields, method, length and parameters null; path, id
         * and the flags are not reset here.
         */
        SourceHeaderProcessor(InputStream inputStream, String debugid) {
            super(inputStream, debugid);
            host = null;
            port = null;
            method = null;
            contentLength = null;
            parameters = null;

        }

        @Override
        public String processFirstLine(String line) throws HTTPInterceptorException {
            // Returns either the rebuilt request line or, when no pattern matches, the input line
            // unchanged.
            return doProcessFirstLine(line);

        }

        private String doProcessFirstLine(String line) {
            String httpVersion;

            // Each case sets method, path and httpVersion from its pattern. An unmatched line
            // returns early without setting them, so method and path stay null and
            // createRequestEvent flags a first-line error.
            switch (mode) {

            case 0: {
                Matcher matcher = urlSuffixPattern.matcher(line);

                if (!matcher.find()) {
                    // Only in mode 0 does an unmatched line get checked for a policy-file request.
                    if (line.contains("/crossdomain.xml")) //$NON-NLS-1$
                        crossDomainRequest = true;
                    return line;
                }

                method = matcher.group(1);
                path = matcher.group(2);
                // Parameters come from a decoded copy, while path itself stays encoded for the
                // rebuilt request line.
                String pathCopy = new String(URLDecoder.decode(path));
                processParameters(pathCopy);

                String hostport = matcher.group(3);
                // Example "example.com:8443" gives host example.com and port 8443; a bare
                // "example.com" leaves port null for the defaulting below.
                String[] tokens = hostport.split("\\:"); //$NON-NLS-1$

                host = tokens[0];
                if (tokens.length > 1) {
                    // Extra query text after the port, as in "example.com:8080?x=1", gives port
                    // "8080" and adds x=1 to parameters.
                    if (tokens[1].contains("?")) { //$NON-NLS-1$

                        String[] token = tokens[1].split("\\?"); //$NON-NLS-1$
                        port = token[0];
                        if (token.length > 1) {
                            processParameters(tokens[1]);
                        }
                    } else {
                        port = tokens[1];
                    }
                }

                https = matcher.group(4);
                if ("Y".equals(https)) { //$NON-NLS-1$
                    isHTTPS = true;
                }

                // Runs after the https check so a missing port defaults to 443 for https and 80
                // otherwise.
                if (port == null) {
                    if (isHTTPS)
                        port = DEFAULT_HTTPS_PORT;
                    else
                        port = DEFAULT_HTTP_PORT;
                }

                id = matcher.group(5);
                // An id such as "-1abc" is cut to "-1" and marks a call whose real id is read from
                // its AMF body later.
                if (id.startsWith("-1")) //$NON-NLS-1$
                {
                    id = "-1"; //$NON-NLS-1$
                    netConnectionCall = true;

                }

                httpVersion = matcher.group(6);

                break;
            }
            case 1: {

                Matcher matcher = proxyServerPattern.matcher(line);

                if (!matcher.find()) {
                    matcher = proxyIPv6ServerPattern.matcher(line);
                    if (!matcher.find()) {
                        return line;
                    }
                }

                method = matcher.group(1);
                host = matcher.group(2);
                port = matcher.group(3);
                // Group 3 is either empty or ":digits"; the colon is stripped, and an empty port
                // falls back to a default. isHTTPS is only set in mode 0, so here that default is
                // 80.
                if (port.startsWith(":")) //$NON-NLS-1$
                    port = port.substring(1);
                if (port.length() == 0) {
                    if (isHTTPS)
                        port = DEFAULT_HTTPS_PORT;
                    else
                        port = DEFAULT_HTTP_PORT;
                }

                path = matcher.group(4);
                httpVersion = matcher.group(5);
                break;
            }
            case 2: {
                // Mode 2 takes no host or port from the line; they come from an actualHostPort
                // header or the processHeaders fallback.
                Matcher matcher = netmonPattern.matcher(line);

                if (!matcher.find()) {
                    return line;
                }

                method = matcher.group(1);
                path = matcher.group(2);
                httpVersion = matcher.group(3);
                break;
            }
            default:
                assert (false);
                return null;
            }

            if (path.equals("")) //$NON-NLS-1$
                path = "/"; //$NON-NLS-1$

            // Rebuilt line drops the absolute URL or the hostport query; the mode 0 example
            // becomes "POST /gw HTTP/1.1\r\n".
            line = method + " " + path + " " + httpVersion + "\r\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            return line;

        }

        /**
         * Splits on "?" and "&" and keeps pairs with a value: "a=1&b&c=2=3" stores a→1 and c→2,
         * and a repeated key keeps its last value.
         */
        private void processParameters(String path) {
            if (parameters == null) {
                parameters = new HashMap<String, Object>();
            }
            String[] pathTokens = path.split("\\?"); //$NON-NLS-1$
            if (pathTokens.length > 1) {
                String allParams = pathTokens[1];
                String[] params = allParams.split("\\&"); //$NON-NLS-1$
                for (int j = 0; j < params.length; j++) {

                    String[] param = params[j].split("="); //$NON-NLS-1$
                    if (param.length > 1) {
                        parameters.put(param[0], param[1]);
                    }
                }
            } else {
                return;
            }
        }

        @Override
        public String processHeader(String name, String value) {

            String line = null;
            if (name.equalsIgnoreCase("Host")) { //$NON-NLS-1$
                // Host becomes the parsed target, with the port added only when it is neither 80
                // nor 443; host example.com and port 8080 give "Host: example.com:8080\r\n".
                line = name + ":" + " " + host + "\r\n"; //$NON-NLS-1$//$NON-NLS-2$
                if (port != null && !"80".equals(port)&& !"443".equals(port)) { //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                    line = name + ":" + " " + host + ":" + port + "\r\n"; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
                }
                // Records the header with the bare host as its value, not the client's original
                // Host value.
                super.processHeader(name, host);
                return line;
            }

            // Every other header is recorded with its original value before its returned line is
            // chosen: empty for dropped headers, null for the rest.
            super.processHeader(name, value);
            if (!name.equalsIgnoreCase("Host")) { //$NON-NLS-1$
                // Keep-Alive is dropped because each connection serves one exchange and then
                // closes both sockets.
                if (name.equalsIgnoreCase("Connection") && value.equalsIgnoreCase("Keep-Alive")) { //$NON-NLS-1$ //$NON-NLS-2$
                    line = ""; //$NON-NLS-1$
                } else if (name.equalsIgnoreCase("Proxy-Connection") && value.equalsIgnoreCase("Keep-Alive")) { //$NON-NLS-1$ //$NON-NLS-2$
                    line = ""; //$NON-NLS-1$
                } else if (name.equalsIgnoreCase("Content-Length")) { //$NON-NLS-1$
                    // Saved for calcSourceDataLength; the header itself is still relayed.
                    contentLength = value;
                } else if (name.equalsIgnoreCase("Content-Type")) { //$NON-NLS-1$
                    // Content-Type is passed through unchanged
                } else if (name.equalsIgnoreCase("actualHostPort")) { //$NON-NLS-1$
                    // Overrides the target, e.g. "example.com:8080"; without a port part, the
                    // default for the current scheme applies. The header is removed from the
                    // relayed request.
                    String[] tokens = value.split("\\:"); //$NON-NLS-1$
                    host = tokens[0];
                    if (tokens.length > 1)
                        port = tokens[1];
                    else if (isHTTPS)
                        port = DEFAULT_HTTPS_PORT;
                    else
                        port = DEFAULT_HTTP_PORT;
                    line = ""; //$NON-NLS-1$
                } else if (name.equalsIgnoreCase("correlationId")) { //$NON-NLS-1$
                    // Replaces the id from the request line and is removed from the relayed
                    // request.
                    id = value;
                    line = ""; //$NON-NLS-1$
                }
            }
            return line;
        }

        @Override
        String processHeaders() throws IOException, HTTPInterceptorException {
            String result = super.processHeaders();

            // Fallback target when neither the first line nor an actualHostPort header supplied
            // both parts.
            if (host == null || port == null) {
                host = "default-host.example"; //$NON-NLS-1$
                port = DEFAULT_HTTP_PORT;
            }
            return result;

        }
    }

    /**
     * Get the expected length of the body only works for GETs and POSTs with a
     * Content-length
     * 
     * @return the number of body bytes to relay
     */
    private int calcSourceDataLength() throws HTTPInterceptorException {
        // GET relays no body bytes, and POST relays exactly Content-Length bytes; any other
        // method, or a POST without the header, throws.
        if (method.equalsIgnoreCase(StringUtility.HTTP_METHODS.GET.toString()))
            return 0;
        if (method.equalsIgnoreCase(StringUtility.HTTP_METHODS.POST.toString()) && contentLength != null)
            return Integer.parseInt(contentLength);
        else
            throw new HTTPInterceptorException("We only support GET and POST"); //$NON-NLS-1$
    }

    @Override
    public void run() {
        try {
            // The client socket is closed on every exit path, including early returns and
            // unchecked exceptions.
            processHTTPRequest();
        } finally {
            closeQuietly(sourceSocket);
        }
    }

    /**
     * Null-tolerant close that ignores close failures, since nothing more can be done with the
     * socket.
     */
    private static void closeQuietly(Socket socket) {
        if (socket == null)
            return;
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    /**
     * Relays the contents of the given input stream to the given output stream.
     * 
     * @param inputStream The input stream of data.
     * @param outputStream The output stream to receive the data.
     * @param logid Used for debugging
     */
    private static void relay(InputStream inputStream, OutputStream outputStream, String logid,
            byte[] initialContents, int maxLength, IHTTPInterceptEvent event, boolean chunkedTransfer, boolean sendDelay)
            throws IOException {

        // Raw headers go out first, before any body bytes.
        if (initialContents != null) {
            outputStream.write(initialContents);
            outputStream.flush();
        }

        // In chunked mode, maxLength is ignored and replaced by the first chunk size. Lines that
        // give no size (-1), such as the blank line after a chunk, are skipped until a size or 0
        // arrives.
        if (chunkedTransfer) {
            maxLength = getDataLength(inputStream, outputStream);
            while (maxLength < 0) {
                maxLength = getDataLength(inputStream, outputStream);
            }
        }

        byte b[] = new byte[10000];
        int read;

        // Stops when the byte budget is used up, the input ends, or a read fails, which is treated
        // like end of stream.
        while (maxLength > 0) {

            try {
                // Never reads past maxLength, so bytes beyond the body are left in the stream.
                read = inputStream.read(b, 0, (maxLength > b.length ? b.length : maxLength));
                maxLength -= read;
            } catch (IOException e) {
                read = -1;
            }

            if (read == -1) {
                break;
            }

            // Each relayed body byte is also copied into the event, so the event holds the body
            // without headers or chunk-size lines.
            event.appendData(b, read);

            outputStream.write(b, 0, read);
            outputStream.flush();
            // Pauses 10 ms after each write when relaying chunks to a WebKit client on macOS, as
            // chosen by processHTTPRequest through sendDelay.
            if (chunkedTransfer && "macosx".equals(Platform.getOS()) && sendDelay) { //$NON-NLS-1$
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // When the current chunk is used up, the next size line is read and passed through; a
            // size of 0 ends the loop.
            if (chunkedTransfer && maxLength <= 0) {
                maxLength = getDataLength(inputStream, outputStream);
                while (maxLength < 0) {
                    maxLength = getDataLength(inputStream, outputStream);
                }
            }

            outputStream.flush();

        }
    }

    /**
     * In case the "Transfer-Encoding" is set to chunked, the response body is
     * sent in chunks. This parses the begining of the chunk and returns the
     * size of the chunk.
     * 
     * @return the chunk size, 0 if the stream ended, or -1 if the line held no size
     */
    private static int getDataLength(InputStream inputStream, OutputStream outputStream) {
        // Reads the size line one byte at a time up to '\n', so no bytes of the chunk data are
        // consumed.
        int len;
        StringBuffer sb = new StringBuffer();
        byte b[] = new byte[1];

        do {
            try {
                len = inputStream.read(b);
            } catch (IOException e) {
                // A read error or end of stream returns 0, which relay treats as the final chunk.
                return 0;
            }
            if (len < 0) {
                return 0;
            }

            sb.append(new String(b));
            try {
                // Each byte is echoed to the output, so the client receives the chunk framing
                // unchanged.
                outputStream.write(b);
                outputStream.flush();
            } catch (IOException e) {
                return 0;
            }

        } while (b[0] != '\n');
        String result = sb.toString();
        // Example: "1a;name=v\r\n" becomes "1a", which parses as hex 26. A blank "\r\n" becomes ""
        // and yields -1.
        result = result.replaceAll("\r\n|\r|\n|\n\r", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
        if (result.indexOf(';') >= 0)
            result = result.substring(0, result.indexOf(';')).trim();
        try {
            len = Integer.parseInt(result, 16);
        } catch (NumberFormatException e) {
            len = -1;
        }

        return len;
    }

    private void addErrorEvent(Exception ex, IHTTPInterceptEvent errorEvent) {
        // The error text goes onto the given event, which is stored even when its id is "-1".
        errorEvent.setError(ex.getLocalizedMessage());
        store.addEvent(errorEvent);
    }

    private boolean ignoreSSLWarnings() {
        // Preference that switches createSSLSocket to its non-default trust manager and suppresses
        // the certificate warning dialog.
        return NetworkMonitorPlugin.getDefault().getPreferenceStore().getBoolean(
                NetworkMonitorPreference.IGNORE_SSL_WARNINGS.getName());
    }

    private void processHTTPRequest() {
        InputStream sourceInputStream;
        String rawRequestHeaders = null;
        SourceHeaderProcessor sourceHeaderProcessor;
        Map<String, String> requestHeaders;
        try {
            sourceInputStream = sourceSocket.getInputStream();

            sourceHeaderProcessor = new SourceHeaderProcessor(sourceInputStream, me());
            // Header processing fills the shared target fields, so it must finish before the
            // request event or destination socket is created.
            rawRequestHeaders = sourceHeaderProcessor.processHeaders();
            requestHeaders = sourceHeaderProcessor.getHeaders();

        } catch (IOException ex) {
            // A client that resets the connection during header reading ends the exchange without
            // recording an error.
            if (ex instanceof SocketException && ex.getMessage().equalsIgnoreCase("Connection reset")) { //$NON-NLS-1$
                return;
            }
            addErrorEvent(ex, new HTTPRequestInterceptEvent(id));
            return;
        } catch (HTTPInterceptorException ex) {
            addErrorEvent(ex, new HTTPRequestInterceptEvent(id));
            return;
        }

        if (crossDomainRequest) {
            // Answers the policy-file request locally: response header, then the generated policy,
            // then both streams closed.
            String policyFile = Strings.buildPolicyFile(Strings.DEFAULT_POLICY, true);
            PrintWriter destPrintStream = null;
            try {
                destPrintStream = new PrintWriter(sourceSocket.getOutputStream(), true);
                destPrintStream.println(Strings.buildResponseHeader());
                destPrintStream.println(policyFile);

                sourceInputStream.close();
                destPrintStream.close();
            } catch (IOException e) {
            }
            return;
        }

        // Built before connecting so connection failures can be recorded on this same event.
        HTTPRequestInterceptEvent requestEvent = createRequestEvent(rawRequestHeaders, sourceHeaderProcessor);
        assert (id != null);
        Socket destinationSocket = null;
        SSLSocket sslDestinationSocket = null;
        OutputStream destinationOutputStream;

        try {
        try {
            // Computed before any socket is opened, so an unsupported method fails without
            // contacting the server.
            int dataLength = calcSourceDataLength();
            if (isHTTPS) {
                sslDestinationSocket = createSSLSocket(ignoreSSLWarnings());
                destinationOutputStream = sslDestinationSocket.getOutputStream();
            } else {
                destinationSocket = new Socket(host, Integer.parseInt(port));
                destinationOutputStream = destinationSocket.getOutputStream();
            }

            // Sends the rewritten headers followed by exactly dataLength body bytes, and captures
            // the body in requestEvent.
            relay(sourceInputStream, destinationOutputStream, "Relaying" + id + " To Server", //$NON-NLS-1$//$NON-NLS-2$
                    rawRequestHeaders.getBytes(), dataLength, requestEvent, false, false);

            try {
                // A swallowed HTTPInterceptorException leaves id at "-1", so the request event is
                // not stored below.
                processRequestBody(requestEvent);
            } catch (HTTPInterceptorException e) {

            } catch (ClassNotFoundException ex) {
                addErrorEvent(ex, new HTTPRequestInterceptEvent(id));
                return;
            }

        } catch (UnknownHostException ex) {
            // Unknown host and refused connection both send the client the same generated response
            // naming the host.
            addErrorEvent(ex, requestEvent);

            PrintWriter destPrintStream = null;
            try {
                destPrintStream = new PrintWriter(sourceSocket.getOutputStream(), true);
                destPrintStream.println(Strings.buildUnknownhostResponseHeader(host));

                sourceInputStream.close();
                destPrintStream.close();
            } catch (IOException e) {
            }
            return;
        } catch (ConnectException ex) {
            addErrorEvent(ex, requestEvent);

            PrintWriter destPrintStream = null;
            try {
                destPrintStream = new PrintWriter(sourceSocket.getOutputStream(), true);
                destPrintStream.println(Strings.buildUnknownhostResponseHeader(host));

                sourceInputStream.close();
                destPrintStream.close();
            } catch (IOException e) {
            }
            return;
        } catch (IOException ex) {
            addErrorEvent(ex, requestEvent);
            // When certificate path building fails and the preference is off, the user is pointed
            // to the preference that allows relaying anyway.
            if (ex.getCause() != null && ex.getCause().getCause() instanceof SunCertPathBuilderException
                    && !ignoreSSLWarnings())
                showWarnningMessage(Messages.getString("HTTPProxyConnection.ssl_warn_title"), //$NON-NLS-1$
                        Messages.getString("HTTPProxyConnection.ssl_warn_message", //$NON-NLS-1$
                                "<a>" + Messages.getString("HTTPProxyConnection.Preferences") + "</a>"), //$NON-NLS-1$ //$NON-NLS-2$
                        MessageDialog.WARNING);
            return;
        } catch (HTTPInterceptorException ex) {
            addErrorEvent(ex, requestEvent);
            return;
        }

        // Calls whose id was never resolved stay "-1" and are not stored.
        if (!"-1".equals(id)) //$NON-NLS-1$
            store.addEvent(requestEvent);

        InputStream destinationInputStream;
        HeaderProcessor headerProcessor;
        Map<String, String> responseHeaders;
        String rawResponseHeaders;
        try {
            if (isHTTPS) {
                destinationInputStream = sslDestinationSocket.getInputStream();
            } else {
                destinationInputStream = destinationSocket.getInputStream();
            }
            headerProcessor = new HeaderProcessor(destinationInputStream, me());
            // Reads the response status and headers from the same destination socket the request
            // went to.
            rawResponseHeaders = headerProcessor.processHeaders();
            responseHeaders = headerProcessor.getHeaders();
        } catch (IOException e) {

            addErrorEvent(e, new HTTPResponseInterceptEvent(id));
            return;
        } catch (HTTPInterceptorException e) {
            addErrorEvent(e, new HTTPResponseInterceptEvent(id));
            return;
        }

        HTTPResponseInterceptEvent responseEvent = createResponseEvent(rawResponseHeaders, responseHeaders);

        try {

            // Only GET responses have redirects rewritten to this proxy's local address and port,
            // together with the id.
            if (StringUtility.HTTP_METHODS.GET.toString().equals(requestEvent.getHTTPMethod())) {
                // Redirects are rewritten to point back to the local proxy address
                rawResponseHeaders = headerProcessor.handleRedirection(rawResponseHeaders, id,
                        sourceSocket.getLocalAddress().getHostName()
                                + ":" + sourceSocket.getLocalPort()); //$NON-NLS-1$
            }

            String contentLength = responseHeaders.get("Content-Length"); //$NON-NLS-1$
            // Without a usable Content-Length, the body is relayed until the server closes the
            // stream or this many bytes have passed.
            int dataLength = 9999999;
            if (contentLength != null) {
                try {
                    dataLength = Integer.parseInt(contentLength);
                } catch (Exception e) {
                }
            }

            boolean chunkTransfer = false;
            boolean slowBuffering = false;
            String transferEncoding = responseHeaders.get("Transfer-Encoding"); //$NON-NLS-1$

            // Any Transfer-Encoding header, whatever its value, switches relay to chunk parsing.
            if (transferEncoding != null) {
                chunkTransfer = true;
                String userAgent = requestHeaders.get("User-Agent"); //$NON-NLS-1$
                if (userAgent != null && userAgent.toLowerCase().contains("webkit")) { //$NON-NLS-1$
                    slowBuffering = true;
                }
            }

            // relay responses from the server to client
            OutputStream sourceOutputStream = sourceSocket.getOutputStream();
            // Response headers, possibly rewritten, go to the client first, then the body, which
            // is also captured in responseEvent.
            relay(destinationInputStream, sourceOutputStream, "Relay " + id + " From Server", //$NON-NLS-1$//$NON-NLS-2$
                    rawResponseHeaders.getBytes(), dataLength, responseEvent, chunkTransfer, slowBuffering);

            try {
                // Runs after the whole body is in the event, because gzip inflation and AMF
                // decoding need the complete bytes.
                processResponseBody(responseHeaders, responseEvent);
            } catch (ClassNotFoundException ex) {
                addErrorEvent(ex, new HTTPRequestInterceptEvent(id));
                return;
            }

            if (!"-1".equals(id)) //$NON-NLS-1$
                store.addEvent(responseEvent);

            // clean up
            if (isHTTPS) {
                destinationOutputStream.flush();
                sslDestinationSocket.close();
            } else {
                destinationSocket.shutdownInput();
                destinationSocket.shutdownOutput();
            }

            sourceOutputStream.flush();
            // Half-closing tells the client the response is complete while its side stays
            // readable.
            sourceSocket.shutdownOutput();

            // Drains the client until it closes its side, so the socket is not shut while the
            // client is still sending.
            int nextByte = sourceInputStream.read();
            while (nextByte != -1) {
                nextByte = sourceInputStream.read();
            }

            sourceSocket.shutdownInput();

        } catch (IOException ex) {
            // A reset during the response phase is not recorded as an error.
            if (ex instanceof SocketException && ex.getMessage().equalsIgnoreCase("Connection reset")) { //$NON-NLS-1$
                return;
            }
            addErrorEvent(ex, responseEvent);
        }
        } finally {
            // Only one of the two destination sockets is ever non-null; closeQuietly skips the
            // other.
            closeQuietly(destinationSocket);
            closeQuietly(sslDestinationSocket);
        }
    }

    private SSLSocket createSSLSocket(boolean ignoreSSLWarnings)
            throws NumberFormatException, UnknownHostException, IOException, SocketException {
        SSLSocket sslDestinationSocket;
        // By default, the JVM's default SSL factory and its trust store validate the server
        // certificate.
        if (!ignoreSSLWarnings) {
            SSLSocketFactory ssocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            sslDestinationSocket = (SSLSocket) ssocketFactory.createSocket(host, Integer.parseInt(port));

        } else {
            // Shows the warning before connecting; the dialog opens only when relaunch is true.
            showWarnningMessage(Messages.getString("HTTPProxyConnection.nossl_warn_title"), //$NON-NLS-1$
                    Messages.getString("HTTPProxyConnection.nossl_warn_message", //$NON-NLS-1$
                            "<a>" + Messages.getString("HTTPProxyConnection.Preferences") + "</a>"), //$NON-NLS-1$ //$NON-NLS-2$
                    MessageDialog.WARNING);
            SSLContext sc = null;
            // Create a trust manager that does not validate certificate chains
            TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }

                @Override
                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] certs, String authType) {
                }
            } };

            // Install the all-trusting trust manager

            try {
                sc = SSLContext.getInstance("SSL"); //$NON-NLS-1$
                sc.init(null, trustAllCerts, new SecureRandom());
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
            }

            // Connects to the same host and port as the default path, using the context built
            // above.
            sslDestinationSocket = (SSLSocket) sc.getSocketFactory().createSocket(host, Integer.parseInt(port));
        }
        return sslDestinationSocket;
    }

    private void showWarnningMessage(final String title, final String message, final int type) {
        // Uses the first workbench window and forces it active before the dialog opens.
        final IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
        final Display display = PlatformUI.getWorkbench().getDisplay();
        if (display.isDisposed() == false) {
            // syncExec runs the dialog code on the UI thread and blocks this connection thread
            // until that code returns.
            display.syncExec(new Runnable() {
                @Override
                public void run() {
                    if (PlatformUI.isWorkbenchRunning() && relaunch) {
                        window.getShell().forceActive();
                        SSLWarningMessageDialog.open(display.getActiveShell(), title, message, type);
                    }
                }
            });
        }

    }

    protected void processRequestBody(HTTPRequestInterceptEvent requestEvent)
            throws ClassNotFoundException, IOException, HTTPInterceptorException {
        // Only calls marked by an id starting with "-1" have their bodies decoded.
        if (!netConnectionCall) {
            return;
        }

        // Decodes the captured request body; a null result means no id can be found, and the call
        // throws.
        Object requestMessage = deserializAMFMessage(requestEvent.getData());
        if (requestMessage != null) {
            if (requestMessage instanceof Message) {
                // The decoded message id becomes this connection's id, so the response event
                // created later carries it too.
                id = ((Message) requestMessage).getMessageId();
                requestEvent.setID(id);
                requestEvent.setBody(((Message) requestMessage).getBody());
                requestEvent.clearData();
                requestEvent.setService(null);
                // Replaces the raw AMF bytes with the message's text form, so the event shows
                // readable data.
                requestEvent.appendData(requestMessage.toString().getBytes(), requestMessage.toString().getBytes().length);
                // For decoded messages, the HTTP method field holds the operation name instead of
                // the verb.
                if (requestMessage instanceof CommandMessage) {
                    requestEvent.setHTTPMethod(CommandMessage
                            .operationToString(((CommandMessage) requestMessage).getOperation()));
                } else if (requestMessage instanceof RemotingMessage) {
                    requestEvent.setHTTPMethod(((RemotingMessage) requestMessage).getOperation());
                } else if (requestMessage instanceof DataMessage) {
                    requestEvent.setHTTPMethod(DataMessage.operationToString(((DataMessage) requestMessage)
                            .getOperation()));
                }
            } else if (requestMessage instanceof ASObject) {

                // For an untyped object the id comes from its messageId entry; if that entry is
                // missing, id becomes null.
                id = (String) ((ASObject) requestMessage).get("messageId"); //$NON-NLS-1$
                requestEvent.setID(id);
                requestEvent.setBody(requestMessage);
                requestEvent.clearData();
                requestEvent.setService(null);
                requestEvent.appendData(requestMessage.toString().getBytes(), requestMessage.toString().getBytes().length);
                requestEvent.setHTTPMethod(null);
            }
            return;
        }
        throw new HTTPInterceptorException("Id couldn't be determined"); //$NON-NLS-1$

    }

    protected void processResponseBody(Map<String, String> responseHeaders, HTTPResponseInterceptEvent responseEvent)
            throws IOException, ClassNotFoundException {
        // Inflation happens before the netConnectionCall check, so every gzip response event holds
        // the uncompressed body.
        String contentEncoding = responseHeaders.get("Content-Encoding"); //$NON-NLS-1$
        byte[] responseData = responseEvent.getData();
        // Uncompressing response body if it's gzip.
        if (contentEncoding != null && contentEncoding.contains("gzip")) { //$NON-NLS-1$
            byte[] compressedData = responseData;
            responseEvent.clearData();
            ByteArrayInputStream data = new ByteArrayInputStream(compressedData);
            GZIPInputStream inp = new GZIPInputStream(data);
            byte[] buf = new byte[1];
            // Copies the inflated bytes into the event one byte at a time.
            while (inp.read(buf) != -1) {
                responseEvent.appendData(buf, 1);
            }
            responseData = responseEvent.getData();
        }

        if (!netConnectionCall) {
            return;
        }

        String contentType = responseHeaders.get("Content-Type"); //$NON-NLS-1$
        // Only responses whose Content-Type mentions amf are decoded; others keep their raw,
        // possibly inflated, body.
        if (contentType != null && contentType.contains("amf")) { //$NON-NLS-1$

            Object responseMessage = deserializAMFMessage(responseData);
            // A body that decodes to an untyped object rather than a Message leaves the event data
            // unchanged.
            if (responseMessage instanceof Message) {

                responseEvent.setBody(((Message) responseMessage).getBody());
                responseEvent.clearData();
                responseEvent.appendData(((Message) responseMessage).toString().getBytes(),
                        ((Message) responseMessage).toString().getBytes().length);
            }

        }

    }

    static {
        // Registers short class aliases for the Ext message classes, so AMF data using those
        // aliases deserializes into them. The static block guarantees this happens before any
        // instance decodes.
        ClassAliasRegistry registry = ClassAliasRegistry.getRegistry();

        registry.registerAlias("DSA", AsyncMessageExt.class.getName()); //$NON-NLS-1$
        registry.registerAlias("DSK", AcknowledgeMessageExt.class.getName()); //$NON-NLS-1$
        registry.registerAlias("DSC", CommandMessageExt.class.getName()); //$NON-NLS-1$
        registry.registerAlias("DSD", DataMessageExt.class.getName()); //$NON-NLS-1$
        registry.registerAlias("DSP", PagedMessageExt.class.getName()); //$NON-NLS-1$
        registry.registerAlias("DSQ", SequencedMessageExt.class.getName()); //$NON-NLS-1$
        registry.registerAlias("DSU", UpdateCollectionMessageExt.class.getName());  //$NON-NLS-1$
    }

    /**
     * Deserializes the first body of an AMF (or AMFX) message.
     * 
     * @return the body as an ASObject or Message, or null if there is none
     */
    private Object deserializAMFMessage(byte[] bytes) throws IOException, ClassNotFoundException {
        // One context is shared by the AMF attempt and the AMFX retry, so both use the same
        // settings.
        InputStream messageStream = new ByteArrayInputStream(bytes);
        SerializationContext serializationContext = new SerializationContext();
        serializationContext.createASObjectForMissingType = true;
        serializationContext.legacyCollection = true;
        serializationContext.legacyMap = true;
        serializationContext.legacyExternalizable = true;
        serializationContext.supportRemoteClass = true;
        serializationContext.enableSmallMessages = false;

        ActionMessage message = new ActionMessage();

        ActionContext actionContext = new ActionContext();
        actionContext.setRequestMessage(message);
        MessageDeserializer deserializer = new AmfMessageDeserializer();
        deserializer.initialize(serializationContext, messageStream, null);

        Message amfMessage = null;
        try {
            // Other MessageException codes are swallowed and leave the message with whatever
            // bodies were read, possibly none.
            deserializer.readMessage(message, actionContext);
        } catch (MessageException me) {
            if ("VersionMismatch".equals(me.getCode())) { //$NON-NLS-1$
                // A version mismatch retries as AMFX on a fresh stream, because the first attempt
                // already consumed bytes.
                deserializer = new AmfxMessageDeserializer();
                deserializer.initialize(serializationContext, new ByteArrayInputStream(bytes), null);
                deserializer.readMessage(message, actionContext);
            }
        }

        // Only the first body is examined; an untyped object is returned as is, and anything else
        // is converted with getDataAsMessage.
        if (message.getBodyCount() > 0 && message.getBody(0).getData()!=null) {
            if (message.getBody(0).getData() instanceof ASObject) {
                return message.getBody(0).getData();
            } else {
                amfMessage = message.getBody(0).getDataAsMessage();
            }
        }
        return amfMessage;
    }

    private HTTPResponseInterceptEvent createResponseEvent(String rawResponseHeaders,
            Map<String, String> responseHeaders) {
        // Takes the id current at the time of the call, which processRequestBody may already have
        // replaced with the message id.
        HTTPResponseInterceptEvent responseEvent = new HTTPResponseInterceptEvent(id);
        responseEvent.setTime(new Date());
        responseEvent.setRawHeaders(rawResponseHeaders);
        responseEvent.setHeaders(responseHeaders);
        return responseEvent;
    }

    private HTTPRequestInterceptEvent createRequestEvent(String rawRequestHeaders,
            SourceHeaderProcessor sourceHeaderProcessor) {
        String url = null;
        if (isHTTPS) {
            if (!StringUtils.isEmpty(port) && !"443".equals(port)) { //$NON-NLS-1$
                url = "https://" + host + ":" + port + path; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

            } else {
                url = "https://" + host + path; //$NON-NLS-1$
            }

        } else {
            if (!StringUtils.isEmpty(port) && !"80".equals(port)) { //$NON-NLS-1$
                url = "http://" + host + ":" + port + path; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            } else {
                url = "http://" + host + path; //$NON-NLS-1$
            }

        }

        /*
         * Create requestEvent from the source request
         */
        HTTPRequestInterceptEvent requestEvent = new HTTPRequestInterceptEvent(id);

        requestEvent.setTime(new Date());
        requestEvent.setRawHeaders(rawRequestHeaders);
        requestEvent.setHeaders(sourceHeaderProcessor.getHeaders());
        // Starts as HTTPService; processRequestBody sets the service to null for decoded AMF
        // calls.
        requestEvent.setService("HTTPService"); //$NON-NLS-1$

        // Flags requests whose first line set no method or path; host and port are normally filled
        // by the processHeaders fallback.
        if (host == null || port == null || method == null || path == null) {
            requestEvent.setError(Messages.getString("HTTPProxyConnection.first_line_error")); //$NON-NLS-1$
        }

        requestEvent.setHTTPMethod(method);
        requestEvent.setParameters(parameters);
        requestEvent.setURL(url);
        return requestEvent;
    }
}
