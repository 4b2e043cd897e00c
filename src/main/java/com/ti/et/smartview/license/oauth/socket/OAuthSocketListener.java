package com.ti.et.smartview.license.oauth.socket;

import com.ti.et.smartview.license.config.LicenseConfig;
import com.ti.et.smartview.license.errors.LicenseErrorAction;
import com.ti.et.smartview.license.errors.LicenseErrorCode;
import com.ti.et.smartview.license.exceptions.OAuthException;
import com.ti.et.smartview.license.oauth.MockOAuthLoginTrigger;
import com.ti.et.smartview.license.oauth.OAuthTriggerInterface;
import com.ti.et.smartview.license.utils.TIBrowserLauncher;
import com.ti.et.smartview.license.utils.TILicenseLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * OAuthSocketListener Class
 * <p/>
 * Describes de BrowserListenerTask that opens a specific
 * callBrowser in a specific URL
 * </p>
 */
public class OAuthSocketListener {

    private static final String logTag = OAuthSocketListener.class.getName();

    /**
     * Bound by executeSocketListener and released by closeSockets, which also sets it to null so a
     * repeated call does nothing.
     */
    private ServerSocket serverSocket;
    private Socket socket;
    private Thread browserThread;

    private OAuthTriggerInterface trigger;

    /**
     * Null until the worker parses a request or sets the generic error; afterwards it maps code
     * and state, or error, to their values.
     */
    private Map<String, String> response = null;

    public Map<String, String> getResponse() {
        return response;
    }

    /**
     * Execute the socket listener
     *
     * @throws OAuthException
     */
    public void executeSocketListener(String loginUrl,
                                      OAuthTriggerInterface trigger) throws OAuthException {

        // Stored so the worker thread reports its status to this same trigger.
        this.trigger = trigger;
        try {
            TILicenseLogger.logDetail(logTag, "Creating Socket Listener");
            // Binds the same configured port and loopback address used in the redirect URL, so it
            // must be free before the browser is opened and no other host can reach it.
            serverSocket = new ServerSocket(LicenseConfig.getInstance().getPort(), 50, InetAddress.getByName("127.0.0.1"));
            // A timeout of zero makes accept wait without limit, so the thread blocks until a
            // browser connects or the server socket is closed.
            serverSocket.setSoTimeout(0);
            TILicenseLogger.logDetail(logTag, "Listening Port: " + serverSocket.getLocalPort());
        } catch (IOException e) {

            TILicenseLogger.logDetail(logTag, "Cannot generate Socket");

            throw new OAuthException(LicenseErrorCode.TI_SignInInitError, e.getMessage(),
                    LicenseErrorAction.CLOSE_ACTION,
                    e);
        }
        // The browser opens only after the port is bound. If launching it fails, the exception
        // leaves the server socket bound until closeSockets runs.
        callBrowser(loginUrl);

        // The client socket passed here is still null; the task sets its own from accept.
        BrowserListenerTask task = new BrowserListenerTask(serverSocket, socket);
        browserThread = new Thread(task);
        browserThread.setName("Browser-Thread");
        browserThread.start();

        /*
         * Mock of this function is going to block
         * This is in order to not go out the Listener before getting a response
         * */
        if (this.trigger != null && this.trigger instanceof MockOAuthLoginTrigger) {
            TILicenseLogger.logDetail(logTag, "Waiting for the thread in a Mock perspective");
            try {
                browserThread.join();
            } catch (InterruptedException e) {
                TILicenseLogger.logDetail(logTag, "Listening to browser interrupted");
            }
            // No dialog closes the port here, so the next sign-in could not bind it again.
            closeSockets();
        }

    }

    /**
     * BrowserListenerTask class
     * <p>
     * Runnable that waits for the browser and filters the requests
     * that come to the LocalHost port configured in LicenseConfig
     * </p>
     */
    class BrowserListenerTask implements Runnable {

        private final ServerSocket serverSocket;
        private Socket clientSocket;

        public BrowserListenerTask(
                ServerSocket serverSocket,
                Socket clientSocket) {

            this.serverSocket = serverSocket;
            this.clientSocket = clientSocket;
        }

