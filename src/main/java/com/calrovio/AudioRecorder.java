/*
 * Records mono 16-bit PCM from the platform AudioRecord, encodes it with the AMR or MP3 codec
 * chosen in configure(), and writes the header plus encoded frames to a file. startRecording()
 * prepares the file and capture device on the caller's thread. It then starts a worker that reads
 * whole codec frames, copies each one to the ring buffer and the codec, writes the encoded output
 * and notifies listeners. A second thread sends progress ticks while recording is true. stop()
 * signals the worker and waits until it has released everything.
 */
package com.calrovio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Captures mono 16-bit PCM on a worker thread, encodes it to a file, and reports progress on a
 * second thread. The flags shared between threads are volatile.
 */
public class AudioRecorder {
    /**
     * Set by stop() and polled at the top of each pass of the worker loop.
     */
    private volatile boolean stopRequested = false;
    /**
     * Set true by the worker as its last step, after the capture device, file and codec are
     * released; stop() waits on it.
     */
    private volatile boolean finished = false;
    /**
     * True from a successful startRecording() until the worker ends; it blocks a second start and
     * keeps the progress thread running.
     */
    private volatile boolean recording = false;

    private RingBuffer ringBuffer;
    private RecorderTypes.AudioFormat format;

    public AudioRecorder(int audioSource) {
        configure(audioSource, RecorderTypes.AudioFormat.FORMAT_AMRNB);
    }

    public AudioRecorder(int audioSource, RecorderTypes.AudioFormat format) {
        configure(audioSource, format);
    }

    private boolean recorderCreated = false;

    private int sampleRate;
    public int bufferSize;

    private RecordListener listener;
    private RecorderTypes.PcmListener pcmListener;

    private boolean discardOutput = false;
    public AudioRecord audioRecord;
    public AudioCodec codec;
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private int recordedMs = 0;
    private int totalMs;
    private long progressIntervalMs = 0;

    //reset audio record params: sampleRate, audioSource ... etc.
    public void configure(int audioSource, RecorderTypes.AudioFormat format) {
        this.format = format;

        if (this.format == RecorderTypes.AudioFormat.FORMAT_AMRNB) {
            codec = new AmrCodec();
            sampleRate = 8000;
            bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        } else if (this.format == RecorderTypes.AudioFormat.FORMAT_MP3) {
            codec = new Mp3Codec();
            sampleRate = 16000;
            bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        } else {
            Log.d("<<>>", "error audio file format!");
            return;
        }
        // The platform minimum is doubled and floored at 640 bytes, so a minimum of 300 gives 600,
        // which is raised to 640, and the ring buffer then holds ten times that.
        bufferSize = bufferSize * 2;

        if (bufferSize <= 640)
            bufferSize = 640;
        ringBuffer = new RingBuffer(bufferSize * 10);

        Log.d("<<>>", "MinBufferSize:" + bufferSize);

        // DEFAULT maps to VOICE_COMMUNICATION on API levels above 11 and to MIC otherwise; any
        // other source is used as given.
        if (audioSource == MediaRecorder.AudioSource.DEFAULT) {
            if (Build.VERSION.SDK_INT > 11) {
                this.audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            } else {
                this.audioSource = MediaRecorder.AudioSource.MIC;
            }
        } else {
            this.audioSource = audioSource;
        }
        Log.d("<<>>", "MsgAudioRecord mSourceType:" + this.audioSource);

    }

    /**
     * Must be called before startRecording(), which calls listener.onRecordStarted() without a
     * null check; the interval is the pause between progress callbacks.
     */
    public void setListener(final RecordListener listener, long progressIntervalMs) {
        this.listener = listener;
        this.progressIntervalMs = progressIntervalMs;
    }

    /**
     * Returns 0 once capture has started and both threads are launched. It returns -1 if already
     * recording, -2 if external storage is not mounted, -3 if the file cannot be created, -4 if
     * AudioRecord fails to initialize and -5 if starting it throws. fileName is a plain
     * concatenation, so recordFilePath needs its own trailing separator.
     */
    public int startRecording(final String recordFilePath, final String tempFileName, final RecorderTypes.FileListener fileListener) {
        final String fileName = recordFilePath + tempFileName;
        // State is reset only after the recording check, so an active recording is left alone.
        if (recording) return -1;

        ringBuffer.clear();
        discardOutput = false;
        stopRequested = false;
        finished = false;

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return -2;
        }

        File filedir = new File(recordFilePath);//文件路径
        if (!filedir.exists()) {
            filedir.mkdirs();
        }
        final File recordFile = new File(fileName);
        if (recordFile.exists()) {
            recordFile.delete();
        }

        try {
            recordFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return -3;
        }

