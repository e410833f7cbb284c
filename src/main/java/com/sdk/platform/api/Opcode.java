/*
 * Enumerates outcome codes for init, login, binding, products, payment, logout, servers and roles.
 */
package com.sdk.platform.api;

public enum Opcode {

    INIT,
    LOGIN_SUCCESS,
    LOGIN_FAILED,
    LOGIN_CANCEL,
    BIND,
    PRODUCTS,
    PAY_SUCCESS,
    PAY_FAILED,
    PAY_CANCEL,
    LOGOUT,
    SERVERS,
    SERVER,
    ROLES
}
