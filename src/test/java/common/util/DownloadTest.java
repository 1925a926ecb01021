/*
 * Tests DownloadManager against a python http.server that serves stubs/publisher on a free local
 * port, started once for the whole class and stopped after the last test. Each test opens a task
 * through run, which records the task's status events and waits until errorOccurred is called. The
 * last recorded event is then read as the outcome. The tests cover a download into the cache that
 * is then unzipped and, on a second run, reused, then a 404, a refused connection and a modal task
 * given a malformed address.
 */
package common.util;

import static org.junit.jupiter.api.Assertions.*;

import ipas.StartSupport;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Downloads from the publisher stand-in (python http.server) into the cache, and unzips. */
class DownloadTest {

    /**
     * Set once in startServer and shared by every test, so all URLs point at the same server
     * process.
     */
    static int port;

    @BeforeAll
    static void startServer() throws Exception {
        // serve probes for a free port, starts the server on it and returns only once a socket
        // connects, so the first test can connect at once.
        port = StartSupport.serve(new File("stubs/publisher"));
    }

    @AfterAll
    static void stopServer() throws Exception {
        StartSupport.stopServers();
    }

    /** Runs a task and returns its events, the COMPLETE one last. */
    static List<UpdateEvent> run(DownloadManager dm, String url) throws Exception {
        // A copy-on-write list, because the listener may add events on the task's thread while the
        // test thread later reads the list.
        List<UpdateEvent> events = new CopyOnWriteArrayList<UpdateEvent>();
        // Released only by errorOccurred, so run waits until the task reports through that
        // callback.
        CountDownLatch end = new CountDownLatch(1);
        dm.openTask(new URL(url), true).start(new UpdateListener() {
            public void statusChanged(UpdateEvent e) {
                events.add(e);
            }

            public void errorOccurred(UpdateEvent e) {
                end.countDown();
            }
        });
        // Fails the test after 20 seconds instead of letting a task that never calls errorOccurred
        // hang the run.
        assertTrue(end.await(20, TimeUnit.SECONDS));
        return events;
    }

    static boolean has(List<UpdateEvent> events, int status) {
        // True if at least one event carries the status, wherever it falls in the list.
        return events.stream().anyMatch(e -> e.hasStatus(status));
    }

    @Test
    void downloadsIntoCacheThenUnzipsAndReusesUnchangedCopy(@TempDir Path dir) throws Exception {
        DownloadManager dm = new DownloadManager(dir.resolve("cache").toString(), null);
        // With the root "acme/", the URL path /acme/band/1001/extras/sheets.zip is cached as
        // cache/band/1001/extras/sheets.zip, as the asserts below check.
        dm.setRootPath("acme/");
        String url = "http://127.0.0.1:" + port + "/acme/band/1001/extras/sheets.zip";

        List<UpdateEvent> first = run(dm, url);
        // The final event decides the outcome. Its message becomes the failure text if it is not a
        // successful COMPLETE.
        UpdateEvent done = first.get(first.size() - 1);
        assertTrue(done.hasStatus(UpdateEvent.COMPLETE) && done.isSuccess(), done.getMessage());
        assertTrue(has(first, UpdateEvent.DOWNLOADED));
        File cached = dir.resolve("cache/band/1001/extras/sheets.zip").toFile();
        assertEquals(cached, done.getFile());
        assertEquals(cached.getPath(), dm.getCachedUrl(new URL(url)).getPath());

        // extract returns the entry names in no promised order, so they are sorted before
        // comparing.
        String[] names = new ZipExtractor().extract(cached.getPath(), dir.resolve("out").toString());
        Arrays.sort(names);
        assertArrayEquals(new String[] { "sheet1.txt", "sheet2.txt" }, names);
        assertTrue(Files.readString(dir.resolve("out/sheet1.txt")).startsWith("Long tones"));

        // the server answers 304 to If-Modified-Since: the cached copy is used, not fetched again
        DownloadManager again = new DownloadManager(dir.resolve("cache").toString(), null);
        // A new manager on the same cache folder, so only the files on disk link the two runs, not
        // any state held in memory.
        again.setRootPath("acme/");
        List<UpdateEvent> second = run(again, url);
        // No DOWNLOADED event means the file was not fetched again, yet the run still ends in
        // success.
        assertFalse(has(second, UpdateEvent.DOWNLOADED));
        assertTrue(second.get(second.size() - 1).isSuccess());
    }

    @Test
    void reportsMissingFileAndNoConnection(@TempDir Path dir) throws Exception {
        DownloadManager dm = new DownloadManager(dir.toString(), null);
        // The server has no such file, and the 404 answer is expected to surface as NOT_FOUND on
        // the final event.
        List<UpdateEvent> missing = run(dm, "http://127.0.0.1:" + port + "/acme/none.ini");
        assertEquals(UpdateEvent.NOT_FOUND, missing.get(missing.size() - 1).getError());

        // freePort closes its probe socket before returning, so nothing listens on that port and
        // the connection is refused.
        List<UpdateEvent> offline = run(dm, "http://127.0.0.1:" + StartSupport.freePort() + "/x.ini");
        assertEquals(UpdateEvent.NO_CONNECTION, offline.get(offline.size() - 1).getError());
        assertFalse(offline.get(offline.size() - 1).isSuccess());
    }

    @Test
    void modalTaskWithMalformedAddressFailsInsteadOfHanging(@TempDir Path dir) throws Exception {
        // createTask gives a task with no URL yet. It is made modal and then handed an address
        // that cannot be parsed.
        ModalDialog task = new DownloadManager(dir.toString(), null).createTask(true);
        task.setModal(true);
        task.setUrl("no address");
        CountDownLatch end = new CountDownLatch(1);
        task.start(new UpdateListener() {
            public void errorOccurred(UpdateEvent e) {
                // Only FAILED releases the latch, so any other error, or none at all, makes the
                // await below time out.
                if (e.getError() == UpdateEvent.FAILED) end.countDown();
            }
        });
        assertTrue(end.await(20, TimeUnit.SECONDS));
    }
}
