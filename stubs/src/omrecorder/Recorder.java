// Stand-in for OmRecorder (com.kailashdabhi:om-recorder), which no registry here serves: the
// recorder type NewRecorder holds. Nothing in the app makes one, so only the interface is needed.
package omrecorder;

/**
 * Only resumeRecording and stopRecording are declared here; OmRecorder's Recorder interface also
 * declares startRecording and pauseRecording.
 */
public interface Recorder {
    void resumeRecording();

    void stopRecording();
}
