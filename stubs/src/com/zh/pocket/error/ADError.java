// Stand-in for the Pocket ad SDK's error: a code and a message.
package com.zh.pocket.error;

public class ADError {

    private final int code;
    private final String message;

    public ADError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ADError{code=" + code + ", message=" + message + "}";
    }
}
