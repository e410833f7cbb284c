package com.tencent.tdm.qmsp.oaid2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OaidInterfaceTest {
    @Test
    public void eachCallIsItsTransactionOnTheMsaService() {
        final List<Integer> codes = new ArrayList<>();
        Binder msaService = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.bun.lib.MsaIdInterface");
                codes.add(code);
                reply.writeNoException();
                if (code == 1 || code == 2) {
                    reply.writeInt(code == 2 ? 1 : 0);
                } else if (code == 3 || code == 5) {
                    reply.writeString(code == 3 ? "oaid-1" : "vaid-1");
                }
                return true;
            }
        };
        OaidInterface msa = OaidInterface.OaidStub.asInterface(msaService);
        assertFalse(msa.isLimited());
        assertTrue(msa.isSupported());
        assertEquals("oaid-1", msa.getOaid());
        assertEquals("vaid-1", msa.getVaid());
        msa.shutDown();
        assertEquals(List.of(1, 2, 3, 5, 6), codes);
    }
}
