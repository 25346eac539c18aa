package com.ixtadex.nvkc;

import static org.junit.Assert.assertTrue;

import com.ixtadex.nvkc.activities.LoginActivity;
import com.ixtadex.nvkc.host.AndroidHost;
import com.ixtadex.nvkc.managers.LabgidsApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void eersteStartOpentInloggen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LabgidsApplication);
        assertTrue(AndroidHost.start() instanceof LoginActivity);
    }
}
