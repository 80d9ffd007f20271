package com.valsafen.android.internal.t2;

import com.valsafen.android.internal.buffer.InitSegmentChunk;
import com.valsafen.android.internal.buffer.InputChunk;

import java.nio.ByteBuffer;

/**
 * Where a buffer stands with its init segment: none yet, collecting its bytes, ready for media, waiting for an init
 * after media came without one, or failed on bytes that are no boxes.
 */
public final class StateChecker {
    private enum State { EMPTY, COLLECTING, READY, WAITING, FAILED }

    private State state = State.EMPTY;
    private ByteBuffer collected;
    private boolean initComplete;
    private boolean mediaData;

    public void reset() {
        state = State.EMPTY;
        collected = null;
        initComplete = false;
        mediaData = false;
    }

    /** Starts collecting with the bytes of an init segment. */
    public void setInitChunk(InputChunk chunk) {
        // Duplicated so that reading here leaves the chunk's own position and limit as they are.
        collected = chunk.getData().duplicate();
        examine();
    }

    /** Adds a chunk to the collected init bytes; the chunk of all collected bytes. */
    public InitSegmentChunk accumulate(InputChunk chunk) {
        ByteBuffer previous = collected == null ? ByteBuffer.allocate(0) : collected.duplicate();
        ByteBuffer added = chunk.getData().duplicate();
        // Holds the old bytes followed by the new ones. For example, 100 collected plus 40 added
        // gives 140 bytes, flipped to read from the start.
        collected = ByteBuffer.allocate(previous.remaining() + added.remaining());
        collected.put(previous).put(added).flip();
        examine();
        return new InitSegmentChunk(chunk.getStreamId(), collected.duplicate());
    }

    private void examine() {
        // Each pass starts over as COLLECTING and judges all collected bytes again. initComplete
        // and mediaData only ever turn on here.
        state = State.COLLECTING;
        // Walks whole boxes; each needs at least its 8-byte header in the bytes.
        for (int position = collected.position(); position + 8 <= collected.limit(); ) {
            long size = SampleReader.boxSize(collected, position);
            String type = SampleReader.boxType(collected, position);
            // A size below 8 cannot hold its own header, so the bytes are no boxes.
            if (size < 8) {
                state = State.FAILED;
                return;
            }
            // A moof before any moov is media that came without an init segment.
            if ("moof".equals(type) && !initComplete) {
                state = State.WAITING;
                return;
            }
            // A box running past the collected bytes stays COLLECTING until more bytes come.
            if (position + size > collected.limit()) {
                return;
            }
            initComplete |= "moov".equals(type);
            // A moof after the moov means the init bytes also carry media.
            mediaData |= initComplete && "moof".equals(type);
            position += size;
        }
    }

    public boolean isInitComplete() {
        // False once finishInit has moved the state to READY.
        return initComplete && state == State.COLLECTING;
    }

    /** Whether the init bytes also hold a media segment. */
    public boolean hasMediaData() {
        return mediaData;
    }

    public void markMediaProcessed(InputChunk chunk) {
        mediaData = false;
    }

    public void finishInit() {
        state = State.READY;
        // The collected bytes are dropped; a later accumulate starts from empty.
        collected = null;
    }

    public boolean isReadyForMedia() {
        return state == State.READY;
    }

    public boolean hasFailed() {
        return state == State.FAILED;
    }

    public boolean isWaiting() {
        return state == State.WAITING;
    }
}
