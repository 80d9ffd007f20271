package com.valsafen.mediacodec.playerext;

/**
 * Result, states and messages of the pipeline's players and their threads.
 */
interface PlayerConstants {
    int AV_OK = 0;

    int AV_PLAY_STATE = 1;
    int AV_PAUSE_STATE = 2;
    int AV_SEEK_STATE = 3;
    int AV_STOP_STATE = 4;

    /** The player's state changed: apply it. */
    int AV_CHANGE_STATE_EVENT = 1001;
    /** Go on playing: render, decode the next sample. */
    int AV_PLAY_PAUSED_EVENT = 1002;
}
