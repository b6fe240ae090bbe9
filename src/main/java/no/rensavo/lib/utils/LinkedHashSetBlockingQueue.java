/*
 * Keeps queued elements in one LinkedHashSet guarded by a single ReentrantLock. offer, put and the
 * inherited add insert and signal notEmpty, while poll, take and drainTo remove from the head
 * through dequeue. Only take and the timed poll wait, on notEmpty, and each such wait sits in a
 * loop that rechecks emptiness. The set gives both the FIFO order and the at-most-once rule, so
 * the elements' equals and hashCode decide what counts as a duplicate.
 */
package no.rensavo.lib.utils;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Unbounded, thread-safe FIFO queue that holds each element at most once. Adding an element that
 * is already queued changes nothing (it keeps its place); an element that was polled or removed
 * goes to the end when added again. The iterator walks a snapshot, so the queue may change while
 * it is in use; its remove() removes the last returned element from the queue.
 */
public class LinkedHashSetBlockingQueue<E> extends AbstractQueue<E> implements BlockingQueue<E> {

    /**
     * Every read or write of set happens while lock is held, since LinkedHashSet has no
     * synchronization of its own.
     */
    private final LinkedHashSet<E> set = new LinkedHashSet<>();
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();

    /**
     * Always true, also when the element is already queued: either way it is in the queue.
     */
    @Override
    public boolean offer(E e) {
        // Null is refused because poll and dequeue use null to mean empty.
        if (e == null) throw new NullPointerException();
        lock.lock();
        try {
            set.add(e);
            // Signals even when the element was already present. A woken taker rechecks the set,
            // so an extra signal costs only a wake-up.
            notEmpty.signal();
            return true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean offer(E e, long timeout, TimeUnit unit) {
        // The queue is unbounded, so there is never a wait and the timeout is ignored.
        return offer(e);
    }

    @Override
    public void put(E e) {
        offer(e);
    }

    @Override
    public E poll() {
        lock.lock();
        try {
            return dequeue();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public E poll(long timeout, TimeUnit unit) throws InterruptedException {
        // awaitNanos returns the time still left, so the loop spends one budget across wake-ups.
        // With a 2 second timeout and a wake-up after 0.5 seconds on a still-empty set, about 1.5
        // seconds remain for the next wait; at zero or below the call returns null.
        long nanos = unit.toNanos(timeout);
        lock.lockInterruptibly();
        try {
            // A loop rather than an if, because another consumer may take the element between the
            // signal and this thread regaining the lock.
            while (set.isEmpty()) {
                if (nanos <= 0) return null;
                nanos = notEmpty.awaitNanos(nanos);
            }
            return dequeue();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public E take() throws InterruptedException {
        // lockInterruptibly lets an interrupt end the call even while it waits for the lock, not
        // only inside await.
        lock.lockInterruptibly();
        try {
            while (set.isEmpty()) {
                notEmpty.await();
            }
            return dequeue();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public E peek() {
        lock.lock();
        try {
            // The first element in insertion order is the head that the next poll would return.
            return set.isEmpty() ? null : set.iterator().next();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int size() {
        lock.lock();
        try {
            return set.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int remainingCapacity() {
        // Reports the largest int to mark the queue as unbounded, as BlockingQueue expects.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean contains(Object o) {
        lock.lock();
        try {
            return set.contains(o);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean remove(Object o) {
        lock.lock();
        try {
            return set.remove(o);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void clear() {
        lock.lock();
        try {
            set.clear();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Iterator<E> iterator() {
        final ArrayList<E> snapshot;
        lock.lock();
        try {
            // Copies under the lock so the iterator never touches set itself. It sees the elements
            // as they were at this moment, and later offers or polls don't show in it.
            snapshot = new ArrayList<>(set);
        } finally {
            lock.unlock();
        }
        final Iterator<E> it = snapshot.iterator();
        return new Iterator<E>() {
            private E last;

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public E next() {
                last = it.next();
                return last;
            }

            @Override
            public void remove() {
                // Elements are never null, so a null last means next has not been called yet or
                // that element was already removed.
                if (last == null) throw new IllegalStateException();
                // Goes through the outer remove, which takes the lock. It returns false with no
                // effect if the element already left the queue after the snapshot.
                LinkedHashSetBlockingQueue.this.remove(last);
                last = null;
            }
        };
    }

    @Override
    public int drainTo(Collection<? super E> c) {
        return drainTo(c, Integer.MAX_VALUE);
    }

    @Override
    public int drainTo(Collection<? super E> c, int maxElements) {
        // BlockingQueue forbids draining a queue into itself.
        if (c == this) throw new IllegalArgumentException();
        lock.lock();
        try {
            int n = 0;
            E e;
            // Holds the lock for the whole drain, so no other thread sees a half-drained queue. A
            // maxElements of zero or less moves nothing and returns 0.
            while (n < maxElements && (e = dequeue()) != null) {
                c.add(e);
                n++;
            }
            return n;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Takes the oldest element, or null when empty. The caller holds the lock.
     */
    private E dequeue() {
        // The set's iterator starts at the oldest insertion, and removing through it deletes that
        // same entry without a second lookup.
        Iterator<E> it = set.iterator();
        if (!it.hasNext()) return null;
        E e = it.next();
        it.remove();
        return e;
    }
}
