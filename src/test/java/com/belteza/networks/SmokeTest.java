package com.belteza.networks;

import static org.junit.Assert.assertEquals;

import com.belteza.common.util.HLApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void resources() {
        assertEquals("http://127.0.0.1:8089", ApiClient.getServerUrl());
        assertEquals(3L, (long) ApiClient.getMaximumAttempts());
    }
}
