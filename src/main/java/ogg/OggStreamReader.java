package ogg;

/**
 * Reassembles Ogg pages from bytes appended to buffer. Bytes from pageStart up to writePosition
 * have been received but not yet consumed.
 */
public class OggStreamReader {

    public int unsynced;
    public int segmentTableSize;
    public int pageBodySize;
    public byte[] savedCrc = new byte[4];
    public int pageStart;
    public int capacity;
    public int writePosition;
    public byte[] buffer;

    public OggPage page = new OggPage();

    public OggStreamReader() {

    }

    //Make spaces
    public int ensureCapacity( int extra )
    {
        // Consumed bytes are dropped by shifting the unread tail to offset 0. For example,
        // pageStart 40 and writePosition 100 move 60 bytes and leave writePosition at 60. Pages
        // returned earlier point into this buffer, so their offsets no longer hold after this.
        if ( pageStart != 0 ) {
            writePosition -= pageStart;
            if ( writePosition > 0 ) {
                System.arraycopy( this.buffer, pageStart, this.buffer, 0, writePosition );
            }
            pageStart = 0;
        }
        if ( extra > capacity - writePosition )
        {
            // Grows with 4096 bytes of slack. The returned offset is where the caller writes,
            // followed by skip with the count written.
            int newCapacity = writePosition + extra + 4096;
            if ( buffer != null ) {
                byte[] newBuffer = new byte[newCapacity];
                System.arraycopy( buffer, 0, newBuffer, 0, buffer.length );
                buffer = newBuffer;
            } else {
                buffer = new byte[newCapacity];
            }
            capacity = newCapacity;
        }
        return writePosition;
    }

    public int getWritePosition() { return writePosition; }

    public void reset()
    {
    }

    public int readPage( OggPage oggPage )
    {
        // Keeps looping past garbage, so only the first skip in a run reports -1. A good page
        // resets unsynced.
        for ( ; ; )
        {
            int n = tryReadPage( oggPage );
            if ( n > 0 ) {
                return 1;
            } else if ( n == 0 ) {
                return 0;
            } else {
                // Garbage bytes were skipped. The first time this happens
                // -1 is reported; after that skipping simply continues.
                if ( unsynced == 0 ) {
                    unsynced = 1;
                    return -1;
                }
            }
        }

    }

    // Advance the write position by the given number of bytes.
    public int skip( int bytes )
    {
        int newWritePosition = writePosition + bytes;
        // Refuses to move past capacity and leaves the position unchanged.
        if ( newWritePosition > capacity ) {
            return -1;
        }
        writePosition = newWritePosition;
        return 0;
    }

    // @return Number of bytes required to read complete page. A positive value
    //         indicates the page has been successfully read. A 0 return value
    //         indicates it could not be read because not enough bytes were available.
    //         A negative value indicates no page was read, just garbage bytes. When
    //         this occurs, its magnitude is the number of bytes that were skipped to
    //         get past the garbage.
    public int tryReadPage( OggPage oggPage )
    {
        int remaining = writePosition - pageStart;
        // A nonzero segmentTableSize means an earlier call parsed the header but lacked the body,
        // so the header is not parsed again.
        if ( segmentTableSize == 0 )
        {
            // The fixed Ogg header is 27 bytes. Byte 26 holds the segment count, and the lacing
            // values after it add up to the body size.
            if (remaining < 27) return 0;
            if (buffer[ pageStart]   != 'O' ||
                    buffer[ pageStart+1] != 'g' ||
                    buffer[ pageStart+2] != 'g' ||
                    buffer[ pageStart+3] != 'S') {
                // Not found. Search for next OggPage if possible.

                segmentTableSize = 0;
                pageBodySize = 0;

                // Resyncs by skipping to the next 'O' after the current start. With none,
                // everything received is discarded and the negative skip length is returned.
                int i = -1; // not found
                byte[] pdata = buffer;
                for (int k=0 ; k<remaining-1 ; k++) {
                    if (pdata[ pageStart+1+k]== 'O') {
                        i = pageStart+1+k;
                        break;
                    }
                }

                if (i == -1) {
                    i = writePosition; // not found
                }
                int oldStart = pageStart;
                pageStart = i;
                return -(i - oldStart);
            }

            int segments = buffer[pageStart+26] & 0xff;
            if (remaining < 27 + segments) {
                return 0;
            }

            for (int i = 0 ; i < segments; ++i) {
                pageBodySize += buffer[pageStart + 27 + i] & 0xff;
            }

            segmentTableSize = 27 + segments;
        }

        if ( pageBodySize + segmentTableSize > remaining )
        {
            return 0;
        }

        // Page has been found with complete header and body.
        synchronized ( savedCrc )
        {
            // Ogg checksums are computed with the CRC field zeroed, so the field is saved and
            // cleared first. Bytes 22 to 25, as left after parseHeader, are then compared with the
            // saved value.
            System.arraycopy( buffer, pageStart + 22, savedCrc, 0, 4 );
            buffer[pageStart + 22] = 0;
            buffer[pageStart + 23] = 0;
            buffer[pageStart + 24] = 0;
            buffer[pageStart + 25] = 0;

            page.data = buffer;
            page.headerStart = pageStart;
            page.headerSize = segmentTableSize;
            page.bodyData = page.data;
            page.bodyStart = page.headerStart + page.headerSize;
            page.bodySize = pageBodySize;
            page.parseHeader();
            if ( ( savedCrc[0] != buffer[pageStart + 22] ) ||
                    ( savedCrc[1] != buffer[pageStart + 23] ) ||
                    ( savedCrc[2] != buffer[pageStart + 24] ) ||
                    ( savedCrc[3] != buffer[pageStart + 25] ) )
            {
                // On mismatch the stored CRC is put back and the search restarts one byte further
                // on.
                System.arraycopy( savedCrc, 0, buffer, pageStart + 22, 4 );
                {
                    // CRC mismatch: search for the next capture pattern.
                    segmentTableSize = 0;
                    pageBodySize = 0;

                    int i = -1; // not found

                    byte[] pdata = buffer;
                    for (int k=0; k < remaining - 1; k++)
                    {
                        if ( pdata[pageStart+1+k] == 'O' )
                        {
                            i = pageStart + 1 + k;
                            break;
                        }
                    }

                    if (i == -1)
                    {
                            i = writePosition; // not found
                    }
                    int oldStart = pageStart;
                    pageStart = i;
                    return -(i - oldStart);
                }
            }
        }
        // crc passed. Page is good.

        if ( oggPage != null )
        {
            oggPage.data = buffer;
            oggPage.headerStart = pageStart;
            oggPage.headerSize = segmentTableSize;
            oggPage.bodyData = oggPage.data;
            oggPage.bodyStart = oggPage.headerStart + oggPage.headerSize;
            oggPage.bodySize = pageBodySize;
        }
        // Clears unsynced so the next garbage run reports -1 again.
        unsynced = 0;
        int rv = segmentTableSize + pageBodySize;
        pageStart += rv;
        segmentTableSize = 0;
        pageBodySize = 0;
        return rv;
    }
}
