/*
 * Declares an HTTP tunnel bound to a CameraComm parent, with open, close, send, parse and command
 * methods and an inner Thread subclass; only SetCommand returns a value, always true.
 */
package com.melnodex.jalvotro.libraries;

public class HTTPTunnel {
    class Birdge_Internal extends Thread {
        public void run() {
        }
    }

    public HTTPTunnel(CameraComm parent){
    }

    public void Open(){
    }

    public void Close(){
    }

    public void SendHTTPData(short endpoint, byte type, byte[] data, int length){
    }

    public void ProcessHTTPData(String HTTPDataString){
    }

    public boolean SetCommand(byte[] data, int length){
        return true;
    }
}
