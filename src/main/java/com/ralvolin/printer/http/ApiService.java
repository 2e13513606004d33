/*
 * Empty class with no fields or methods, so nothing in it runs.
 */
package com.ralvolin.printer.http;

public class ApiService {
}
