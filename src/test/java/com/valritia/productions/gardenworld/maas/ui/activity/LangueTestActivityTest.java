/*
 * Checks that the attendance broadcast screen shows a child reported over a socket by an
 * attendance machine. A local ServerSocket plays the machine, and its port is saved as an
 * AttendanceMachineSet record so the screen can connect to it. A background thread writes two JSON
 * reports, each ending in "@@". The second report is split mid-character across two writes. The
 * test passes only when the second child's name appears whole, so the screen has to join the raw
 * bytes of a report before decoding them.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** The attendance broadcast shows the children of the class that an attendance machine reports. */
@RunWith(RobolectricTestRunner.class)
public class LangueTestActivityTest {

    @Test
    public void aChildReportedByTheMachineIsShown() throws Exception {
        Session.login("lilaoshi");
        // Port 0 lets the system pick a free port, and that port is written into the machine
        // record below.
        try (ServerSocket machine = new ServerSocket(0)) {
            BindItem set = new BindItem();
            set.put("id", "m-test");
            set.put("ip", "localhost");
            set.put("port", String.valueOf(machine.getLocalPort()));
            // Marked New so SaveData stores the record as a fresh machine entry before the screen
            // is built.
            set.setStatus(StatusType.New);
            Webservice.SaveData("AttendanceMachineSet", set);

            Thread reports = new Thread(() -> {
                try (Socket socket = machine.accept()) {
                    OutputStream out = socket.getOutputStream();
                    // The first report is for a different class, and its "@@" marks where the
                    // report ends.
                    out.write("{\"gc_id\":\"gc02\",\"child_name\":\"孙小刚\"}@@".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    // The pauses make the screen likely to receive each write as a separate read.
                    Thread.sleep(300);
                    // this report comes in two reads, split inside a character
                    byte[] report = "{\"gc_id\":\"gc01\",\"child_name\":\"赵小红\"}@@".getBytes(StandardCharsets.UTF_8);
                    // The report opens with 30 ASCII bytes, and the name's first character takes
                    // three UTF-8 bytes, so 31 bytes cut it after its first byte.
                    out.write(report, 0, 31);
                    out.flush();
                    Thread.sleep(300);
                    out.write(report, 31, report.length - 31);
                    out.flush();
                    // Keeps the connection open long enough for the screen to read and display the
                    // report before the socket closes.
                    Thread.sleep(3000);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            reports.start();
            LangueTestActivity activity = Robolectric.buildActivity(LangueTestActivity.class).setup().get();
            final TextView name = activity.findViewById(R.id.tvName);
            // Waits for the second report's child. If the split character had been decoded on its
            // own, this name would never match.
            assertTrue(Backends.await(() -> "赵小红".equals(name.getText().toString())));
            // Closes the screen through its back handler while the machine socket is still open,
            // before the try block releases it.
            activity.onBackBtn(null);
        }
    }
}
