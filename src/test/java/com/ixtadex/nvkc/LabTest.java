package com.ixtadex.nvkc;

import com.ixtadex.nvkc.stub.LabWebService;

import org.junit.After;
import org.junit.Before;

import java.nio.file.Paths;

/** Runs each test against the web-service stand-in on the app's port, with the test data. */
public abstract class LabTest {
    LabWebService server;

    @Before
    public void startServer() {
        // A fresh server per test, on the port the app calls, serving a new copy of the test data.
        server = LabWebService.start(8089, Paths.get("src/test/resources/labtest.json"));
    }

    @After
    public void stopServer() {
        // Stopping frees the port for the next test's server.
        server.stop();
    }
}
