package me.reduz.soulbound;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;

import standin.Host;

/** Boots the mod through the stand-in host, as the program does; each test class runs in its own JVM. */
abstract class HostTest {
    static final Path DATA_FILE = Paths.get("config", "soulbound", "playerdata.json");
    static Host host;

    /** Boots with the given config.json, or with none so that the defaults are written; Steve is the local player. */
    static void boot(String config) throws Exception {
        Files.createDirectories(DATA_FILE.getParent());
        Files.deleteIfExists(DATA_FILE.resolveSibling("config.json"));
        if (config != null) {
            Files.writeString(DATA_FILE.resolveSibling("config.json"), config);
        }
        host = Host.boot();
        host.run("join Steve");
    }

    @BeforeEach
    void knownState() throws IOException {
        Soulbound.getPlayerDataMap().clear();
        Files.deleteIfExists(DATA_FILE);
        Host.log().clear();
    }

    static Soulbound.PlayerData data(String name) {
        return Soulbound.getPlayerDataMap().computeIfAbsent(uuid(name), k -> new Soulbound.PlayerData());
    }

    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    static void said(String... lines) {
        for (String line : lines) {
            assertTrue(Host.log().contains(line), () -> "not printed: " + line + "\nprinted: " + Host.log());
        }
    }

    static void run(String... lines) {
        for (String line : lines) {
            host.run(line);
        }
    }
}
