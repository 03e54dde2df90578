/*
 * Declares an empty public class with no fields or methods.
 */
package com.elvator.net;

public class ServerDelegate {
}
