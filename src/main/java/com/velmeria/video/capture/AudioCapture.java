/*
 * Captures microphone audio as 44100 Hz mono 16-bit PCM (88200 bytes per second) and forwards each
 * read chunk to VideoPortJni.RecordPCM. start builds an AudioRecord sized by getMinBufferSize,
 * starts it and launches a reader thread; that thread loops while the shared recording flag is
 * true, and stop clears the flag and releases the recorder. start returns 0 on success, 2 if a
 * recorder already exists and 10 if creation or starting fails.
 */
package com.velmeria.video.capture;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.velmeria.video.VideoPortJni;

public class AudioCapture {
	private static int sampleRate = 44100;
	private static int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private int bufferSize = 0;
	private AudioRecord audioRecord = null;
	private boolean recording = false;

	public int start(int source) {
		if (audioRecord != null) {
			// A non-null recorder means capture is already running; stop must be called before
			// start can succeed again.
			return 2;
		}

		if (!createAudioRecord(source)) {
			return 10;
		}

		if (startRecording() == false) {
			return 10;
		}
		return 0;
	}

	private boolean createAudioRecord(int source) {
		try {
			bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig,
					audioFormat);

			audioRecord = new AudioRecord(source, sampleRate, channelConfig,
					audioFormat, bufferSize);
		} catch (Exception e) {
			audioRecord = null;
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private boolean startRecording() {

		try {
			audioRecord.startRecording();

			// startRecording can return without throwing while the device is not actually
			// recording, so the state is checked and the recorder released on mismatch.
			if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				audioRecord.release();
				audioRecord = null;
				return false;
			}
			recording = true;
			// The reader thread reads the recording flag and audioRecord set here, which is why
			// both are set before the thread starts.
			new Thread(new RecordRunnable()).start();

		} catch (Exception e) {
			e.printStackTrace();
			recording = false;
			audioRecord.release();
			audioRecord = null;
			return false;
		}
		return true;
	}
	public void stop(){
		releaseRecorder();
	}
	private void releaseRecorder() {
		if (audioRecord != null) {
			System.out.println("stopRecord");
			// Clearing the flag is what ends readLoop's while loop.
			recording = false;
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
	}

	private boolean readLoop() {
		byte[] buffer = new byte[bufferSize];
		int cnt;

		try {
			while (recording) {
				cnt = audioRecord.read(buffer, 0, bufferSize);
				// cnt is passed as the length, so only the bytes actually read reach the recorder,
				// not the whole buffer.
				if(AudioRecord.ERROR_INVALID_OPERATION != cnt)
				    VideoPortJni.RecordPCM(buffer, cnt);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	class RecordRunnable implements Runnable {

		@Override
		public void run() {
			readLoop();
		}
	}
}
