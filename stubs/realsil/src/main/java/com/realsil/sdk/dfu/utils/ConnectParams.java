/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu), which no registry serves. Written only from the calls
 * Ota2025Activity makes; the behaviour is this stand-in's own (see utils/GattDfuAdapter).
 */
package com.realsil.sdk.dfu.utils;

/** The device to connect to. */
public class ConnectParams {
    private final String address;

    private ConnectParams(Builder builder) {
        address = builder.address;
    }

    public String getAddress() { return address; }

    public static class Builder {
        private String address;

        public Builder address(String address) { this.address = address; return this; }

        /** This stand-in opens one link and never retries: a failed or dropped link is reported as it happens. */
        public Builder reconnectTimes(int reconnectTimes) { return this; }

        public ConnectParams build() { return new ConnectParams(this); }
    }
}
