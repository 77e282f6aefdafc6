/*
 * Describes how to reach one SSH host and is stored as XML by field, or serialized. The jump host
 * is held as an XML id reference, so chains of hosts can share entries and can form loops;
 * isRecursivelyReferencingGivenHostAsJumpHost and comparable both guard against such loops with a
 * set of hosts already seen. comparable builds a list key from address, login, user switch and the
 * jump chain, with or without secrets, for the two logical-equivalence methods. The custom
 * serialization hooks carry the uuid and description of the base class.
 */
package com.lannevan.core.shell.datasource;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;

import com.lannevan.core.api.data.AbstractDataSource;
import com.lannevan.core.shell.config.SudoConfig;
import com.lannevan.core.shell.datasource.auth.Authenticator;
import com.lannevan.core.shell.datasource.auth.KeyAuthenticator;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;
import com.lannevan.core.shell.datasource.auth.TokenAuthenticator;

/**
 * A remote host reached over SSH: address, login, an optional jump host, switching to another user, and the
 * settings of its console and of the commands run on it. A configuration entry, not a connection.
 */
@XmlRootElement(name = "shellDataSource")
@XmlAccessorType(XmlAccessType.FIELD)
public class ShellDataSource extends AbstractDataSource implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Standard SSH port; getDefaultDescription also omits the port when it equals this.
     */
    public static final int DEFAULT_PORT = 22;

    private String cluster;

    private String host;

    private int port = DEFAULT_PORT;

    /**
     * The element name in the XML tells which of the three Authenticator subclasses is created on
     * reading.
     */
    @XmlElements({ @XmlElement(name = "passwordAuthenticator", type = PasswordAuthenticator.class),
            @XmlElement(name = "keyAuthenticator", type = KeyAuthenticator.class),
            @XmlElement(name = "tokenAuthenticator", type = TokenAuthenticator.class) })
    private Authenticator authenticator;

    /** Reference (by uuid) to the host the connection goes through. */
    @XmlIDREF
    @XmlElement(name = "jumpThroughHost")
    private ShellDataSource jumpThroughHost;

    private SudoConfig sudoConfig;

    /** Niceness added to the commands run on the host; 0 runs them unchanged. */
    private int niceAdjustment;

    /**
     * Starts at 4 for every new host; ShellDataSourceFactory can set another value.
     */
    private int maximalConnectionCount = 4;

    /**
     * Defaults for the host's console, used unless set otherwise.
     */
    private String terminalType = "xterm";

    private String terminalEncoding = "UTF-8";

    private boolean counteractDateDifference;

    public String getCluster() {
        return cluster;
    }

    public void setCluster(String cluster) {
        this.cluster = cluster;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public Authenticator getAuthenticator() {
        return authenticator;
    }

    public void setAuthenticator(Authenticator authenticator) {
        this.authenticator = authenticator;
    }

    public ShellDataSource getJumpThroughHost() {
        return jumpThroughHost;
    }

    public void setJumpThroughHost(ShellDataSource jumpThroughHost) {
        this.jumpThroughHost = jumpThroughHost;
    }

    public SudoConfig getSudoConfig() {
        return sudoConfig;
    }

    public void setSudoConfig(SudoConfig sudoConfig) {
        this.sudoConfig = sudoConfig;
    }

    public int getNiceAdjustment() {
        return niceAdjustment;
    }

    public void setNiceAdjustment(int niceAdjustment) {
        this.niceAdjustment = niceAdjustment;
    }

    public int getMaximalConnectionCount() {
        return maximalConnectionCount;
    }

    public void setMaximalConnectionCount(int maximalConnectionCount) {
        this.maximalConnectionCount = maximalConnectionCount;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public String getTerminalEncoding() {
        return terminalEncoding;
    }

    public void setTerminalEncoding(String terminalEncoding) {
        this.terminalEncoding = terminalEncoding;
    }

    public boolean isCounteractDateDifference() {
        return counteractDateDifference;
    }

    public void setCounteractDateDifference(boolean counteractDateDifference) {
        this.counteractDateDifference = counteractDateDifference;
    }

    /** The description the host gets unless the user names it: user@host, with the port when not 22. */
    public String getDefaultDescription() {
        // Example: user "ops", host "h", port 2222 gives "ops@h:2222"; with port 22 it gives
        // "ops@h"; a null or empty user, or no authenticator, gives just "h".
        String user = authenticator == null ? null : authenticator.getUsername();
        String address = port == DEFAULT_PORT ? host : host + ':' + port;
        return user == null || user.isEmpty() ? address : user + '@' + address;
    }

    /**
     * False once the user has set any other description, or when host or login changed after the
     * description was set.
     */
    public boolean isDefaultDescription() {
        return getDefaultDescription().equals(getDescription());
    }

    /** True when this host or one of the hosts it jumps through is the given host, or the chain has a loop. */
    public boolean isRecursivelyReferencingGivenHostAsJumpHost(ShellDataSource given) {
        // Hosts already visited; a hop that is added twice means the chain loops, and the method
        // returns true instead of walking forever.
        Set<ShellDataSource> seen = new HashSet<>();
        // Starts with this host itself, so a host that is the given one counts as referencing it.
        for (ShellDataSource hop = this; hop != null; hop = hop.getJumpThroughHost()) {
            if (hop.equals(given) || !seen.add(hop)) {
                return true;
            }
        }
        return false;
    }

    /** Equal for two hosts that are reached the same way: address, login, jump host and user switch. */
    @Override
    public Object getLogicallyEquivalentComparable() {
        return comparable(true, new HashSet<>());
    }

    /** Like {@link #getLogicallyEquivalentComparable()}, leaving the passwords out. */
    public Object getLogicallyEquivalentComparableWithoutPassword() {
        return comparable(false, new HashSet<>());
    }

    /**
     * Returns a list whose equals and hashCode follow its elements, so two hosts with the same
     * settings give equal keys.
     */
    private List<Object> comparable(boolean withPasswords, Set<ShellDataSource> seen) {
        List<Object> key = new ArrayList<>();
        key.add(host);
        key.add(port);
        if (authenticator != null) {
            // The authenticator class is part of the key, so a key login and a password login with
            // the same user never match.
            key.add(authenticator.getClass());
            key.add(authenticator.getUsername());
            if (authenticator instanceof KeyAuthenticator) {
                key.add(((KeyAuthenticator) authenticator).getKeyPath());
                // Null takes the place of a secret when leaving passwords out, so the key keeps
                // the same positions and length either way.
                key.add(withPasswords ? ((KeyAuthenticator) authenticator).getKeyPassword() : null);
            } else if (authenticator instanceof PasswordAuthenticator) {
                key.add(withPasswords ? ((PasswordAuthenticator) authenticator).getPassword() : null);
            }
        }
        // The switch fields count only when an approach is set; a SudoConfig with null approach is
        // the same as none.
        if (sudoConfig != null && sudoConfig.getApproach() != null) {
            key.add(sudoConfig.getApproach());
            key.add(sudoConfig.getUser());
            key.add(sudoConfig.isSimulateInitialLogin());
            key.add(withPasswords ? sudoConfig.getPassword() : null);
        }
        // Added before recursing, so a jump host that leads back here adds null instead of
        // looping.
        seen.add(this);
        // The jump host's whole key is nested, so two hosts match only if their full jump chains
        // match up to a loop.
        key.add(jumpThroughHost == null || seen.contains(jumpThroughHost) ? null
                : jumpThroughHost.comparable(withPasswords, seen));
        return key;
    }

    // the base class is not serializable: carry its identity along
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The two extra objects follow the default fields and readObject must read them back in
        // this same order: uuid, then description.
        out.defaultWriteObject();
        out.writeObject(getUuid());
        out.writeObject(getDescription());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        setUuid((String) in.readObject());
        setDescription((String) in.readObject());
    }
}
