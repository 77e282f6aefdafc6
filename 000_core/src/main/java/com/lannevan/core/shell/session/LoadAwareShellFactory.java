/*
 * Opens interactive shell sessions on shell hosts. Each login runs inside ShellConnection.limited,
 * so it counts against the host's connection limit in the HostLoadManager. On the logged-in
 * connection a shell channel is opened, its streams are taken and the channel is connected. The
 * resulting PtySession owns both the connection and the channel, and closing it disconnects both.
 * When any step after login fails, the connection is closed before the error goes up as an
 * IOException.
 */
package com.lannevan.core.shell.session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSchException;
import com.lannevan.core.kernel.load.HostLoadManager;
import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.core.shell.datasource.ShellDataSource;

/** Opens consoles; the login takes one of the host's connection slots of the HostLoadManager. */
public class LoadAwareShellFactory implements ShellFactory {

    private final HostLoadManager hostLoadManager;

    public LoadAwareShellFactory(HostLoadManager hostLoadManager) {
        this.hostLoadManager = hostLoadManager;
    }

    @Override
    public ShellSession openSession(ShellDataSource dataSource, int timeoutMs, CancellationToken token)
            throws IOException {
        // The login is the task run by limited, which returns the connection; waiting for a slot
        // and being interrupted both surface as IOExceptions.
        ShellConnection connection = ShellConnection.limited(dataSource, hostLoadManager,
                () -> ShellConnection.open(dataSource, timeoutMs, token));
        try {
            ChannelShell channel = connection.openShell();
            // The streams are fetched before connect so that output sent right after the channel
            // opens is not lost.
            InputStream input = channel.getInputStream();
            OutputStream output = channel.getOutputStream();
            channel.connect(timeoutMs);
            return new PtySession(connection, channel, input, output);
        } catch (IOException | JSchException | RuntimeException e) {
            // Closing here releases the login when the shell cannot be started. JSchException and
            // runtime errors are wrapped, so callers only ever see an IOException.
            connection.close();
            throw e instanceof IOException ? (IOException) e : new IOException(e.getMessage(), e);
        }
    }

    /**
     * Session over one ShellConnection and its shell channel. It holds the streams taken before
     * connect.
     */
    private static final class PtySession implements ShellSession {

        private final ShellConnection connection;

        private final ChannelShell channel;

        private final InputStream input;

        private final OutputStream output;

        PtySession(ShellConnection connection, ChannelShell channel, InputStream input, OutputStream output) {
            this.connection = connection;
            this.channel = channel;
            this.input = input;
            this.output = output;
        }

        @Override
        public InputStream getInputStream() {
            return input;
        }

        @Override
        public OutputStream getOutputStream() {
            return output;
        }

        @Override
        public void resize(int columns, int rows, int widthPixels, int heightPixels) {
            // Changes the size of the remote pseudo terminal, for example to 120 columns by 40
            // rows after the local window is resized.
            channel.setPtySize(columns, rows, widthPixels, heightPixels);
        }

        @Override
        public void sendIgnore() {
            try {
                connection.sendIgnore();
            } catch (Exception e) {
                // the connection is gone: isConnected() tells
            }
        }

        @Override
        public boolean isConnected() {
            // True only while the channel is open and the SSH session beneath it is up. A channel
            // whose remote shell has exited reports closed even while the session lives.
            return channel.isConnected() && !channel.isClosed() && connection.isConnected();
        }

        @Override
        public void close() {
            // The channel goes first, then the SSH session together with any jump host connections
            // through ShellConnection.close.
            channel.disconnect();
            connection.close();
        }
    }
}
