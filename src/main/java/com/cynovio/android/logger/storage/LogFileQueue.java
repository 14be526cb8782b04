/*
 * Keeps LogFile entries in a LinkedList that is re-sorted by File's natural path order after every
 * insertion, whether through addFirst, addLast, offer, offerFirst, offerLast or push. Because of
 * this, insertion methods do not control position: the head is always the lexicographically
 * smallest path and the tail the largest. Peek, poll and remove methods read or take from these
 * ends without sorting.
 */
package com.cynovio.android.logger.storage;

import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

class LogFileQueue extends AbstractQueue<LogFile> implements Deque<LogFile> {

    /**
     * Stays in path order after each insertion; its ends are what the peek, poll and remove
     * methods return.
     */
    private LinkedList<LogFile> files;

    LogFileQueue(Collection<? extends LogFile> collection) {
        this.files = new LinkedList<>(collection);
        sortFiles();
    }

    /**
     * Collections.sort uses File.compareTo, which compares path strings, so for names like
     * <uuid>.tlog in one directory the order follows the UUID text.
     */
    private void sortFiles() {
        Collections.sort(files);
    }

    @Override
    public LogFile getFirst() {
        return files.getFirst();
    }

    @Override
    public Iterator<LogFile> descendingIterator() {
        return files.descendingIterator();
    }

    @Override
    public void addFirst(LogFile file) {
        // Sorting right after the insert moves the file to its path-ordered place, which is not
        // necessarily the front.
        files.addFirst(file);
        sortFiles();
    }

    @Override
    public LogFile getLast() {
        return files.getLast();
    }

    @Override
    public Iterator<LogFile> iterator() {
        return files.iterator();
    }

    @Override
    public void addLast(LogFile file) {
        files.addLast(file);
        sortFiles();
    }

    @Override
    public LogFile peek() {
        return files.peek();
    }

    @Override
    public boolean offer(LogFile file) {
        if (files.offer(file)) {
            sortFiles();
            return true;
        }
        return false;
    }

    @Override
    public LogFile peekFirst() {
        return files.peekFirst();
    }

    @Override
    public boolean offerFirst(LogFile file) {
        addFirst(file);
        return true;
    }

    @Override
    public LogFile peekLast() {
        return files.peekLast();
    }

    @Override
    public boolean offerLast(LogFile file) {
        addLast(file);
        return true;
    }

    @Override
    public LogFile poll() {
        // Removals need no re-sort, since taking an element from an end keeps the remaining list
        // ordered.
        return files.poll();
    }

    @Override
    public void push(LogFile file) {
        addFirst(file);
    }

    @Override
    public boolean removeFirstOccurrence(Object o) {
        return files.removeFirstOccurrence(o);
    }

    @Override
    public boolean removeLastOccurrence(Object o) {
        return files.removeLastOccurrence(o);
    }

    @Override
    public LogFile pollFirst() {
        return files.pollFirst();
    }

    @Override
    public int size() {
        return files.size();
    }

    @Override
    public LogFile pollLast() {
        return files.pollLast();
    }

    @Override
    public LogFile pop() {
        return removeFirst();
    }

    @Override
    public LogFile removeFirst() {
        return files.removeFirst();
    }

    @Override
    public LogFile removeLast() {
        return files.removeLast();
    }
}
