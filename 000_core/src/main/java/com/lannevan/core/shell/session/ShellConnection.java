/*
 * Opens an SSH session with JSch and logs in by password, key file or agent. When the host has a
 * jump host, that connection is opened first (recursively) and a local port forward on it is used
 * as the target address. exec runs each command on its own exec channel, prefixed with nice and
 * wrapped in su or sudo when a user switch is configured. In that case the command first echoes a
 * ready marker that RemoteCommand.awaitUserSwitch waits for. Each connection owns its jump
 * connection and closes it after its own session. limited runs a task under the HostLoadManager's
 * per-host connection limit.
 */
package com.lannevan.core.shell.session;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

import com.jcraft.jsch.AgentConnector;
import com.jcraft.jsch.AgentIdentityRepository;
import com.jcraft.jsch.AgentProxyException;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.PageantConnector;
import com.jcraft.jsch.SSHAgentConnector;
import com.jcraft.jsch.Session;
import com.lannevan.core.api.UserException;
import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.core.api.util.ExceptionUtils;
import com.lannevan.core.kernel.load.HostLoadManager;
import com.lannevan.core.shell.config.SudoApproach;
import com.lannevan.core.shell.config.SudoConfig;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.auth.Authenticator;
import com.lannevan.core.shell.datasource.auth.KeyAuthenticator;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;
import com.lannevan.core.shell.datasource.auth.TokenAuthenticator;

/**
 * A logged-in SSH connection to a shell host, made through its jump host when it has one. Runs commands on exec
 * channels, niced and as the user its sudo configuration names, and opens interactive shells.
 */
public final class ShellConnection implements Closeable {

    /** Printed by a command run as another user once the switch succeeded. */
    static final String READY = "#shell-ready#";

    /** Pseudo terminal modes of a command run as another user: no echo, no output processing (keeps bytes). */
    private static final byte[] RAW_MODES = { 53, 0, 0, 0, 0, 70, 0, 0, 0, 0, 0 };

    private final ShellDataSource source;

    private final Session session;

    /**
     * Null for a direct connection. Otherwise it is owned here and closed by close.
     */
    private final ShellConnection jump;

    /**
     * Reused as the connect timeout of every channel opened later.
     */
    private final int timeoutMs;

    private ShellConnection(ShellDataSource source, Session session, ShellConnection jump, int timeoutMs) {
        this.source = source;
        this.session = session;
        this.jump = jump;
        this.timeoutMs = timeoutMs;
    }

    /**
     * Connects and logs in. A refused login throws a {@link UserException}, an unreachable host an IOException.
     */
    public static ShellConnection open(ShellDataSource source, int timeoutMs, ApiRequestContext context)
            throws IOException {
        ShellDataSource jumpHost = source.getJumpThroughHost();
        // A loop of jump hosts is refused before connecting, since the recursive open below would
        // otherwise never end.
        if (jumpHost != null && jumpHost.isRecursivelyReferencingGivenHostAsJumpHost(source)) {
            throw new UserException("The jump hosts of " + source.getDescription() + " form a loop");
        }
        // Checked before each hop, so a cancelled request stops before the next host is dialed.
        checkActive(context);
        // Each jump host is opened first. For A through B through C, the connect order is C, then
        // B, then A.
        ShellConnection jump = jumpHost == null ? null : open(jumpHost, timeoutMs, context);
        Authenticator authenticator = source.getAuthenticator();
        String host = source.getHost();
        int port = source.getPort();
        try {
            if (jump != null) {
                port = jump.session.setPortForwardingL("127.0.0.1", 0, host, port);
                host = "127.0.0.1";
            }
            JSch jsch = new JSch();
            addIdentities(jsch, authenticator);
            Session session = jsch.getSession(authenticator.getUsername(), host, port);
            session.setConfig("StrictHostKeyChecking", "no");
            // A password login offers password and keyboard-interactive. Every other authenticator
            // offers only publickey, served by the identities added above.
            if (authenticator instanceof PasswordAuthenticator) {
                session.setPassword(StringUtils.defaultString(((PasswordAuthenticator) authenticator).getPassword())
                        .getBytes(StandardCharsets.UTF_8));
                session.setConfig("PreferredAuthentications", "password,keyboard-interactive");
            } else {
                session.setConfig("PreferredAuthentications", "publickey");
            }
            session.connect(timeoutMs);
            return new ShellConnection(source, session, jump, timeoutMs);
        } catch (JSchException | RuntimeException e) {
            // On any failure, the jump connection opened above is closed, since nothing else holds
            // it.
            if (jump != null) {
                jump.close();
            }
            // Runtime errors, including the UserException from addIdentities, pass through
            // unchanged.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            String address = source.getHost() + ':' + source.getPort();
            // Login refusals are recognised by JSch's message text and become a UserException. Any
            // other JSch failure is reported as a connect failure with the host and port.
            if (StringUtils.startsWithAny(e.getMessage(), "Auth fail", "Auth cancel", "USERAUTH fail")) {
                throw new UserException("Authentication failed for " + authenticator.getUsername() + '@' + address);
            }
            throw new IOException("Cannot connect to " + address + ": " + ExceptionUtils.describeCause(e), e);
        }
    }

