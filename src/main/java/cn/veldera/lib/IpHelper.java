/*
 * Finds a local port that accepts a bind by scanning a range and binding a Socket to each port in
 * turn; the first successful bind is closed and its port returned, or 0 if none works. The socket
 * field carries state from tryBind to closeSocket, so GetFreePort calls them in that order. The
 * field is shared across calls without locking.
 */
package cn.veldera.lib;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class IpHelper {

    private String TAG = "IpHelper";
    private int minPort = 49152;
    private int maxPort = 65535;
    private Socket socket;

    public IpHelper() {

    }

    /**
     * 获取未被使用的端口
     * @param end 结尾端口
     */
    public int GetFreePortEnd(int end) {
        return this.GetFreePort(this.minPort, end);
    }

    /**
     * 获取未被使用的端口
     * @param begin 开始端口
     */
    public int GetFreePortBegin(int begin) {
        return this.GetFreePort(begin, this.maxPort);
    }

    /**
     * 获取未被使用的端口
     */
    public int GetFreePort() {
        return this.GetFreePort(this.minPort, this.maxPort);
    }
    /**
     * 获取未被使用的端口
     */
    public int GetFreePort(int begin, int end) {
        // The end bound is exclusive: GetFreePort() tries 49152 through 65534, never 65535.
        for(int port = begin;port<end;port++) {
            if (this.tryBind(port)) {
                int availablePort = this.closeSocket();
                // closeSocket returns -1 when no open socket is held, and the scan then moves on
                // to the next port.
                if (availablePort <= 0)
                    continue;
                return availablePort;
            }
        }
        return 0;
    }

    private boolean tryBind(int port) {
        try {
            if(socket==null)
                socket = new Socket();
            // Binds on the wildcard address, so the port counts as free only if no local interface
            // has it in use.
            InetSocketAddress socketAddress = new InetSocketAddress(port);
            socket.bind(socketAddress);
            return true;
        } catch (IOException e) {
            Log.i(TAG,port + ":" + e.getMessage());
            // After a failed bind the socket is closed and dropped so the next port gets a fresh
            // Socket.
            try {
                socket.close();
                socket = null;
            } catch (IOException ioException) {
                Log.e(TAG,ioException.getMessage());
            }
        }
        return false;
    }
    private int closeSocket() {
        if(socket==null || socket.isClosed())
            return -1;
        // The port is read before closing, so the returned number is the one actually bound; it is
        // not reserved once closed.
        int availablePort = socket.getLocalPort();
        try {
            socket.close();
            socket = null;
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
        }
        return availablePort;
    }

}
