// Stand-in for the OAID library's error (com.github.gzuliyujiang.oaid.OAIDException).
package com.github.gzuliyujiang.oaid;

public class OAIDException extends RuntimeException {

    public OAIDException(String message) {
        super(message);
    }
}