    private static void addIdentities(JSch jsch, Authenticator authenticator) {
        try {
            if (authenticator instanceof KeyAuthenticator) {
                KeyAuthenticator key = (KeyAuthenticator) authenticator;
                // An empty passphrase counts as none.
                String passphrase = StringUtils.defaultIfEmpty(key.getKeyPassword(), null);
                jsch.addIdentity(key.getKeyPath(),
                        passphrase == null ? null : passphrase.getBytes(StandardCharsets.UTF_8));
            } else if (authenticator instanceof TokenAuthenticator) {
                // Token logins go through the local agent: PageantConnector on Windows,
                // SSHAgentConnector elsewhere.
                AgentConnector agent = SystemUtils.IS_OS_WINDOWS ? new PageantConnector() : new SSHAgentConnector();
                jsch.setIdentityRepository(new AgentIdentityRepository(agent));
            }
        } catch (JSchException | AgentProxyException e) {
            throw new UserException("Cannot use the key of " + authenticator.getUsername() + ": "
                    + ExceptionUtils.describeCause(e));
        }
    }

    /**
     * Starts the command; the returned stream gives its standard output. The command runs niced by the host's nice
     * adjustment and, when the host's sudo configuration names an approach, as the configured user.
     */
    public RemoteCommand exec(String command, ApiRequestContext context) throws IOException {
        checkActive(context);
        int nice = source.getNiceAdjustment();
        // For example, nice 5 and "ls -l" give "nice -n 5 ls -l"; a nice of 0 leaves the command
        // as is.
        String niced = nice == 0 ? command : "nice -n " + nice + ' ' + command;
        SudoConfig sudo = source.getSudoConfig();
        // A sudo config without an approach runs the command as the login user.
        boolean switchUser = sudo != null && sudo.getApproach() != null;
        if (switchUser && sudo.isPasswordRequired() && sudo.getPassword() == null
                && source.getAuthenticator() instanceof PasswordAuthenticator) {
            // the host form leaves the password out when it is the login password
            sudo = sudo.clone();
            // Set on the clone, so the host's stored sudo config is not altered.
            sudo.setPassword(((PasswordAuthenticator) source.getAuthenticator()).getPassword());
        }
        try {
            ChannelExec channel = (ChannelExec) session.openChannel("exec");
            ByteArrayOutputStream errors = new ByteArrayOutputStream();
            // Standard error is collected in memory for RemoteCommand's failure message.
            channel.setErrStream(errors);
            if (switchUser) {
                // su reads the password from a terminal only
                channel.setPty(true);
                channel.setTerminalMode(RAW_MODES);
                // The marker is echoed by the switched user's shell before the command runs, so
                // everything before it comes from su or sudo.
                channel.setCommand(switchUserCommand(sudo, "echo '" + READY + "'; " + niced));
            } else {
                channel.setCommand(niced);
            }
            // Taken before connect so early output is not lost.
            InputStream output = channel.getInputStream();
            channel.connect(timeoutMs);
            RemoteCommand remote = new RemoteCommand(channel, output, errors);
            if (switchUser) {
                try {
                    remote.awaitUserSwitch(sudo, source.getTerminalEncoding(), timeoutMs);
                } catch (IOException | RuntimeException e) {
                    // Disconnects the channel after a failed switch before the error goes up.
                    // UserException passes here as a RuntimeException.
                    remote.close();
                    throw e;
                }
            }
            return remote;
        } catch (JSchException e) {
            throw new IOException("Cannot run a command on " + source.getDescription() + ": " + e.getMessage(), e);
        }
    }

