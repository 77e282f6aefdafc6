/*
 * Puts a list of hosts on the clipboard through ShellDataTransfer and expects an equal list back.
 * It then puts serialized bytes of a different object under the same native type and expects the
 * transfer to return null. The clipboard goes through the same transfer conversion that a drop on
 * the host tree uses.
 */
package com.lannevan.ui.hosts.tree.view.dnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lannevan.core.shell.datasource.ShellDataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/** The hosts that ShellDragSource hands on to a drop on the host tree, through the native transfer type. */
public class ShellDataTransferTest {

    @Test
    public void draggedHostsArriveAndOtherSerializedObjectsAreRefused() throws Exception {
        Clipboard clipboard = new Clipboard(Display.getDefault());
        try {
            ShellDataSource host = new ShellDataSource();
            host.setDescription("web1");
            List<ShellDataSource> dragged = new ArrayList<>(Arrays.asList(host));
            clipboard.setContents(new Object[] { dragged }, new Transfer[] { ShellDataTransfer.getInstance() });
            assertEquals(dragged, clipboard.getContents(ShellDataTransfer.getInstance()));

            // bytes of the same type from elsewhere, holding an object that no host list holds
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(new File("app.log"));
            }
            // An anonymous ByteArrayTransfer that reports the same type ids and names lets raw
            // bytes be stored under ShellDataTransfer's native type without its own conversion.
            ByteArrayTransfer sameType = new ByteArrayTransfer() {
                @Override
                protected int[] getTypeIds() {
                    return ShellDataTransfer.getInstance().getTypeIds();
                }

                @Override
                protected String[] getTypeNames() {
                    return ShellDataTransfer.getInstance().getTypeNames();
                }
            };
            clipboard.setContents(new Object[] { bytes.toByteArray() }, new Transfer[] { sameType });
            // The stored object is a File, not a host list, so reading it through
            // ShellDataTransfer must give null.
            assertNull(clipboard.getContents(ShellDataTransfer.getInstance()));
        } finally {
            // The clipboard holds native resources, so it is disposed even when an assertion
            // fails.
            clipboard.dispose();
        }
    }
}
