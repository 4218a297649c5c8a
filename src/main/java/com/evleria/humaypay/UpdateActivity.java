/*
 * Declares an empty class with no fields, methods or superclass beyond Object.
 */
package com.evleria.humaypay;

public class UpdateActivity {
}
