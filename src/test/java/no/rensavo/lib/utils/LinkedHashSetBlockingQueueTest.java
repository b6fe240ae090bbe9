package no.rensavo.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * The offline download/delete queues: ids come out in the order they were queued, each id is queued
 * once, and a failed id that is added again after its poll goes to the end.
 */
public class LinkedHashSetBlockingQueueTest {

    @Test
    public void pollsInInsertionOrderAndHoldsEachIdOnce() {
        LinkedHashSetBlockingQueue<String> queue = new LinkedHashSetBlockingQueue<>();
        queue.add("1");
        queue.add("2");
        queue.add("1");
        queue.add("3");
        queue.add("2");

        assertEquals(3, queue.size());
        assertEquals(Arrays.asList("1", "2", "3"), new ArrayList<>(queue));
        assertEquals("1", queue.poll());
        assertEquals("2", queue.poll());
        assertEquals("3", queue.poll());
        assertNull(queue.poll());
    }

    @Test
    public void readdedAfterPollGoesToTheEnd() {
        LinkedHashSetBlockingQueue<String> queue = new LinkedHashSetBlockingQueue<>();
        queue.add("1");
        queue.add("2");
        String failed = queue.poll();
        queue.add(failed);

        assertEquals(Arrays.asList("2", "1"), new ArrayList<>(queue));
    }

    @Test
    public void removedIdIsNoLongerPolledAndIteratingAllowsChanges() {
        LinkedHashSetBlockingQueue<String> queue = new LinkedHashSetBlockingQueue<>();
        queue.add("1");
        queue.add("2");
        queue.add("3");
        queue.remove("2");

        for (String id : queue) {
            queue.add(id + "0");
        }

        assertEquals(Arrays.asList("1", "3", "10", "30"), new ArrayList<>(queue));
    }
}
