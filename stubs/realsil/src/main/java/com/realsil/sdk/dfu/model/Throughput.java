/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu), which no registry serves. Written only from the calls
 * Ota2025Activity makes; the behaviour is this stand-in's own (see utils/GattDfuAdapter).
 */
package com.realsil.sdk.dfu.model;

/** Transfer speed; the app only passes it through. */
public class Throughput {
}
