package vulture.module.websocket;

import android.os.Handler;
import android.os.Message;
import android.utils.ThreadedHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import websocket.ProxySettings;

/**
 * All socket I/O runs on the ThreadedHandler thread. Callers only queue messages, so writes reach
 * the socket in the order they were queued.
 */
public class SocketWriter implements Handler.Callback, ProxySettings {

    private static final Logger LOGGER = Logger.getLogger(SocketWriter.class.getName());

    private static final int MSG_WRITE = 0;
    private static final int MSG_SET_SOCKET = 1;
    private static final int MSG_CLOSE = 2;

    private Socket socket;

    private ThreadedHandler handler;

    @Override
    public void onBinary(byte[] buffer) {
        if( handler != null )
            handler.obtainMessage( MSG_WRITE, buffer ).sendToTarget();
    }

    @Override
    public void onClosed() {
        if( handler != null ) {
            handler.obtainMessage( MSG_CLOSE ).sendToTarget();
            // Clearing the handler drops later onBinary and onClosed calls. Writes queued before
            // MSG_CLOSE still run first, because the queue keeps its order.
            handler = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_WRITE) {
            if (socket != null) {
                try {
                    OutputStream os = socket.getOutputStream();
                    os.write((byte[]) msg.obj);
                    os.flush();
                } catch (IOException ex) {
                    LOGGER.log(Level.SEVERE, "write message failed!", ex);
                }
            }
        } else if (msg.what == MSG_SET_SOCKET) {
            socket = (Socket) msg.obj;
        } else if (msg.what == MSG_CLOSE) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {}
                socket = null;
            }
            ((ThreadedHandler) msg.getTarget()).stop();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onConnected(Socket socket) {
        // -2: thread priority of the writer thread
        this.handler = ThreadedHandler.create( "WebSokectWriter", -2, this );
        // The socket is set through the queue, so it is assigned on the writer thread before any
        // write queued after onConnected().
        this.handler.obtainMessage( MSG_SET_SOCKET, socket ).sendToTarget();
    }

}
