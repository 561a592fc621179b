package com.evmetro;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Starts the plug-in in the stand-in server, in a folder of its own, and types lines into it. */
abstract class ServerTest {
    @TempDir
    Path dir;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(dir.toFile(), getClass().getClassLoader(),
                new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    /** What the server printed for these lines. */
    String run(String... lines) {
        printed.reset();
        for (String line : lines) server.line(line);
        return printed.toString(StandardCharsets.UTF_8);
    }

    Path configFile() { return dir.resolve("plugins/EvmeTro/config.yml"); }

    FileConfiguration config() { return FileConfiguration.load(configFile().toFile()); }

    /** Edits config.yml on disk, replacing the first match. */
    void edit(String regex, String replacement) throws IOException {
        Files.writeString(configFile(), Files.readString(configFile()).replaceFirst(regex, replacement));
    }

    /** The number printed before the words, e.g. count(out, "blocks destroyed"). */
    static int count(String out, String words) {
        Matcher m = Pattern.compile("(\\d+) " + words).matcher(out);
        assertTrue(m.find(), out);
        return Integer.parseInt(m.group(1));
    }
}
