/*
 * Plays streamed PCM audio: callers push byte chunks with enqueue, and a worker thread started by
 * open drains the queue into an AudioTrack built from the RAudioFormat's sampling rate, bit depth
 * and channel count. Every read or change of track, playing, format and bytesWritten happens under
 * the instance lock, so close() cannot release the track mid-write. Call open before enqueuing,
 * since open clears the queue when it creates a track.
 */
package com.zennenor.android.rasmobile.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zennenor.android.redx.RAudioFormat;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class AudioPlayer {
	private static final String TAG = AudioPlayer.class.getSimpleName();
	
	private AudioTrack track = null;
	private boolean playing = false;
	private int bytesWritten = 0;
	private RAudioFormat format = null;

	/**
	 * Holds at most 512 chunks; enqueue blocks when it is full, and a chunk is dropped if the
	 * waiting thread is interrupted.
	 */
	private BlockingQueue<byte[]> queue = new ArrayBlockingQueue<byte[]>(512);


	public RAudioFormat getFormat() {
		synchronized (this) {
			return format;
		}
	}
	
	public void enqueue(byte[] data) {
		try {
			queue.put(data);
		} catch (InterruptedException ignored) {
		}
	}
	
	public boolean open(RAudioFormat format) {
		boolean ok = false;
		
		synchronized (this) {
			// A different format closes the old track first; the same format with a live track
			// skips creation, so open returns false.
			if (this.format != null && !this.format.equals(format)) {
				close();
			} 
			
			int streamType = AudioManager.STREAM_MUSIC;		
			int sampleRate = format._sampling;
			
			int lEncoding = 0;
			if (8 == format._bitsPerSample) {
				lEncoding = AudioFormat.ENCODING_PCM_8BIT;
			} else if (16 == format._bitsPerSample) {
				lEncoding = AudioFormat.ENCODING_PCM_16BIT;
			}
			
			int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
			if (2 == format._channel) {
				channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
			}
			
			// If this returned 4096, the track gets a 32768-byte buffer and playback starts once
			// more than 4096 bytes are written; a negative error value leaves track null.
			final int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, lEncoding);
			
			if (track == null) {
				if (minBufferSize > 0) {
					this.format = format;
					track = new AudioTrack(streamType, sampleRate, channelConfig, lEncoding, minBufferSize * 8, AudioTrack.MODE_STREAM);
		
					queue.clear();
					final AudioTrack myTrack = track;
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The worker is tied to the track it was started for, so it exits once
							// close() nulls track or a later open replaces it.
							while (track == myTrack) {
								synchronized (AudioPlayer.this) {
									if (track != myTrack) {
										break;
									}
									
									try {
										if (!queue.isEmpty()) {
											final byte[] stream = queue.poll();
											if (stream.length >= 0) {
												bytesWritten += track.write(stream, 0, stream.length);
												
												if (!playing) {
													// 버퍼가 minBufferSize 이상 채워진 뒤에 play 를 시작한다.
													if (bytesWritten > minBufferSize) {
														track.play();
														playing = true;
													}
												}
											}
										}
									} catch (NullPointerException e) {
										// close() 시 실제 release() 된 후의 undertermined 동작(!!!)
										playing = false;
										break;
									} catch (IllegalStateException e) {
										playing = false;
										break;
									}
								}
			
								try {
									Thread.sleep(1);
								} catch (InterruptedException ignored) {
								}
							}							
						}
					}).start();
				}				
				
				// Returns true only when no track existed on entry and a new track was created.
				ok = (track != null);
			}			
		}
		
		return ok;
	}
	
	public void close() {
		synchronized (this) {
			// Resetting bytesWritten and playing makes the next track wait for its own buffer fill
			// before playing.
			if (track != null) {
				track.flush();
				track.stop();
				track.release();
				track = null;
				playing = false;
				format = null;
				bytesWritten = 0;
			}
		}
	}
}
