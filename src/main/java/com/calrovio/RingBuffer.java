/*
 * Fixed-size circular byte queue shared between threads; each method locks the instance. write()
 * never blocks; when the queue is full it overwrites the oldest bytes and moves the read position
 * forward. read() is all-or-nothing or partial, and emptying the queue resets both positions to 0.
 */
package com.calrovio;

public class RingBuffer {
    private int capacity;
    // next byte to write
    private int writePos;
    // next byte to read
    private int readPos;

    private byte[] buffer;
    //total writeBytes-totalReadBytes in ringBuffer
    private int size = 0;
    //buffer limit for current ringBuffer
    private int limit;


    public RingBuffer(int size) {
        this.capacity = size;
        buffer = new byte[size];
        limit = this.capacity;
        writePos = 0;
        readPos = 0;
    }

    public void clear() {
        synchronized (this) {
            size = 0;
            limit = this.capacity;
            writePos = 0;
            readPos = 0;
        }
    }

    public int write(byte[] src, int offset, int bytes) {

        synchronized (this) {
            if (bytes == 0) return size;
            int realBytes = bytes;
            int realOffset = offset;
            // Input larger than the whole buffer keeps only its last capacity bytes: with capacity
            // 10, writing 25 bytes copies from offset + 15.
            if (bytes > this.capacity) {
                realOffset = offset + bytes - this.capacity;
                realBytes = this.capacity;
            }

            // Copies up to the end of the array first, then wraps to index 0 for the rest: with
            // capacity 10 and writePos 8, five bytes go to 8-9 and 0-2, leaving writePos at 3.
            int writeBytes = limit - writePos;
            if (writeBytes >= realBytes) {
                writeBytes = realBytes;
            }

            System.arraycopy(src, realOffset, buffer, writePos, writeBytes);
            writePos += writeBytes;
            realOffset += writeBytes;
            if (writePos == limit) {
                writePos = 0;
            }

            int remainBytes = 0;
            if (realBytes > writeBytes)
                remainBytes = realBytes - writeBytes;

            if (remainBytes > 0) {
                System.arraycopy(src, realOffset, buffer, writePos, remainBytes);
                writePos += remainBytes;
            }

            size += realBytes;
            // On overflow the oldest bytes were overwritten, so the queue is full and the oldest
            // surviving byte sits at writePos.
            if (size >= this.capacity) {
                size = this.capacity;
                readPos = writePos;
            }

            return size;
        }
    }

    /**
     * With checkLimit false it returns 0 unless the requested number of bytes is buffered; with
     * true it reads what is there. The result counts the bytes actually copied.
     */
    public int read(byte[] targetBuffer, int offset, int bytes, boolean checkLimit) {
        int readBytes = 0;
        synchronized (this) {
            if (size < bytes && !checkLimit) {
                return 0;
            }
            int dataBytes;

            dataBytes = limit - readPos;
            if (dataBytes >= size) {
                dataBytes = size;
            }
            // bytes available before the end of the buffer
            int firstChunkAvailable = dataBytes;

            if (dataBytes >= bytes) {
                dataBytes = bytes;
                readBytes = dataBytes;
            } else {
                readBytes += dataBytes;
            }

            System.arraycopy(buffer, readPos, targetBuffer, offset, dataBytes);
            readPos += dataBytes;
            if (readPos == limit) {
                readPos = 0;
            }

            // After a wrap the second chunk starts at index 0: with capacity 10, readPos 8 and
            // size 5, reading 4 takes 2 bytes from 8-9 and 2 from 0-1.
            int remainBytes = bytes - dataBytes;
            offset += dataBytes;
            if (remainBytes > 0) {
                dataBytes = 0;
                if (size > firstChunkAvailable) {
                    dataBytes = size - firstChunkAvailable;
                }
                if (dataBytes >= remainBytes) {
                    dataBytes = remainBytes;
                }
                readBytes += dataBytes;
                System.arraycopy(buffer, readPos, targetBuffer, offset, dataBytes);
                readPos += dataBytes;
            }
            size -= bytes;
            if (size <= 0) {
                size = 0;
                writePos = 0;
                readPos = writePos;
            }

            return readBytes;
        }
    }
}
