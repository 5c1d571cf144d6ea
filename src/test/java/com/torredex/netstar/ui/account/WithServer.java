package com.torredex.netstar.ui.account;

import com.torredex.netstar.AppHost;

import org.junit.After;
import org.junit.Before;

import stubs.server.NetstarServer;

/** Base of the tests that run the app against the server stand-in, started afresh for each test. */
public abstract class WithServer {

    protected NetstarServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