        @Override
        public void run() {

            try {
                TILicenseLogger.logDetail(BrowserListenerTask.class.getName(), "Start Socket Listener");

                if (this.serverSocket == null) {
                    TILicenseLogger.logDetail(BrowserListenerTask.class.getName(), "Socket is closed and null");
                    throw new IOException("Socket is closed and null");
                }

                // Only one connection is accepted; later requests to the port are not served by
                // this task.
                clientSocket = serverSocket.accept();

                if (clientSocket != null) {

                    // Only the header is read; parseResponse stores its result in the outer
                    // response field before sendResponse, which needs that result to choose the
                    // success or failure page.
                    StringBuffer data = readHttpRequest(clientSocket.getInputStream());

                    parseResponse(data);
                    sendResponse(clientSocket.getOutputStream());
                }

                // The trigger gets true on success and in each caught failure, so whether sign-in
                // worked is read from getResponse, which keeps its earlier value when an
                // IOException comes before parseResponse.
                trigger.updateSocketListenerStatus(true);

            } catch (SocketTimeoutException e) {

                TILicenseLogger.logDetail(BrowserListenerTask.class.getName(),
                                                    "Socket Timeout: " + e.getMessage());

                trigger.updateSocketListenerStatus(true);

            } catch (IOException e) {
                // Closing the server socket in closeSockets makes a blocked accept throw a
                // SocketException, which lands here.
                TILicenseLogger.logDetail(BrowserListenerTask.class.getName(),
                                                    "Error while listening to socket: " + e.getMessage());
                trigger.updateSocketListenerStatus(true);

            } catch (OAuthException e) {

                TILicenseLogger.logDetail(BrowserListenerTask.class.getName(),
                                                    "Error while reading response data: " + e.getMessage());
                // Only readHttpRequest throws OAuthException here, so a client socket exists and
                // the browser still gets the failure page.
                setGenericError();
                try {
                    sendResponse(clientSocket.getOutputStream());
                } catch (IOException e1) {
                    TILicenseLogger.logDetail(BrowserListenerTask.class.getName(),
                                                        "Error while sending response to browser: " + e1.getMessage());
                }
                trigger.updateSocketListenerStatus(true);
            } finally {
                // Closes the accepted connection also when reading or replying to it failed.
                if (clientSocket != null) {
                    try {
                        clientSocket.close();
                    } catch (IOException e) {
                        TILicenseLogger.logDetail(BrowserListenerTask.class.getName(),
                                                            "Cannot close client socket: " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Closing the server socket wakes a worker blocked in accept; both fields are set to null, so
     * a second call is a no-op.
     */
    public void closeSockets(){

        if(serverSocket != null) {

            TILicenseLogger.logDetail(logTag, "Trying to close socket");

            try {
                serverSocket.close();
                TILicenseLogger.logDetail(logTag, "Closing socket server");
            } catch (IOException ex) {
                TILicenseLogger.logDetail(logTag, "Cannot close socket server");
            }
            serverSocket = null;
        }
        if(browserThread != null) {

            TILicenseLogger.logDetail(logTag, "Interrupting browser thread");

            browserThread.interrupt();
            browserThread = null;
        }
    }

    /**
     * Reads the HTTP request header sent by the browser
     *
     * @param socketInputStream
     * @return the request header read so far
     * @throws OAuthException
     */
    protected static StringBuffer readHttpRequest(InputStream socketInputStream) throws OAuthException {

        StringBuffer buffer = new StringBuffer();

        // Reads characters in the platform default charset until the blank line that ends an HTTP
        // header, or until the stream ends; any body is left unread.
        if (socketInputStream != null) {
            InputStreamReader inputReader = new InputStreamReader(socketInputStream);

            try {
                int d;
                while ((d = inputReader.read()) != -1) {
                    buffer.append((char) d);
                    if (buffer.toString().contains("\r\n\r\n")) {
                        break;
                    }
                }
            } catch (IOException e) {
                // Read failures become an OAuthException without an error code or action.
                throw new OAuthException(e.getMessage(), e);
            }

            TILicenseLogger.logDetail(logTag, "Login Info Obtained: " + buffer.length());

        } else {
            throw new OAuthException(LicenseErrorCode.TI_SignInInitError,
                    "Unable to read response data",
                    LicenseErrorAction.CLOSE_ACTION);
        }

        return buffer;
    }

    /**
     * Extracts the code and state, or the error, from the browser request
     *
     * @param response
     */
    protected final void parseResponse(StringBuffer response) {

        if (response != null) {

            Map<String, String> responseData = new LinkedHashMap<>();

            // Each pattern allows letters, digits, space, '-' and '_', which covers URL-safe
            // Base64 values. Code and error must follow '?' directly and be followed by '&', so
            // each must be the first query parameter; state must be last, followed by the request
            // line's ' HTTP'.
            String codePattern = "\\?code=[a-zA-Z 0-9 \\- _]+&";
            String errorPattern = "\\?error=[a-zA-Z 0-9 A-Z \\- _]+&";
            String statePattern = "state=[a-zA-Z 0-9 \\- _]+ HTTP";

            Pattern patC = Pattern.compile(codePattern);
            Pattern patE = Pattern.compile(errorPattern);
            Pattern patS = Pattern.compile(statePattern);

            if (response != null) {

                // Check if there is code
                Matcher codeMatcher = patC.matcher(response);
                if(codeMatcher.find()){

                	TILicenseLogger.logInfo(logTag, "Login response contains code tag");

                    String codeStr = codeMatcher.group();
                    // Drops '?code=' and the trailing '&'; for example, '?code=ab_1&' gives
                    // 'ab_1'.
                    String code = codeStr.substring(codeStr.indexOf('=') + 1, codeStr.length() - 1);

                    responseData.put("code", code);
                    Matcher stateMatcher = patS.matcher(response);
                    if (stateMatcher.find()) {

                    	TILicenseLogger.logInfo(logTag, "Login response contains state tag");

                        String stateStr = stateMatcher.group();
                        // Starts after '=' and stops one character before 'HTTP' to drop the
                        // space; for example, 'state=x-9 HTTP' gives 'x-9'.
                        int initIndex = stateStr.indexOf('=') + 1 ;
                        int finalIndex = stateStr.indexOf("HTTP") - 1;
                        String state = stateStr.substring(initIndex , finalIndex);

                        responseData.put("state", state);
                    } else {

                    	TILicenseLogger.logDetail(logTag, "Login response unexpected pattern: No state");

                        // A code without a state is turned into the generic error, so the map
                        // never holds a code alone.
                        responseData.clear();
                        responseData.put("error", "GenericErrorCode");
                    }

                } else {

                	TILicenseLogger.logError(logTag, "Login response unexpected pattern: No code");

                    Matcher errorMatcher = patE.matcher(response);
                    // Check if there is an error
                    if(errorMatcher.find()) {

                        TILicenseLogger.logDetail( logTag, "Login response contains error tag");

                        String errorStr = errorMatcher.group();
                        // Same trimming as for code; for example, '?error=access_denied&' gives
                        // 'access_denied'.
                        String errCode = errorStr.substring(errorStr.indexOf('=') + 1, errorStr.length() - 1);
                        responseData.put("error", errCode);
                    } else  {

                        TILicenseLogger.logDetail(logTag, "Login response default error");
                        // A request matching neither the code nor the error pattern ends as the
                        // generic error.
                        responseData.put("error", "GenericErrorCode");
                    }
                }
            } else {
                responseData.put("error", "GenericErrorCode");
            }

            // The whole map is replaced rather than merged with an earlier result.
            this.response = responseData;
        }
    }

    /**
     * Sets the error response
     */
    protected final void setGenericError() {

        // Replaces any parsed result, so a code read before the failure is dropped.
        response = new LinkedHashMap<>();
        response.put("error", "GenericErrorCode");
    }

    /**
     * sendResponse to browser
     *
     * @param out
     * @throws IOException
     */
    protected final void sendResponse(OutputStream out) throws IOException {

    	TILicenseLogger.logDetail(logTag, "Sending response to browser");

        String responseDisplay = "Content-Length: ";

        // response must be set before this call; ok is true unless the map has an error key, and
        // the page is always the sign-in variant.
        StringBuffer htmlText = OAuthSocketResponse.createHTML(true, !response.containsKey("error"));
        responseDisplay += htmlText.length();

        // The status line and each header end with CRLF, and a blank line comes before the body.
        out.write("HTTP/1.1 200 OK\r\n".getBytes());
        out.write("Content-Type: text/html\r\n".getBytes());
        out.write(responseDisplay.getBytes());
        out.write("\r\n\r\n".getBytes());
        out.write(htmlText.toString().getBytes("UTF-8"));

        out.flush();
        // Closing the socket's output stream also closes the socket itself.
        out.close();

        TILicenseLogger.logDetail(logTag, "Response sent to browser");
    }

	/**
	 * Launch failures become an OAuthException with the cause attached, and executeSocketListener
	 * then exits before starting the worker thread.
	 */
	public void callBrowser(String loginUrl) throws OAuthException {
		try {
		    // Start the browser
		    TIBrowserLauncher.executeURLInBrowser(loginUrl);
		} catch (IOException e) {
			TILicenseLogger.logDetail(logTag, "Error while executing browser: " + e.getMessage());

			throw new OAuthException(LicenseErrorCode.TI_SignInInitError,
                    "Error while executing browser",
                    LicenseErrorAction.CLOSE_ACTION,
                    e);
		}
	}
}
