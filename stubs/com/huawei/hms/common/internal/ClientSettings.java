/*
 * Stand-in for HMS Core's client SDK (HMS Core, the vendor's service app, cannot be had here).
 */
package com.huawei.hms.common.internal;

/**
 * What a client is built with.
 */
public class ClientSettings {
}
