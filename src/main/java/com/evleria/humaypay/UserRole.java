/*
 * Lists five role constants, whose name() values are the lowercase identifiers as declared.
 */
package com.evleria.humaypay;

public enum UserRole {
    admin,
    md,
    distributor,
    retailer,
    whitelable
}
