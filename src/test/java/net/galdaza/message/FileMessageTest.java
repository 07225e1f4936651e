/*
 * A FileMessagePuller polls messages.txt under a temporary directory URL. A FileMessagePusher
 * writes two lines there, and these must reach the puller's listener as one message. The listener
 * puts each message into a queue, where the test waits up to five seconds. In finally the puller
 * is stopped and joined.
 */
package net.galdaza.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class FileMessageTest {

    @Test
    public void pushedLinesReachPullerListener() throws Exception {
        File dir = Files.createTempDirectory("msg").toFile();
        URL documentBase = dir.toURI().toURL();
        BlockingQueue<String[]> received = new ArrayBlockingQueue<String[]>(10);
        // The listener adds each message to the queue, and add throws once 10 messages are
        // waiting.
        FileMessagePuller puller = new FileMessagePuller(
                (source, message) -> received.add(message), documentBase, "messages.txt", 50, 0);
        puller.start();
        try {
            Thread.sleep(300); // the first polls only set the baseline
            new FileMessagePusher(documentBase, "messages.txt").write(new String[] {"event 1\n", "event 2\n"});
            // Returns null if nothing arrives in five seconds, which assertNotNull reports as a
            // failure.
            String[] message = received.poll(5, TimeUnit.SECONDS);
            assertNotNull("no message pulled", message);
            // element 0 is the time of reading
            assertArrayEquals(new String[] {"event 1", "event 2"}, Arrays.copyOfRange(message, 1, message.length));
        } finally {
            puller.stopRunning();
            puller.join(2000);
        }
    }
}
