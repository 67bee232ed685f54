package com.zennenor.android.rasmobile.audio;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;
import android.util.Log;

import com.zennenor.android.rasmobile.util.ChunkQueue;
import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.zennenor.android.redx.RAudioFormat;

public class AudioRecorder {
	private static final String TAG = AudioRecorder.class.getSimpleName();
	
	private AudioRecord recorder = null;
	private int bufferSize = 0;
	private volatile boolean recording = false;
	private volatile Thread thread = null;
	private ChunkQueue frameBuffer = null;
	
	private RAudioFormat format = null;
	private byte[] frame = null;
	private AcousticEchoCanceler echoCanceler = null;

	private DataListener listener = null;
	
	/**
	 * {@link AudioRecord} 객체를 생성한다.
	 * 
	 *   - Jelly bean(4.1; API 레벨 16) 이상에서는 Echo Canceler 적용을 위해 VOICE_COMMUNICATION 입력을 사용한다.
	 *   - 생성에 실패할 경우 일반 {@link android.media.MediaRecorder.AudioSource#MIC MediaRecorder.AudioSource.MIC} 로 생성한다.
	 *   
	 * 
	 * @param atFrequency		- 음성 입력의 sampling rate
	 * @param channelConfig		- {@link AudioFormat#CHANNEL_IN_MONO AudioRecord.CHANNEL_IN_MONO}
	 * @param audioFormat		- {@link AudioFormat#ENCODING_PCM_16BIT ENCODING_PCM_16BIT} or {@link AudioFormat#ENCODING_PCM_8BIT ENCODING_PCM_8BIT}
	 * @param bufferSizeInBytes	- {@link AudioRecord#getMinBufferSize(int, int, int)}
	 * 
	 * @return {@link AudioRecord} 객체
	 * 
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static AudioRecord createRecord(int atFrequency, int channelConfig, int audioFormat, int bufferSizeInBytes) {
		// Uses VOICE_COMMUNICATION when isJellyBeanBlocked is true. If construction throws, it
		// retries once with MIC and the same parameters.
		int audioSource = DeviceUtil.isJellyBeanBlocked() ?
					android.media.MediaRecorder.AudioSource.VOICE_COMMUNICATION :
					android.media.MediaRecorder.AudioSource.MIC ;
						
		try {
			return new AudioRecord(
					audioSource,
					atFrequency, channelConfig, audioFormat, bufferSizeInBytes);
		} catch (Exception anyway) {
			return new AudioRecord(
					android.media.MediaRecorder.AudioSource.MIC,
					atFrequency, channelConfig, audioFormat, bufferSizeInBytes);			
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private boolean enableEchoCanceler(AudioRecord record) {
		// The canceler is bound to this recorder's audio session. It is created only under the
		// same check that releaseEchoCanceler uses.
		if (!DeviceUtil.isJellyBeanBlocked()) {
			return false;
		}
		
		if (!AcousticEchoCanceler.isAvailable()) {
			Log.v(TAG, "AcousticEchoCanceler is not available");
			return false;
		}
		
		Log.v(TAG, "AcousticEchoCanceler create");
		echoCanceler = AcousticEchoCanceler.create(record.getAudioSessionId());
		if (echoCanceler == null) {
			Log.v(TAG, "AcousticEchoCanceler null");
			return false;
		} else {
			Log.v(TAG, "AcousticEchoCanceler enable");
			echoCanceler.setEnabled(true);
			
			return true;
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void releaseEchoCanceler() {
		if (DeviceUtil.isJellyBeanBlocked()) {
			if (echoCanceler != null) {
				echoCanceler.release();
				echoCanceler = null;
			}
		}
	}
	
	public interface DataListener {
		/**
		 * 
		 * TODO : 콜백에게 실제 메모리 포인터를 넘기기 때문에, 콜백을 받는 쪽에서 넘어온 메모리를 사용하고,
		 * 사용이 끝난 후에는 더 이상 메모리 포인터를 가지고 있지 않고 release 해 주어야 한다. 
		 * 
		 * @param data		- 읽어들이 PCM data
		 * @param dataLen	- 有效 단위
		 */
		public boolean onData(byte[] data, int dataLen);
	}
	
	/**
	 * @return 녹취 음성의 RAudioFormat
	 */
	public RAudioFormat getFormat() {
		synchronized (this) {
			return format;
		}
	}
	
	/**
	 * Audio recorder 의 설정한다.
	 * 
	 * @param format	- 음성 녹취 포맷
	 * @param listener	- 녹취 음성 데이터 listener
	 */
	public void configure(RAudioFormat format, DataListener listener) {
		// Ignored while a read thread exists. It must run before start, since start does nothing
		// when format is null.
		if (thread == null) {
			synchronized (this) {
				this.listener = listener;

				this.frame = new byte[format._segment];
				this.format = format;
			}
		}
	}

	/**
	 * @return 현재 녹취 상태 반환
	 */
	public boolean isRecording() {
		synchronized (this) {
			return this.recording;
		}
	}
	
	/**
	 * 녹취를 시작한다.
	 */
	public void start() {
		if (this.thread == null) {
			synchronized (this) {
				if (this.format != null) {
					// PCM 포맷에 대해서 사용한다.
					int atFrequency = this.format._sampling; 
					int channelConfig = AudioFormat.CHANNEL_IN_MONO;
					if (2 == this.format._channel) {
						channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
					}

					int audioFormat = AudioFormat.ENCODING_PCM_16BIT;						// 16 bits 
					if (8 == this.format._bitsPerSample) {
						audioFormat = AudioFormat.ENCODING_PCM_8BIT;
					}
					this.bufferSize = AudioRecord.getMinBufferSize(atFrequency, channelConfig, audioFormat);
					// On ERROR or ERROR_BAD_VALUE, start returns with nothing created and
					// isRecording stays false.
					if (AudioRecord.ERROR == bufferSize || AudioRecord.ERROR_BAD_VALUE == bufferSize) {
						return;	// 실패~!!!
					}

					this.frameBuffer = new ChunkQueue();
					this.recorder = createRecord(atFrequency, channelConfig, audioFormat, bufferSize);
					enableEchoCanceler(recorder);
					
					// AudioRecord 가 초기화 상태가 될 때까지 100ms 간격으로 최대 30회 확인한다.
					int retry = 0;
					// Polls the state up to 30 times at 100 ms, about 3 seconds. After the last
					// failure, the echo canceler and the references are dropped and recording
					// stays false.
					do {
						if (AudioRecord.STATE_INITIALIZED == recorder.getState()) {
							recorder.startRecording();
							this.recording = true;
						
							this.thread = new Thread(new Runnable() {
								@Override
								public void run() {
									readLoop();
								}
							}, "AudioRecorder Thread");
							thread.start();
							
							return;
						} else {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} while (30 != ++retry);
					
					releaseEchoCanceler();
					this.recorder.release();
					this.frameBuffer = null;
					this.recorder = null;
				}
			}
		}
	}
	
	/**
	 * Thread loop
	 */
	public void readLoop() {
		while (this.recording) {
			synchronized (this) {
				// XXX : 진입하기 전에 synchronized 로 대기하고 있다가 쌩!~!! 끼어들어 오는 경우가 발생한다. ㅡㅡ+
				// 그로 인해 상태 체크를 한번 더 해 주고, 미개입 구간을 확보해 주어야 한다.
				if (!this.recording) {
					this.thread = null;
					break;
				}

				final byte[] buffer = new byte[this.bufferSize];
				final int readSize = recorder.read(buffer, 0, buffer.length);
				frameBuffer.enqueue(buffer, readSize);
					
				if (AudioRecord.ERROR_INVALID_OPERATION != readSize) {
					// 일정한 frame 크기로 만들고, frameBuffer 제거하는 것으로 한다.
					while (this.frameBuffer.readInto(this.frame, this.frame.length)) {
						if (this.listener != null) {
							this.listener.onData(this.frame, this.frame.length);
						}
					}
				}
			}
				
			// Yielding between passes gives stop() a chance to take the lock.
			Thread.yield();
		}	// End of while 
		
		this.thread = null;
	}
	
	/**
	 * 녹취를 종료한다.
	 */
	public void stop() {
		// Clearing the flag before taking the lock lets readLoop stop at its next check. The
		// recorder is stopped and released inside the lock, so no read is in progress.
		this.recording = false;
		
		// 녹취 도중의 callback 때 recorder 이 null 이 되는 상황을 피해야 한다.
		synchronized (this) {
			if (this.recorder != null) {
				this.recording = false;
				try {
					this.recorder.stop();
				} catch (IllegalStateException e) {
				}
				this.recorder.release();
			}
		}
		
		// 녹취 종료 후 thread 가 종료될 때까지 기다린다.
		while (this.thread != null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		synchronized (this) {
			releaseEchoCanceler();
			this.recorder = null;
			
			this.thread = null;		// TODO : 이것들을 어디서 비어주나?
			this.frameBuffer = null;
			// format is cleared, so configure must run again before the next start.
			this.format = null;
		}
	}

}