    /** Runs the command and returns its standard output as text. */
    public String run(String command, ApiRequestContext context) throws IOException {
        // Closing after reading disconnects the channel, even when readAll throws for a failed
        // command.
        try (RemoteCommand remote = exec(command, context)) {
            return remote.readAll();
        }
    }

    private static String switchUserCommand(SudoConfig sudo, String command) {
        // The user defaults to root and is quoted. The whole command is then quoted again as a
        // single argument.
        String user = quote(StringUtils.defaultIfEmpty(sudo.getUser(), "root"));
        if (sudo.getApproach() == SudoApproach.SU) {
            // For example, SU with login simulation and user admin gives su - 'admin' -c '...'.
            return "su " + (sudo.isSimulateInitialLogin() ? "- " : "") + user + " -c " + quote(command);
        }
        // The prompt is set to "Password: " so that the colon check in awaitUserSwitch sees it,
        // and -i simulates a login. For example, user root gives sudo -p 'Password: ' -u 'root' sh
        // -c '...'.
        return "sudo -p 'Password: ' " + (sudo.isSimulateInitialLogin() ? "-i " : "") + "-u " + user + " sh -c "
                + quote(command);
    }

    /** Opens an interactive shell on a pseudo terminal of the host's terminal type. */
    public ChannelShell openShell() throws IOException {
        try {
            ChannelShell channel = (ChannelShell) session.openChannel("shell");
            // The terminal type falls back to xterm when the host sets none.
            channel.setPtyType(StringUtils.defaultIfEmpty(source.getTerminalType(), "xterm"));
            return channel;
        } catch (JSchException e) {
            throw new IOException("Cannot open a shell on " + source.getDescription() + ": " + e.getMessage(), e);
        }
    }

    public ShellDataSource getSource() {
        return source;
    }

    public boolean isConnected() {
        return session.isConnected();
    }

    public void sendIgnore() throws Exception {
        session.sendIgnore();
    }

    @Override
    public void close() {
        // This session is closed first and then the jump chain, since this session's traffic runs
        // through the jump's port forward.
        session.disconnect();
        if (jump != null) {
            jump.close();
        }
    }

    /** Runs the task holding one of the host's connection slots. */
    public static <T> T limited(ShellDataSource source, HostLoadManager hostLoadManager, IOTask<T> task)
            throws IOException {
        try {
            // The host's uuid keys the slot count, and its maximal connection count caps it.
            return hostLoadManager.runLimited(source.getUuid(), source.getMaximalConnectionCount(), task::call);
        } catch (IOException | RuntimeException e) {
            // IO and runtime errors keep their type. An interrupt sets the flag again and becomes
            // an InterruptedIOException, and any other checked error is wrapped in an IOException.
            throw e;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted while waiting for a connection to "
                    + source.getDescription());
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** A task that reads or writes. */
    public interface IOTask<T> {
        T call() throws IOException;
    }

    /** The text quoted for a POSIX shell. */
    public static String quote(String text) {
        // Each quote closes the quoting, adds an escaped quote and reopens it. For example, it's
        // becomes 'it'\''s'.
        return '\'' + text.replace("'", "'\\''") + '\'';
    }

    /** The path quoted for a POSIX shell, leaving a leading ~ to be expanded to the home directory. */
    public static String quotePath(String path) {
        // A bare ~ stays unquoted so that the shell expands it.
        if (path.equals("~")) {
            return path;
        }
        // For example, ~/my logs becomes ~/'my logs', and /tmp/a b becomes '/tmp/a b'.
        return path.startsWith("~/") ? "~/" + quote(path.substring(2)) : quote(path);
    }

    private static void checkActive(ApiRequestContext context) throws IOException {
        // A null context never counts as cancelled.
        if (context != null && !context.isActive()) {
            throw new InterruptedIOException("Cancelled");
        }
    }
}
