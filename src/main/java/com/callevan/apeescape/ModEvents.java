/*
 * Declares an empty class with no fields, methods or event handlers.
 */
package com.callevan.apeescape;

public class ModEvents {
}
