/*
 * Holds the camera enum passed to the capture preview; front is its only constant.
 */
package com.mitevan.view;

/**
 * The camera recorder of the chat. The capture preview is told which camera took its picture.
 */
public class VideoRecorder {

    /** The camera in use; the front camera's pictures come mirrored and are turned back. */
    public enum CameraScene {
        front
    }
}
