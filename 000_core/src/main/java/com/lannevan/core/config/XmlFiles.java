package com.lannevan.core.config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Writes a settings file through a temporary file, so a failed write leaves the old file intact. */
final class XmlFiles {

    private XmlFiles() {
    }

    static void write(File file, String xml) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        Files.createDirectories(parent.toPath());
        File temp = new File(parent, file.getName() + ".tmp");
        Files.write(temp.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
