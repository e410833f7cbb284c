package com.tencent.turing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SlotSessionStoreTest {

    @Test
    public void slotsJoinAndMergeByIndex() {
        SlotSessionStore store = new SlotSessionStore();
        assertNull(store.joinSlots());
        store.setSlot(0, "1");
        store.setSlot(2, "5");
        assertNull(store.getSlot(1));
        assertEquals("1__5_______", store.joinSlots());

        assertTrue(store.mergeSlots("2_3_4"));
        assertEquals("3_3_9_______", store.joinSlots());
        assertTrue(store.isValidFile(new File("cs_1"), "1"));
        assertEquals("4", store.getSlot(0));
        assertFalse(store.isValidFile(new File("other"), "1"));
        assertFalse(store.isValidFile(new File("cs_1"), ""));
        assertTrue(store.getSessionId().startsWith("cs_"));
        assertEquals(store.getSessionId(), store.getSessionId());
    }
}
