/*
 * Checks that ShellDataSource configurations survive JAXB XML, ShellPath XML and Java
 * serialization, and that factory copies are independent of their source. The XML test marshals a
 * host together with its jump host inside one Sources wrapper, so the reference between them can
 * be restored. The last test compares the password-sensitive and password-free equivalence keys,
 * then sets up a jump-host cycle.
 */
package com.lannevan.core.shell.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.junit.Test;

import com.lannevan.core.api.xml.XmlUtil;
import com.lannevan.core.shell.config.SudoApproach;
import com.lannevan.core.shell.config.SudoConfig;
import com.lannevan.core.shell.datasource.auth.KeyAuthenticator;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;
import com.lannevan.core.shell.path.ShellPath;

public class ShellDataSourcePersistenceTest {

    /**
     * JAXB needs a root element to marshal a list of data sources; each entry is written as a
     * "source" element.
     */
    @XmlRootElement(name = "sources")
    static class Sources {
        @XmlElement(name = "source")
        List<ShellDataSource> list = new ArrayList<>();
    }

    private static ShellDataSource jumpHost() {
        return ShellDataSourceFactory.create("gateway", 2222, new KeyAuthenticator("ops", "/keys/id_rsa", "phrase"));
    }

    @Test
    public void hostsKeepLoginJumpHostAndUserSwitchInTheConfigurationXml() throws Exception {
        ShellDataSource gateway = jumpHost();
        SudoConfig sudo = new SudoConfig();
        sudo.setApproach(SudoApproach.SUDO);
        sudo.setUser("app");
        // Combines password login, a key-authenticated jump host, a sudo switch to user "app" and
        // a non-default encoding, so every one of these parts must round-trip.
        ShellDataSource host = ShellDataSourceFactory.create("prod", "db1", 22, new PasswordAuthenticator("ann", "pw"),
                gateway, sudo, 10, 2, "ISO-8859-1");
        Sources sources = new Sources();
        // The gateway is marshalled in the same document as the host that refers to it.
        sources.list.addAll(Arrays.asList(host, gateway));
        JAXBContext jaxb = JAXBContext.newInstance(Sources.class);
        StringWriter xml = new StringWriter();
        jaxb.createMarshaller().marshal(sources, xml);

        List<ShellDataSource> read = ((Sources) jaxb.createUnmarshaller().unmarshal(new StringReader(xml.toString()))).list;
        ShellDataSource readHost = read.get(0);
        // Equality and the equivalence key must survive the round trip. The description shows user
        // and host but leaves out port 22.
        assertEquals(host, readHost);
        assertEquals("ann@db1", readHost.getDescription());
        assertEquals(host.getLogicallyEquivalentComparable(), readHost.getLogicallyEquivalentComparable());
        // The jump-host reference resolves to the gateway object read from the same document, not
        // to a separate copy.
        assertSame(read.get(1), readHost.getJumpThroughHost());
        // The key passphrase is kept in the XML as well.
        assertEquals("phrase", ((KeyAuthenticator) read.get(1).getAuthenticator()).getKeyPassword());
        assertEquals(SudoApproach.SUDO, readHost.getSudoConfig().getApproach());
        assertEquals("ISO-8859-1", readHost.getTerminalEncoding());
    }

    @Test
    public void shellPathsAndDraggedHostsKeepTheirHost() throws Exception {
        ShellDataSource gateway = jumpHost();
        ShellPath path = ShellPath.factory().withPath("/var/log/app.log").withDataSource(gateway).build();
        // A path stores only its host's uuid and description, not the whole data source.
        ShellPath read = XmlUtil.fromXML(ShellPath.class, XmlUtil.toXML(path));
        assertEquals("/var/log/app.log", read.getPath());
        assertEquals(gateway.getUuid(), read.getShellSourceId());
        assertEquals(gateway.getDescription(), read.getShellSourceDescription());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(gateway);
        }
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(gateway, copy);
        // Unlike port 22 above, port 2222 appears in the description.
        assertEquals("ops@gateway:2222", ((ShellDataSource) copy).getDescription());
    }

    @Test
    public void copiesAreEquivalentWithoutPasswordAndIndependent() {
        ShellDataSource host = ShellDataSourceFactory.create("db1", 22, new PasswordAuthenticator("ann", "pw"));
        ShellDataSource copy = ShellDataSourceFactory.create(null, "db1", 22, host.getAuthenticator(), null, null, 0,
                4, "UTF-8");
        ((PasswordAuthenticator) copy.getAuthenticator()).setPassword("other");
        assertNotEquals(host, copy);
        assertEquals("pw", ((PasswordAuthenticator) host.getAuthenticator()).getPassword());
        // Only the password differs, so the keys without password match while the full keys
        // differ.
        assertEquals(host.getLogicallyEquivalentComparableWithoutPassword(),
                copy.getLogicallyEquivalentComparableWithoutPassword());
        assertNotEquals(host.getLogicallyEquivalentComparable(), copy.getLogicallyEquivalentComparable());
        copy.setJumpThroughHost(host);
        host.setJumpThroughHost(copy);
        // The two hosts now name each other as jump host, and the cycle check must report this
        // rather than loop.
        assertTrue(host.isRecursivelyReferencingGivenHostAsJumpHost(copy));
    }
}
