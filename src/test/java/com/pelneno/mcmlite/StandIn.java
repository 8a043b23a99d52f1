package com.pelneno.mcmlite;

import backend.Backend;

/** Test support: the backend stand-in, started once and reset to its data file for each test. */
public final class StandIn {

    private StandIn() {
    }

    public static Backend start() {
        Backend backend = Backend.start();
        backend.reset();
        return backend;
    }
}
