/*
 * Puts two recording back ends behind one small state machine: INITIALIZING after construction,
 * READY after prepare(), RECORDING after start(), STOPPED after stop(), and ERROR after any
 * failure or out-of-order call. In uncompressed mode a background thread copies AudioRecord
 * buffers into a RandomAccessFile behind a 44-byte placeholder header. stop() ends that thread,
 * then rewrites the header with the real byte count. The state field is volatile because it is
 * also the loop condition of that thread. Compressed mode hands the file path and the whole
 * lifecycle to MediaRecorder.
 */
package com.mitevan.controller;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.mitevan.utilities.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a file: uncompressed as a 16-bit mono PCM WAV file through
 * AudioRecord (the mini-call recordings, "*.wav"), compressed as AMR through MediaRecorder.
 * Use: setOutputFile, prepare, start, stop, release; after release a new instance is needed.
 * Calls in the wrong state are logged and leave the recorder in the ERROR state.
 */
public class ExtAudioRecorder {

    /**
     * No method moves a recorder out of STOPPED except into ERROR, so a new recording needs a new
     * instance.
     */
    public enum State {
        INITIALIZING, READY, RECORDING, ERROR, STOPPED
    }

    private static final String TAG = "ExtAudioRecorder";
    /**
     * getInstance() tries these from highest to lowest; the first rate that constructs cleanly
     * wins.
     */
    private static final int[] SAMPLE_RATES = {44100, 22050, 11025, 8000};
    private static final short CHANNELS = 1;
    private static final short BITS_PER_SAMPLE = 16;
    private static final int WAV_HEADER_SIZE = 44;

    private final boolean rUncompressed;
    private AudioRecord audioRecorder;
    private MediaRecorder mediaRecorder;
    private int sampleRate;
    private int bufferSize;
    private String filePath;
    private RandomAccessFile randomAccessWriter;
    private Thread recordingThread;
    /**
     * Counts the PCM bytes written so far. Only the recording thread adds to it, and stop() reads
     * it only after joining that thread.
     */
    private volatile int payloadSize;
    private volatile State state;

    /**
     * Delegates to getInstance() unchanged.
     */
    public static ExtAudioRecorder getInstanse(Boolean recordingCompressed) {
        return getInstance(recordingCompressed);
    }

    /**
     * An uncompressed recorder at the highest of 44100, 22050, 11025 and 8000 Hz that the device
     * accepts, or a compressed one.
     */
    public static ExtAudioRecorder getInstance(Boolean recordingCompressed) {
        if (recordingCompressed) {
            return new ExtAudioRecorder(false, 0);
        }
        // If every rate fails, the loop ends with the 8000 Hz attempt, and that instance is
        // returned in the ERROR state rather than null.
        ExtAudioRecorder result = null;
        for (int rate : SAMPLE_RATES) {
            result = new ExtAudioRecorder(true, rate);
            if (result.state == State.INITIALIZING) {
                break;
            }
        }
        return result;
    }

