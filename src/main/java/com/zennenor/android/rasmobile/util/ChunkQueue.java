/*
 * Buffers incoming byte arrays as a FIFO of chunks and lets callers pull exact-sized blocks that
 * may span chunk boundaries. totalBytes counts unread bytes across all chunks, and readOffset is
 * the read position inside the head chunk. Arrays are kept by reference and only their first
 * length bytes are used. The class has no synchronization.
 */
package com.zennenor.android.rasmobile.util;

import java.util.LinkedList;
import java.util.Queue;

public class ChunkQueue {
    private class Chunk {
        public byte[] data;
        public int length;

        public Chunk(byte[] data, int length) {
            this.data = data;
            this.length = length;
        }
    }

    public void enqueue(byte[] data, int length) {
        if (length > 0) {
            totalBytes += length;
            chunks.add(new Chunk(data, length));
        }
    }

    /**
     * Returns false without consuming anything when fewer than size bytes are queued. For example,
     * with chunks of 3 and 5 bytes and size 4, it copies 3 bytes, drops the first chunk, copies 1
     * more and leaves readOffset at 1.
     */
    public boolean readInto(byte[] target, int size) {
        if (size > totalBytes) {
            return false;
        }
        totalBytes -= size;

        int filled = 0;
        Chunk c = chunks.peek();
        int availableInChunk = c.length - readOffset;
        int remaining = size;
        while (remaining > availableInChunk) {
            System.arraycopy(c.data, readOffset, target, filled, availableInChunk);
            filled += availableInChunk;
            remaining -= availableInChunk;
            chunks.remove();
            c = chunks.peek();
            readOffset = 0;
            availableInChunk = c.length - readOffset;
        }

        System.arraycopy(c.data, readOffset, target, filled, remaining);
        readOffset += remaining;
        // A fully consumed head chunk is dropped so that the next read starts at a chunk with
        // unread data.
        if (readOffset == c.length) {
            chunks.remove();
            readOffset = 0;
        }
        return true;
    }

    Queue<Chunk> chunks = new LinkedList<Chunk>();
    int totalBytes;
    int readOffset = 0;
}
