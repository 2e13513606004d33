/*
 * Declares an empty utility class with no fields or methods.
 */
package com.ralvolin.printer.utils;

public class SlidingUtils {

}
