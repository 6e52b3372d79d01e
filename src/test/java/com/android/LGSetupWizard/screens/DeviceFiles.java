/*
 * A JUnit rule that writes test files and directories at given paths and deletes only what it
 * created once the test ends. put and dir push the topmost path each one creates onto a stack.
 * after() pops that stack, latest first, and deletes each recorded tree deepest-first. Paths that
 * already existed are written into but never deleted.
 */
package com.android.LGSetupWizard.screens;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.stream.Stream;

/**
 * Files of the device's image, made at the fixed paths the code reads (absolute ones on this
 * machine, where the tests run as root; relative ones under the working directory) and removed
 * after the test.
 */
public class DeviceFiles extends ExternalResource {
    /**
     * Holds only the topmost newly created path of each put or dir call; after() empties it.
     */
    private final Deque<Path> mMade = new ArrayDeque<>();

    public DeviceFiles put(String path, String text) throws IOException {
        // The path needs a parent component, because the parent directories are made first through
        // dir.
        Path file = Paths.get(path);
        dir(file.getParent().toString());
        // Only a file that didn't exist is recorded. An existing file is overwritten with the new
        // text and stays after the test.
        if (!Files.exists(file)) {
            mMade.push(file);
        }
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    public DeviceFiles dir(String path) throws IOException {
        Path top = null;
        // Climbs to the highest ancestor that doesn't exist yet. For /a/b/c where only /a exists,
        // top becomes /a/b, so deleting /a/b later removes everything this call made.
        for (Path dir = Paths.get(path); dir != null && !Files.exists(dir); dir = dir.getParent()) {
            top = dir;
        }
        // When the whole path already exists, top stays null and nothing is recorded or created.
        if (top != null) {
            mMade.push(top);
            Files.createDirectories(Paths.get(path));
        }
        return this;
    }

    public static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    @Override
    protected void after() {
        while (!mMade.isEmpty()) {
            Path made = mMade.pop();
            // A recorded path may already be gone, for example when a later entry removed it, so
            // it is skipped.
            if (!Files.exists(made)) {
                continue;
            }
            try (Stream<Path> paths = Files.walk(made)) {
                // Reverse order sorts children before their parents, so each directory is empty by
                // the time it is deleted. A failed delete is ignored.
                paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }
}
