/*
 * Stand-in for ChatState of the forked Smack that the app was built with. The fork adds the states
 * recording and stopRecording (a voice message is being recorded, or no longer) to the chat states
 * of XEP-0085; upstream Smack 4.2.3's enum lacks them, so this one takes its place on the class path.
 */
package org.jivesoftware.smackx.chatstates;

public enum ChatState {
    active, composing, paused, inactive, gone, recording, stopRecording
}
