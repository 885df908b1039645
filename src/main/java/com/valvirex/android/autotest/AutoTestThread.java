/*
 * Runs a test-control loop on its own Looper thread that turns text commands into CmdHandler calls
 * and sends each result back the way the command came. Commands arrive two ways. JSON posted
 * through sendToWs is answered as JSON through the IServiceAIDL responder. Lines read by TcpLink
 * from a loopback socket are answered as plain text on that socket. Both paths meet in
 * dispatchCommand, which tags each Message with arg1 MSG_REQUEST or MSG_RESPONSE; commandHandler
 * runs the matching CmdHandler, and responseHandler reads arg1 to pick the return path. Nothing
 * executes until setEnabled(true), and run() must have started before sendToWs delivers anything.
 */
package com.valvirex.android.autotest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.valvirex.android.autotest.command.Command;
import com.valvirex.android.autotest.command.PlaceCallCommand;
import com.valvirex.android.autotest.command.SignInCommand;
import com.valvirex.android.autotest.log.CmdHandler;
import com.valvirex.android.autotest.log.CmdHandlerFactory;
import com.growingio.android.sdk.agent.VdsAgent;

import app.service.IServiceAIDL;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoTestThread extends Thread {
    private static final Logger logger = Logger.getLogger(AutoTestThread.class
            .getName());
    /**
     * Created by startTcpLink only when tcpEnabled is true, otherwise null; responseHandler writes
     * MSG_REQUEST replies through it.
     */
    private TcpLink tcpLink = null;
    /**
     * Held weakly, so once the service object is collected get() returns null and JSON replies are
     * dropped without an error.
     */
    private WeakReference<IServiceAIDL> responder = null;
    /**
     * Created in run() on this thread's looper; dispatchCommand posts to it from both this thread
     * and the TcpLink thread, and shutdown quits its looper.
     */
    private Handler commandHandler = null;
    /**
     * Passed into every CmdHandler.execute call; CmdHandler.sendResult posts the outcome back here
     * with arg1 unchanged.
     */
    private Handler responseHandler = null;
    /**
     * Starts false, so every command reaching commandHandler is dropped with no reply until
     * setEnabled(true) is called.
     */
    private boolean enabled = false;
    /**
     * Read once in run(); changing it afterwards does not start or stop TcpLink.
     */
    private boolean tcpEnabled = false;
    /**
     * Target of sendToWs; null until run() creates it, so earlier calls only log.
     */
    private Handler requestHandler = null;
    private Context context;

    /**
     * Route codes carried in Message.arg1: MSG_REQUEST sends the reply to the TCP client as plain
     * text, MSG_RESPONSE sends it to the responder as JSON.
     */
    private static final class MessageCodes {
        public static final int MSG_REQUEST = 1001;
        public static final int MSG_RESPONSE = 1002;
    }

    /**
     * Starts nothing; tcpEnabled only takes effect when run() executes, and enabled still begins
     * false.
     */
    public AutoTestThread(Context context, IServiceAIDL constructResponder,
                          boolean enabled) throws IOException {
        super("AutoTestThread");
        logger.info("Autotest, AutoTestThread constructed");
        this.tcpEnabled = enabled;
        responder = new WeakReference<IServiceAIDL>(constructResponder);
        this.context = context;
    }

    /**
     * Leaves responder, context and tcpLink unset and tcpEnabled false, so JSON replies and
     * startrun toasts are dropped and no socket is opened.
     */
    public AutoTestThread(Handler mainHandler) throws IOException {
        super("AutoTestThread");
    }

    /**
     * Posts a copy made by Message.obtain, so the caller's Message stays free for reuse;
     * requestHandler then parses the copy's obj as JSON on this thread.
     */
    public void sendToWs(Message message) {
        if ((requestHandler != null) && (isAlive())) {
            Message msg = Message.obtain(message);
            requestHandler.sendMessage(msg);
        } else {
            logger.info("AutoTest, sendtoWS is not ready");
        }
    }

    /**
     * Must come after run() has begun: commandHandler is null before that, and getLooper() would
     * throw NullPointerException. Quitting that looper makes Looper.loop() in run() return and
     * ends the thread.
     */
    public void shutdown() {
        logger.info("AutoTest thread, stop monitering");

        // Disabled first, so commands still queued on commandHandler are dropped rather than
        // executed while the loop winds down.
        setEnabled(false);

        if (this.tcpLink != null) {
            stopTcpLink();
        }

        commandHandler.getLooper().quit();
    }

    public void setEnabled(boolean flag) {
        this.enabled = flag;

        logger.info("AutoTest thread, disable monitering");
    }

    /**
     * Builds all three handlers before starting TcpLink, so the first command TcpLink dispatches
     * finds commandHandler already set.
     */
    public void run() {
        // Handler() with no Looper argument binds to the current thread's Looper, so prepare must
        // run before the handlers below are built.
        Looper.prepare();
        logger.info("Autotest thread, looper.prepare.");

        commandHandler = new Handler() {

            public void handleMessage(Message msg) {
                if (!enabled) {
                    logger.info("AutoTestThread, Autotest disabled\n");
                    return;
                }

                // The factory returns null for an unmatched what, and then neither route gets a
                // reply.
                CmdHandler cmdHandler = CmdHandlerFactory.createHandler(msg);

                if (cmdHandler != null) {
                    cmdHandler.execute(msg.arg1, (Command) msg.obj,
                            responseHandler);
                }
            }
        };

        responseHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // MSG_REQUEST replies go to the TCP client with the handler name removed: 'hangup
                // success' is split at its first space and only 'success' is sent.
                if (msg.arg1 == MessageCodes.MSG_REQUEST) {
                    // Copied because the looper recycles msg once handleMessage returns, while the
                    // copy is still queued on the TcpLink thread.
                    Message newMsg = Message.obtain(msg);
                    String result[] = String.valueOf(msg.obj).split(" ", 2);
                    newMsg.obj = result[1];
                    tcpLink.sendToWs(newMsg);
                } else if (msg.arg1 == MessageCodes.MSG_RESPONSE) {
                    // Any exception here, whether from building the JSON or from the remote call,
                    // is logged and the reply is lost.
                    if (responder != null && responder.get() != null) {
                        try {
                            String response = buildJsonResponse(String
                                    .valueOf(msg.obj));
                            responder.get().sendAutoTestMessage(response);
                        } catch (Exception ex) {
                            logger.info("No service found to send response"+ ex);
                            ex.printStackTrace();
                        }
                    }
                }
            }
        };

        requestHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Only what == 201 is handled; any other value falls through the switch and is
                // ignored.
                switch (message.what) {
                    case 201 :
                        logger.info(new StringBuilder().append(
                                "handleMessage: ").append(message.toString())
                                .toString());
                        // parseRequest returns an empty string for anything that is not a readable
                        // request object, and that empty result sends the text down the response
                        // branch instead.
                        String result = parseRequest(String
                                .valueOf(message.obj));
                        if (result.isEmpty()) {
                            ArrayList<String> response = parseResponse(String
                                    .valueOf(message.obj));
                            if (!response.isEmpty()) {
                                logger
                                        .info(new StringBuilder()
                                                .append("will handle it as one response")
                                                .append(response.toString())
                                                .toString());

                                // Only a startrun response that has a result, and only when a
                                // Context is present, produces a Toast; this Looper thread meets
                                // the Looper that Toast.makeText requires.
                                if ((response.size() >= 2)
                                        && (response.get(0)
                                        .equals("startrun"))
                                        && (context != null)) {
                                    Toast t = Toast.makeText(context.getApplicationContext(), response.get(1), Toast.LENGTH_SHORT);
                                    t.show();
                                    if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                                        VdsAgent.showToast(t);
                                    }
                                }
                            }
                        } else {
                            logger
                                    .info(new StringBuilder()
                                            .append("will handle it as one request: ")
                                            .append(result).toString());
                            // JSON requests are routed with MSG_RESPONSE, so their replies return
                            // through buildJsonResponse and the responder instead of the socket.
                            dispatchCommand(MessageCodes.MSG_RESPONSE, result);
                        }

                        break;
                }

            }

        };
        logger.info(new StringBuilder().append("start tcplink service if permitted: ").append(String.valueOf(tcpEnabled)).toString());

        if (this.tcpEnabled == true) {
            startTcpLink();
        }

        logger.info("AutoTest thread, looper.loop.");
        // Blocks here, dispatching messages for all three handlers, until shutdown quits this
        // looper.
        Looper.loop();
    }

    /**
     * TcpLink runs on a separate thread because its accept and readLine calls block.
     */
    private void startTcpLink() {
        if (this.tcpLink != null) {
            // stop it first to make sure only one tcpLink instance is running
            stopTcpLink();
        }
        this.tcpLink = new TcpLink();
        new Thread(this.tcpLink).start();
    }

    /**
     * Requires tcpLink to be non-null; the field is not cleared, so the old instance stays
     * referenced after shutdown.
     */
    private void stopTcpLink() {
        this.tcpLink.shutdown();
    }

    /**
     * Splits cmdStr on single spaces. The first token selects the CmdType, and later key=value
     * tokens are parsed only by placecall and signin: 'placecall deviceid=42' becomes a PLACE_CALL
     * Message whose obj is a PlaceCallCommand with deviceId 42. The what values are CmdType
     * hashCode() results, which CmdHandlerFactory must compare against the same way.
     */
    private void dispatchCommand(int to, String cmdStr) {
        Message msg = null;
        String[] cmds = cmdStr.split(" ");

        msg = new Message();
        // arg1 carries the reply route through CmdHandler.sendResult back to responseHandler.
        msg.arg1 = to;
        msg.obj = null;
        if (cmds[0].equals("placecall")) {
            PlaceCallCommand cmd = new PlaceCallCommand(cmds);
            msg.what = CmdType.PLACE_CALL.hashCode();
            msg.obj = cmd;
        } else if (cmds[0].equals("hangup")) {
            msg.what = CmdType.HANGUP.hashCode();
        } else if (cmds[0].equals("upgrade")) {
            msg.what = CmdType.UPGRADE.hashCode();
        } else if (cmds[0].equals("startrecord")) {
            msg.what = CmdType.STARTRECORD.hashCode();
        } else if (cmds[0].equals("stoprecord")) {
            msg.what = CmdType.STOPRECORD.hashCode();
        } else if (cmds[0].equals("checkstate")) {
            msg.what = CmdType.CHECKSTATE.hashCode();
        } else if (cmds[0].equals("signin")) {
            SignInCommand cmd = new SignInCommand(cmds);
            msg.what = CmdType.SIGNIN.hashCode();
            msg.obj = cmd;
        } else if (cmds[0].equals("signout")) {
            msg.what = CmdType.SIGNOUT.hashCode();
        } else if (cmds[0].equals("autoanswer")) {
            msg.what = CmdType.AUTO_ANS.hashCode();
        } else if (cmds[0].equals("clearlog")) {
            msg.what = CmdType.CLEARLOG.hashCode();
        } else if (cmds[0].equals("uploadlog")) {
            msg.what = CmdType.UPLOADLOG.hashCode();
        } else if (cmds[0].equals("geterrors")) {
            msg.what = CmdType.GETERRORS.hashCode();
        } else if (cmds[0].equals("getalarms")) {
            msg.what = CmdType.GETALARMS.hashCode();
        } else if (cmds[0].equals("getstatistics")) {
            msg.what = CmdType.GET_STATISTICS.hashCode();
        } else if (cmds[0].equals("exit")) {
            stopTcpLink();
        } else {
            logger.warning("<AutoTestThread>unknown command: " + cmds[0]);
            // Unknown first words are logged and nothing is posted, so the sender gets no reply.
            msg = null;
        }

        // isAlive keeps messages from being posted once this thread has ended.
        if ((msg != null) && (commandHandler != null) && (isAlive())) {
            commandHandler.sendMessage(msg);
        }

    }

    /**
     * Splits 'name result' at the first space into a one-element response array, so 'hangup
     * success' becomes {"response":[{"result":"success","command":"hangup"}]}, key order aside.
     * sendResult always joins name and result with a space, so commandFull has two parts even when
     * the result is empty.
     */
    private String buildJsonResponse(String response) {
        String responseJson = "";
        String[] commandFull = response.split(" ", 2);
        JSONObject jresponse = new JSONObject();
        JSONArray jarray = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            obj.put("result", commandFull[1]);
            obj.put("command", commandFull[0]);
            jarray.put(obj);
            jresponse.put("response", jarray);
            responseJson = jresponse.toString();
        } catch (JSONException ex) {
            logger.info(new StringBuilder()
                            .append("fail to create json response: ")
                            .append(ex)
                            .toString());
            ex.printStackTrace();
        }
        // Keeps the returned value non-null even when toString yields null.
        if (responseJson == null) {
            responseJson = "";
            logger.info("fail to create response by toString exception.");
        }
        logger.info("response json created: " + responseJson);
        return responseJson;
    }

    /**
     * Expects {"request":[{"command":...}]} and reads only the first array element. For placecall
     * it appends the deviceid field, so {"request":[{"command":"placecall","deviceid":"42"}]}
     * gives 'placecall deviceid=42'. On a JSONException it returns what was built so far: no
     * request key gives "", and a placecall without deviceid gives just 'placecall'.
     */
    private String parseRequest(String request) {
        String result = "";
        try {
            JSONObject jrequest = new JSONObject(request);
            JSONArray jreqArray = jrequest.getJSONArray("request");
            JSONObject jcommand = jreqArray.getJSONObject(0);
            result = jcommand.getString("command");
            if (result.equals("placecall")) {
                result = result + " " + "deviceid="
                        + jcommand.getString("deviceid");
            }
        } catch (JSONException e) {
        	logger.info("fail to parse the request: " + e);
            e.printStackTrace();
        }
        logger.info("request parsed is: " + result);

        return result;
    }

    /**
     * Returns [command, result] only when the first element of the response array has command
     * startrun; any other input, including text that is not JSON, gives an empty list.
     */
    private ArrayList<String> parseResponse(String response) {
        ArrayList<String> result = new ArrayList<String>(0);
        try {
            JSONObject jresponse = new JSONObject(response);
            JSONArray jreqArray = jresponse.getJSONArray("response");
            JSONObject jcommand = jreqArray.getJSONObject(0);
            String command = jcommand.getString("command");
            if (command.equals("startrun")) {
                result.add(command);
                result.add(jcommand.getString("result"));
            }
        } catch (JSONException e) {
        	logger.info("fail to parse the response: " + e);
            e.printStackTrace();
        }
        logger.info("response parsed is: " + result.toString());

        return result;
    }

    /**
     * Serves one loopback client at a time: it writes a 'vulture>' prompt, reads one line and
     * dispatches it. It writes the next prompt only after the reply to that line arrives through
     * sendToWs. Its Looper thread therefore alternates between blocking in readLine and waiting
     * for a reply message.
     */
    class TcpLink implements Runnable {
        private final int PORT = 8778;
        private ServerSocket serverSocket = null;
        private Socket clientSocket = null;
        /**
         * Set when writing a reply or reading the next line fails; the handler then keeps
         * accepting new clients until one succeeds or the server socket is closed.
         */
        private Boolean broken = false;
        /**
         * Created only after the first client is accepted, so replies sent before then are logged
         * as not ready.
         */
        private Handler handler;

        public TcpLink() {
        }

        /**
         * Closing the server socket makes a blocked accept throw, and because isClosed is then
         * true, the reconnect loop in the handler ends. Close errors are ignored.
         */
        public void shutdown() {
            if (handler != null) {
                handler.getLooper().quit();
            }
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException ex) {
                }
            }
            if (clientSocket != null) {
                try {
                    clientSocket.close();
                } catch (IOException ex) {
                }
            }
        }

        /**
         * isAlive here resolves to the enclosing AutoTestThread, because TcpLink is a Runnable and
         * has no isAlive of its own.
         */
        public void sendToWs(Message message) {
            // queue the message for writing to the connected client
            if (handler != null && isAlive()) {
                handler.sendMessage(message);
            } else {
                logger.info("AutoTest, tcpService is not ready");
            }
        }

        public void run() {
            Looper.prepare();
            try {
                serverSocket = new ServerSocket();
                // Loopback only: the harness reaches the command line on the phone itself, as through adb forward.
                serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
                // Blocks until the first client connects. If binding or accepting fails, the error
                // is only logged and run continues with clientSocket left null.
                clientSocket = serverSocket.accept();
            } catch (IOException e) {
                logger.severe("Exception when preparing socket\n" + e);

                e.printStackTrace();
            }

            // Each message is one reply: its obj is written followed by CRLF, then receiveMessage
            // prompts and blocks for the next command.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        byte[] byteMsg = (msg.obj.toString() + "\r\n")
                                .getBytes();

                        // send to the connected client
                        OutputStream output = clientSocket.getOutputStream();
                        DataOutputStream dos = new DataOutputStream(output);
                        dos.write(byteMsg);

                        // prompt
                        receiveMessage();
                    } catch (Exception ex) {
                        // Any failure here marks the link broken. This includes a disconnected
                        // client, whose readLine returns null and makes replace throw.
                        logger.severe("Exception in tcplink handler\n"
                                        + ex + msg);
                        ex.printStackTrace();
                        broken = true;
                    }

                    // Closes the old client, accepts a new one and prompts it. After shutdown has
                    // closed the server socket, accept throws and broken becomes false, which ends
                    // the loop.
                    while (broken == true) {
                        try {
                            clientSocket.close();
                            clientSocket = serverSocket.accept();
                            broken = false;
                            // prompt
                            receiveMessage();
                        } catch (Exception ex) {
                            broken = !serverSocket.isClosed();
                        }
                    }
                }

            };

            // The first prompt and the first command are handled here, before the loop starts; a
            // failure at this point is only logged and does not enter the reconnect loop.
            try { // prompt
                receiveMessage();
            } catch (Exception ex) {
                logger.severe("Exeption in TcpLink recvMsg...\n"
                        + ex);
                ex.printStackTrace();
            }
            Looper.loop();
        }

        /**
         * Dispatches with MSG_REQUEST so the reply comes back to this socket. Carriage returns,
         * newlines and backspaces are deleted without editing the text around them, so
         * 'hangx\bup\r' becomes 'hangxup'.
         */
        private void receiveMessage() throws IOException {
            // send prompt
            byte[] prompt = "vulture>".getBytes();
            OutputStream output = clientSocket.getOutputStream();
            DataOutputStream dos = new DataOutputStream(output);
            dos.write(prompt);

            // recv command
            DataInputStream reader = new DataInputStream(
                    clientSocket.getInputStream());
            String recvStr = reader.readLine().replace("\r",
                    "")
                    .replace("\n", "")
                    .replace("\b", "");
            logger.info(new StringBuilder().append("msg recv: ")
                            .append("<").append(recvStr).append(">")
                            .toString());
            dispatchCommand(MessageCodes.MSG_REQUEST, recvStr);
        }
    }
}
