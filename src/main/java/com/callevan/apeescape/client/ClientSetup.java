/*
 * Empty class with no members, so it adds no behaviour.
 */
package com.callevan.apeescape.client;

public class ClientSetup {
}