        long timeTick = System.currentTimeMillis();
        // A recorder left from an earlier session is released before a new one is built for the
        // current source and rate.
        if (recorderCreated) {
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
            }
        }
        audioRecord = new AudioRecord(audioSource, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.d("<<>>", "AudioRecord initialized failed!");
            return -4;
        } else {
            if (!recorderCreated) recorderCreated = true;
        }

        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            return -5;
        }

        Log.d("<<>>", "startRecording costs: " + (System.currentTimeMillis() - timeTick) + " ms");
        // recording is set before the threads start, so the progress loop sees it true on its
        // first check.
        recording = true;
        listener.onRecordStarted();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // AMR ignores the extra arguments; for MP3 they become channels 96 and bitrate 1.
                // On failure the thread releases the capture device and sets finished before
                // returning.
                if (!(codec.open(sampleRate, 96, 1) >= 0)) {
                    Log.d("<<>>", "mp3Encoder Init failed!");
                    try {
                        audioRecord.stop();
                        audioRecord.release();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    recording = false;
                    finished = true;
                    return;
                }

                int frameSize = codec.getFrameSize();
                Log.d("<<>>", "frameSize: " + frameSize);
                Log.d("<<>>", "sampleRate: " + sampleRate);

                int readBytes = 0;
                int encBytes = 0;

                if (fileListener != null)
                    fileListener.onStart(fileName);

                FileOutputStream os = null;
                try {
                    os = new FileOutputStream(fileName);
                    Log.d("<<>>", "writeFile:" + fileName);
                    byte[] pcmDataBuffer = new byte[frameSize]; //读出流，读取到的数据
                    byte[] encDataBuffer = new byte[frameSize];

                    os.write(codec.getHeader().getBytes());
                    recordedMs = 0;

                    while (true) {
                        if (stopRequested) break;
                        readBytes = audioRecord.read(pcmDataBuffer, 0, frameSize);//循环读取数据

                        Log.d("<<>>", "readBytes:" + readBytes);
                        // Short or failed reads, including negative error codes, are dropped and
                        // retried after 20 ms, so only whole frames reach the codec.
                        if (readBytes != frameSize) {
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        if (pcmListener != null) {
                            pcmListener.onPcm(pcmDataBuffer, 0, frameSize);
                        }
                        //encode pcm data and output to file
                        ringBuffer.write(pcmDataBuffer, 0, readBytes);
                        // Because frameSize came from the codec, each pass adds one codec frame,
                        // and the encode() below consumes one.
                        codec.read(pcmDataBuffer, 0, readBytes);

                        encBytes = codec.encode(encDataBuffer, 0);
                        Log.d("<<>>", "encBytes:" + encBytes);

                        if (encBytes > 0) {
                            try {
                                os.write(encDataBuffer, 0, encBytes);
                                // Only frames that produced output count toward elapsed time: 320
                                // bytes at 8000 Hz adds 320 * 1000 / 16000 = 20 ms, and integer
                                // division drops any fraction per frame.
                                recordedMs += (readBytes * 1000 / (sampleRate * 2));
                            } catch (IOException e) {
                                e.printStackTrace();
                                // A write failure ends the loop; cleanup and the finish callback
                                // still run.
                                break;
                            }

                            if (fileListener != null) {
                                fileListener.onEncodedFrame(fileName, encDataBuffer, encBytes);
                            }
                        }
                    }
                } catch (Exception e) {//试图创建新的输出流
                    e.printStackTrace();
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The output stream is closed before onDiscard or onFinish, so listeners see the
                // complete file.
                if (fileListener != null) {
                    if(discardOutput){
                        fileListener.onDiscard(fileName);
                    }else {
                        fileListener.onFinish(fileName, recordedMs, totalMs);
                    }
                }
                //停止录音,释放资源
                try {
                    audioRecord.stop();
                    audioRecord.release();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                codec.close();
                // The flags are cleared only after capture and codec are released, so when stop()
                // returns both are done.
                recording = false;
                finished = true;
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs until the worker clears recording, reporting 0 each time and pausing
                // progressIntervalMs between calls.
                while (recording) {
                    listener.onProgress(0);
                    try {
                        Thread.sleep(progressIntervalMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        return 0;
    }

    /**
     * Blocks the caller until the worker finishes. If no recording is running, this returns at
     * once.
     */
    public int stop() {
        // The worker notices the flag only on its next loop pass, then finishes cleanup before
        // setting finished; this loop polls every 20 ms until that happens.
        stopRequested = true;
        while (recording && !finished) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.d("<<>>", "stop: msAfterRecorded:" + recordedMs);
        // Returns the milliseconds encoded in the last session; with no recording running this is
        // the previous value.
        return recordedMs;
    }

    public void release() {

    }

    /**
     * Drains the raw PCM the worker copied in, not encoded bytes, all-or-nothing: it returns 0
     * unless the full requested count is buffered.
     */
    public int readEncoded(byte[] dataBuffer, int start, int bytes) {
        return ringBuffer.read(dataBuffer, start, bytes, false);
    }

    public boolean isRecording() {
        return recording;
    }
}
