/*
 * Wraps the standard output of a JSch exec channel as an InputStream, with reads passing straight
 * through. When the output reaches its end, the exit status is checked, and a positive status
 * becomes an IOException carrying the collected standard error. Before the caller reads,
 * ShellConnection.exec may call awaitUserSwitch. That method consumes su or sudo's prompt and the
 * ready marker, so the stream starts at the command's own output. Closing disconnects the channel
 * and releases any thread blocked in awaitClosed.
 */
package com.lannevan.core.shell.session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import com.jcraft.jsch.ChannelExec;
import com.lannevan.core.api.UserException;
import com.lannevan.core.shell.config.SudoConfig;

/**
 * The standard output of a command running on a shell host. When the output ends, a command that failed throws an
 * IOException with its error output. Closing the stream ends the command.
 */
public final class RemoteCommand extends InputStream {

    private final ChannelExec channel;

    private final InputStream output;

    /**
     * Filled by JSch as the channel's error stream, and read only once the output has ended.
     */
    private final ByteArrayOutputStream errors;

    /**
     * Has a single count, so the first close releases every thread waiting in awaitClosed.
     */
    private final CountDownLatch closed = new CountDownLatch(1);

    RemoteCommand(ChannelExec channel, InputStream output, ByteArrayOutputStream errors) {
        this.channel = channel;
        this.output = output;
        this.errors = errors;
    }

    /**
     * Waits until sudo or su has switched the user, answering its password prompt with the configured password.
     * Fails with a {@link UserException} when the switch is refused.
     */
    void awaitUserSwitch(SudoConfig sudo, String encoding, int timeoutMs) throws IOException {
        String user = StringUtils.defaultIfEmpty(sudo.getUser(), "root");
        // Stays null when no password is required, which makes any prompt a failure. A required
        // but unset password becomes empty.
        String password = sudo.isPasswordRequired() ? StringUtils.defaultString(sudo.getPassword()) : null;
        long deadline = System.currentTimeMillis() + timeoutMs;
        StringBuilder seen = new StringBuilder();
        boolean answered = false;
        while (true) {
            // Reads one byte at a time and only while bytes are waiting, so it never blocks and
            // can still see a prompt that has no newline after it.
            if (output.available() > 0) {
                seen.append((char) output.read());
                // The marker must end a line, with either LF or CRLF. For example, seen ending in
                // "#shell-ready#\r\n" returns and leaves the command's output unread in the
                // stream.
                if (StringUtils.endsWithAny(seen, ShellConnection.READY + "\n", ShellConnection.READY + "\r\n")) {
                    return;
                }
                continue;
            }
            // Only the last, unfinished line is checked for a prompt. For example, "Last login
            // ...\nPassword: " gives "Password:".
            String line = seen.substring(seen.lastIndexOf("\n") + 1).trim();
            // Checked only when no bytes are waiting, so output already sent is consumed before a
            // closed channel or a timeout is reported.
            if (channel.isClosed() || System.currentTimeMillis() > deadline) {
                close();
                throw new UserException("Cannot switch to user " + user + ": "
                        + StringUtils.defaultIfBlank(seen.toString().trim(), "no answer"));
            }
            // A line ending in a colon is taken as a password prompt.
            if (line.endsWith(":")) {
                // A second prompt after answering means the password was refused. A prompt with no
                // password to give fails at once.
                if (password == null || answered) {
                    close();
                    throw new UserException(answered ? "Cannot switch to user " + user + ": " + seen.toString().trim()
                            : "Switching to user " + user + " asks for a password: " + line);
                }
                // The password is encoded in the host's terminal encoding, or UTF-8 when none is
                // set.
                Charset charset = Charset.forName(StringUtils.defaultIfEmpty(encoding, "UTF-8"));
                OutputStream input = channel.getOutputStream();
                input.write((password + '\n').getBytes(charset));
                input.flush();
                answered = true;
                // Clearing seen drops the answered prompt, so it is not answered twice. Any later
                // prompt counts as a second one.
                seen.setLength(0);
                continue;
            }
            // Sleeps 10 ms between polls while nothing is waiting.
            pause();
        }
    }

    @Override
    public int read() throws IOException {
        // End of stream triggers the exit status check, so a failed command throws instead of
        // returning -1.
        int value = output.read();
        if (value < 0) {
            checkExitStatus();
        }
        return value;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Same end-of-stream check as read(), for bulk reads.
        int count = output.read(buffer, offset, length);
        if (count < 0) {
            checkExitStatus();
        }
        return count;
    }

    @Override
    public int available() throws IOException {
        return output.available();
    }

    /** All the output, as UTF-8 text. */
    public String readAll() throws IOException {
        // IOUtils reads through read(byte[], int, int), so a failing command throws from here too.
        return IOUtils.toString(this, StandardCharsets.UTF_8);
    }

    private void checkExitStatus() throws IOException {
        // JSch sets the exit status only once the channel closes. This waits for that for at most
        // 200 pauses of 10 ms, about two seconds.
        for (int i = 0; !channel.isClosed() && i < 200; i++) {
            pause();
        }
        int status = channel.getExitStatus();
        // Only a positive status throws. Zero, and the -1 that JSch reports while no status is
        // known, both return normally.
        if (status > 0) {
            // The error output is used when present; otherwise the message names the status, for
            // example "The command ended with status 2".
            String message = errors.toString(StandardCharsets.UTF_8).trim();
            throw new IOException(message.isEmpty() ? "The command ended with status " + status : message);
        }
    }

    @Override
    public void close() {
        channel.disconnect();
        closed.countDown();
    }

    /** Waits until the stream is closed or the thread is interrupted. */
    public void awaitClosed() {
        try {
            closed.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller and returns even though the stream may
            // still be open.
            Thread.currentThread().interrupt();
        }
    }

    private static void pause() throws InterruptedIOException {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and turns it into an InterruptedIOException, so the
            // polling loops stop.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        }
    }
}
