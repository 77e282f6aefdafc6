package com.lannevan.core.shell.session;

import java.io.InputStream;
import java.io.OutputStream;

/** An interactive shell on a pseudo terminal of a remote host. */
public interface ShellSession {

    /** What the terminal shows. */
    InputStream getInputStream();

    /** What is typed into the terminal. */
    OutputStream getOutputStream();

    void resize(int columns, int rows, int widthPixels, int heightPixels);

    /** Sends an SSH ignore message, which keeps the connection alive. */
    void sendIgnore();

    boolean isConnected();

    void close();
}
