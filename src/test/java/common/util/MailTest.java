/*
 * Sends a message through DownloadAccess, using e-mail services read from a generated
 * email.services.ini. The messages go to a python SMTP sink that writes each mail it receives as a
 * file. The send helper gathers every callback answer and waits until an error arrives or a
 * success carries SENT. The test checks delivery through an enabled service and refusal by a
 * disabled one.
 */
package common.util;

import static org.junit.jupiter.api.Assertions.*;

import ipas.StartSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sends mail through an e-mail service of email.services.ini to the SMTP sink stand-in. */
class MailTest {

    /**
     * Returns all answers in arrival order, so callers can check the first one for progress and
     * the last one for the outcome.
     */
    static List<ResponseInfo> send(DownloadAccess access, MailMessage m) throws Exception {
        List<ResponseInfo> answers = new CopyOnWriteArrayList<ResponseInfo>();
        CountDownLatch end = new CountDownLatch(1);
        // Callbacks may come from another thread, which is why answers go into a copy-on-write
        // list and the test waits on a latch.
        access.getAccess(new UpdateInfo()).call(m, new ResponseCallback() {
            // Any error ends the wait at once, so a refusal yields a list holding just that
            // answer.
            public void onError(ResponseInfo r) {
                answers.add(r);
                end.countDown();
            }

            public void onSuccess(ResponseInfo r) {
                answers.add(r);
                // Success answers that lack SENT, such as the EMAILING progress answer, are kept
                // but do not end the wait.
                if (r.hasFlag(ResponseInfo.SENT)) end.countDown();
            }
        });
        assertTrue(end.await(20, TimeUnit.SECONDS));
        return answers;
    }

    @Test
    void deliversThroughServiceAndRefusesDisabledService(@TempDir Path dir) throws Exception {
        // The port is probed free here and handed to the sink, which binds it later.
        int port = StartSupport.freePort();
        Path ini = dir.resolve("email.services.ini");
        // Two services: "Local Mail" points at the sink with Security=NONE, and "Old Mail" is
        // switched off with Enabled=false.
        Files.writeString(ini, "[Local Mail]\nSmtpHost=127.0.0.1\nSmtpPort=" + port
                + "\nSecurity=NONE\n\n[Old Mail]\nSmtpHost=127.0.0.1\nEnabled=false\n");
        EmailServiceList services = new EmailServiceList(ini.toFile());
        // The sink's output is discarded, and each mail it receives is written under dir/mail.
        Process sink = new ProcessBuilder("python3", "stubs/smtp_sink.py", "--port", Integer.toString(port),
                "--dir", dir.resolve("mail").toString()).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            // Waits until the sink accepts connections, trying up to 100 times at 100 ms
            // intervals, before anything is sent.
            StartSupport.awaitPort(port);
            MailMessage m = new MailMessage();
            m.setFrom("student@example.org");
            m.setTo("teacher@example.org");
            m.setSubject("Your sign-in password");
            m.setBody("Your password is tuba7.");

            // The lower-case name still finds the "Local Mail" section.
            List<ResponseInfo> sent = send(new DownloadAccess(services.findService("local mail"),
                    "student@example.org", "secret"), m);
            assertTrue(sent.get(0).hasFlag(ResponseInfo.EMAILING));
            ResponseInfo last = sent.get(sent.size() - 1);
            assertTrue(last.hasFlag(ResponseInfo.SENT) && last.hasFlag(ResponseInfo.SUCCESS), last.getMessage());
            File[] mails = dir.resolve("mail").toFile().listFiles();
            // Exactly one mail file means the message was delivered once.
            assertEquals(1, mails.length);
            String text = Files.readString(mails[0].toPath());
            assertTrue(text.contains("Subject: Your sign-in password"));
            assertTrue(text.contains("Your password is tuba7."));
            // The X-Sink-To header is expected to hold the envelope recipient, checked here in
            // angle brackets.
            assertTrue(text.contains("X-Sink-To: <teacher@example.org>"));

            List<ResponseInfo> refused = send(new DownloadAccess(services.findService("Old Mail"), "a@b.c", ""), m);
            // A single answer means the refusal came straight through onError, with no progress
            // answer first.
            assertEquals(1, refused.size());
            assertFalse(refused.get(0).hasFlag(ResponseInfo.SUCCESS));
        } finally {
            // Stops the sink even when an assertion above fails, so the process does not outlive
            // the test.
            sink.destroy();
        }
    }
}
