/*
 * Immutable pair of an integer type and a message string, built only through the static factory
 * because the constructor is private.
 */
package com.ralvolin.printer.bean;

public class MessageWrap {

    public final int type;
    public final String message;

    public static MessageWrap getInstance(int type, String message) {
        return new MessageWrap(type, message);
    }

    private MessageWrap(int type, String message) {
        this.type = type;
        this.message = message;
    }
}
