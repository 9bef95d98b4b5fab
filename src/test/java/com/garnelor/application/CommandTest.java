package com.garnelor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.DeadObjectException;

import com.garnelor.dlna.service.IDMSService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandTest {

    @Test
    public void commandReportsMinusOneWhenTheServiceThrows() {
        // a media-server service whose process has died
        IDMSService dead = new IDMSService.Stub() {
            @Override
            public void setServerFriendlyName(String name, boolean bImmediatly) throws DeadObjectException {
                throw new DeadObjectException();
            }

            @Override
            public void setSharedType(int sharedType) throws DeadObjectException {
                throw new DeadObjectException();
            }

            @Override
            public boolean setAutoStartup(boolean flag) throws DeadObjectException {
                throw new DeadObjectException();
            }

            @Override
            public int start_stop_DMS(boolean start) throws DeadObjectException {
                throw new DeadObjectException();
            }
        };
        List<Command> completed = new ArrayList<>();
        CMDSetName cmd = new CMDSetName("客厅", true, completed::add, dead);

        assertEquals(0, cmd.execute());
        assertEquals(-1, cmd.cmdResult);
        assertSame(cmd, completed.get(0));
    }
}
