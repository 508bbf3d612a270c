/*
 * Captures 16 kHz mono 16-bit PCM from the microphone on a reader thread. startRecAudio opens the
 * recorder and starts a thread that loops while the volatile flag holds. stopRecAudio clears the
 * flag, joins the thread, and then stops and frees the recorder. Both are synchronized, so a start
 * and a stop never interleave.
 */
package com.pelvevik.rtc;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;

/**
 * Records the microphone on a thread of its own and hands each buffer read to the callback.
 */
public class AudioMgr {
	private static final int SAMPLE_RATE = 16000;

	public interface IAudioCallBack {
		void onDataComing(byte[] data);
	}

	private IAudioCallBack audioCallBack = null;
	private AudioRecord audioRecord = null;
	private Thread recordThread = null;
	private volatile boolean recording = false;

	public void setAudioCallBack(IAudioCallBack callBack) {
		audioCallBack = callBack;
	}

	/**
	 * Does nothing while already recording.
	 */
	public synchronized void startRecAudio() {
		if (recording) {
			return;
		}
		final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		record.startRecording();
		audioRecord = record;
		recording = true;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[bufferSize];
				while (recording) {
					int read = record.read(buffer, 0, buffer.length);
					IAudioCallBack callBack = audioCallBack;
					if (read > 0 && callBack != null) {
						// Copies only the bytes read, so the callback may keep the array while the
						// buffer is refilled; at 32,000 bytes a second, a 640-byte read holds 20
						// ms of sound.
						callBack.onDataComing(Arrays.copyOf(buffer, read));
					}
				}
			}
		});
		recordThread.start();
	}

	public synchronized void stopRecAudio() {
		if (!recording) {
			return;
		}
		recording = false;
		try {
			// Joining first lets the last read finish before the recorder is stopped and released.
			recordThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		recordThread = null;
		audioRecord.stop();
		audioRecord.release();
		audioRecord = null;
	}
}
