/*
 * Streams a PCM buffer to an AudioTrack in chunks, blocking the thread that runs it until done. It
 * always releases the track and posts its finish message.
 */
package com.obvovik.yasi2;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

/**
 * Plays 16-bit mono PCM (16 kHz, as the recorder writes it) and sends what=36 when it is done or
 * interrupted.
 */
public class MyThread implements Runnable {
	private static final int RATE = 16000;
	private byte[] data;
	private Handler handler;

	public MyThread(byte[] pcm, Handler handler) {
		this.data = pcm;
		this.handler = handler;
	}

	@Override
	public void run() {
		int bufSize = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// A zero or negative result is an error from getMinBufferSize, so a 2048-byte buffer is
		// used instead.
		if (bufSize <= 0) {
			bufSize = 2048;
		}
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
		try {
			track.play();
			int offset = 0;
			// Interrupts are checked between chunks. 32000 bytes make one second of audio at 16
			// kHz with 2 bytes per sample.
			while (offset < data.length && !Thread.currentThread().isInterrupted()) {
				int written = track.write(data, offset, Math.min(bufSize, data.length - offset));
				// A zero or negative count means an error or nothing accepted; without this check
				// the loop would never advance.
				if (written <= 0) {
					break;
				}
				offset += written;
			}
			track.stop();
		} finally {
			// The finally block releases the track and reports what=36 even when playback throws.
			track.release();
			canshu.HandleMSG(handler, 36);
		}
	}
}