    private ExtAudioRecorder(boolean uncompressed, int sampleRate) {
        rUncompressed = uncompressed;
        try {
            if (rUncompressed) {
                this.sampleRate = sampleRate;
                int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                // getMinBufferSize returns an error code of zero or below for parameters the
                // device rejects. This is turned into an exception so the catch below marks the
                // instance ERROR.
                if (minBufferSize <= 0) {
                    throw new IllegalArgumentException("Sample rate " + sampleRate + " is not supported");
                }
                // Room for at least 120 ms of audio, so that reading falls behind rarely.
                bufferSize = Math.max(minBufferSize, sampleRate * CHANNELS * BITS_PER_SAMPLE / 8 * 120 / 1000);
                // At 44100 Hz the formula above gives 44100*1*16/8 = 88200 bytes per second, and
                // 120/1000 of that is 10584 bytes. That size is used unless the device minimum is
                // larger.
                audioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                // An AudioRecord can be constructed and still stay uninitialized, so this check,
                // not the constructor, decides whether the rate works.
                if (audioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new IllegalStateException("AudioRecord initialization failed");
                }
            } else {
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
            filePath = null;
            state = State.INITIALIZING;
        } catch (Exception e) {
            Log.normal(TAG, "Unknown error occurred while initializing recording: " + e.getMessage());
            // Frees a half-built AudioRecord so that a failed attempt in getInstance() doesn't
            // keep the microphone while the next rate is tried.
            if (audioRecorder != null) {
                audioRecorder.release();
                audioRecorder = null;
            }
            state = State.ERROR;
        }
    }

    /** Sets the file to write; only before prepare(). */
    public void setOutputFile(String argPath) {
        try {
            if (state == State.INITIALIZING) {
                filePath = argPath;
                // The uncompressed path opens its file later, in prepare(); MediaRecorder needs
                // the path before its own prepare().
                if (!rUncompressed) {
                    mediaRecorder.setOutputFile(filePath);
                }
            } else {
                Log.normal(TAG, "setOutputFile() called in illegal state " + state);
            }
        } catch (Exception e) {
            Log.normal(TAG, "Unknown error occurred while setting output path: " + e.getMessage());
            state = State.ERROR;
        }
    }

    /** Opens the output file (writing a WAV header with the sizes still zero). */
    public void prepare() {
        try {
            if (state == State.INITIALIZING && filePath != null) {
                if (rUncompressed) {
                    randomAccessWriter = new RandomAccessFile(filePath, "rw");
                    // Truncates any earlier content, so a reused path keeps no stale bytes past
                    // the new recording.
                    randomAccessWriter.setLength(0);
                    // A header with zero sizes is written now so audio starts at offset 44; stop()
                    // later overwrites it with the real sizes.
                    writeWavHeader(0);
                    payloadSize = 0;
                } else {
                    mediaRecorder.prepare();
                }
                state = State.READY;
            } else {
                Log.normal(TAG, "prepare() called in illegal state " + state + " or without an output file");
                // State is still INITIALIZING here, so release() only frees the recorder object
                // and deletes no file.
                release();
                state = State.ERROR;
            }
        } catch (Exception e) {
            Log.normal(TAG, "Unknown error occurred in prepare(): " + e.getMessage());
            state = State.ERROR;
        }
    }

    /** Starts recording; only after prepare(). */
    public void start() {
        if (state != State.READY) {
            Log.normal(TAG, "start() called in illegal state " + state);
            state = State.ERROR;
            return;
        }
        try {
            if (rUncompressed) {
                payloadSize = 0;
                audioRecorder.startRecording();
                // State must be RECORDING before the thread starts; otherwise its loop condition
                // would be false and the thread would exit at once.
                state = State.RECORDING;
                recordingThread = new Thread(this::writeAudioData, "ExtAudioRecorder");
                recordingThread.start();
            } else {
                mediaRecorder.start();
                state = State.RECORDING;
            }
        } catch (Exception e) {
            Log.normal(TAG, "Unknown error occurred in start(): " + e.getMessage());
            state = State.ERROR;
        }
    }

    /** Stops recording and completes the file; only while recording. */
    public void stop() {
        if (state != State.RECORDING) {
            Log.normal(TAG, "stop() called in illegal state " + state);
            state = State.ERROR;
            return;
        }
        try {
            if (rUncompressed) {
                // STOPPED is set before AudioRecord is stopped so the writer thread's loop ends
                // after its current read.
                state = State.STOPPED;
                audioRecorder.stop();
                if (recordingThread != null) {
                    // Joining fixes payloadSize and makes sure no write overlaps the header
                    // rewrite or the close.
                    recordingThread.join();
                    recordingThread = null;
                }
                writeWavHeader(payloadSize);
                randomAccessWriter.close();
                randomAccessWriter = null;
            } else {
                mediaRecorder.stop();
                // In compressed mode the state changes only after MediaRecorder.stop() returns, so
                // a failing stop leaves the recorder in ERROR instead.
                state = State.STOPPED;
            }
        } catch (Exception e) {
            Log.normal(TAG, "Unknown error occurred in stop(): " + e.getMessage());
            state = State.ERROR;
        }
    }

    /**
     * Frees the microphone. A recording still running is stopped and kept; a file prepared but
     * never recorded is deleted.
     */
    public void release() {
        // Stopping first completes the WAV header, so a recording cut short by release() is still
        // a valid file.
        if (state == State.RECORDING) {
            stop();
        } else if (state == State.READY && rUncompressed) {
            try {
                randomAccessWriter.close();
                randomAccessWriter = null;
            } catch (IOException e) {
                Log.normal(TAG, "I/O exception occurred while closing output file");
            }
            // The file holds only the placeholder header, so it is removed rather than left behind
            // as an empty recording.
            new File(filePath).delete();
        }
        if (rUncompressed) {
            if (audioRecorder != null) {
                audioRecorder.release();
                audioRecorder = null;
            }
        } else if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void writeAudioData() {
        byte[] buffer = new byte[bufferSize];
        while (state == State.RECORDING) {
            int read = audioRecorder.read(buffer, 0, buffer.length);
            // A read of zero bytes means nothing was ready, and the loop tries again. A negative
            // value is an AudioRecord error code and ends the copying, while state stays RECORDING
            // until stop().
            if (read <= 0) {
                if (read < 0) {
                    Log.normal(TAG, "AudioRecord read error " + read);
                    break;
                }
                continue;
            }
            try {
                randomAccessWriter.write(buffer, 0, read);
                payloadSize += read;
            } catch (IOException e) {
                Log.normal(TAG, "Error occurred while writing the recording: " + e.getMessage());
                break;
            }
        }
    }

    /** Writes the 44-byte RIFF/WAVE header for dataSize bytes of PCM at the start of the file. */
    private void writeWavHeader(int dataSize) throws IOException {
        // For example, 8000 Hz mono 16-bit gives 8000*1*16/8 = 16000 bytes per second.
        int byteRate = sampleRate * CHANNELS * BITS_PER_SAMPLE / 8;
        randomAccessWriter.seek(0);
        randomAccessWriter.writeBytes("RIFF");
        // RandomAccessFile writes big-endian, and reverseBytes makes each number little-endian as
        // RIFF requires. The RIFF size counts everything after the first 8 bytes, which is 36 plus
        // the data: 16036 for one second at 8000 Hz.
        randomAccessWriter.writeInt(Integer.reverseBytes(WAV_HEADER_SIZE - 8 + dataSize));
        randomAccessWriter.writeBytes("WAVE");
        randomAccessWriter.writeBytes("fmt ");
        randomAccessWriter.writeInt(Integer.reverseBytes(16)); // PCM chunk size
        randomAccessWriter.writeShort(Short.reverseBytes((short) 1)); // PCM format
        randomAccessWriter.writeShort(Short.reverseBytes(CHANNELS));
        randomAccessWriter.writeInt(Integer.reverseBytes(sampleRate));
        randomAccessWriter.writeInt(Integer.reverseBytes(byteRate));
        // This is the block align, the bytes in one sample frame: 1*16/8 = 2.
        randomAccessWriter.writeShort(Short.reverseBytes((short) (CHANNELS * BITS_PER_SAMPLE / 8)));
        randomAccessWriter.writeShort(Short.reverseBytes(BITS_PER_SAMPLE));
        randomAccessWriter.writeBytes("data");
        randomAccessWriter.writeInt(Integer.reverseBytes(dataSize));
        // Moves the file pointer back to the end so the next write appends after the data instead
        // of overwriting the header.
        randomAccessWriter.seek(randomAccessWriter.length());
    }
}
