/*
 * Request body that uploads a file and reports cumulative progress as it writes.
 */
package cn.velmeria.lmkit.network.http.model;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostRequestBody extends RequestBody {

    /**
     * Bytes requested per read. A 5000-byte file reports progress at about 2048, 4096 and 5000,
     * though a read may return fewer bytes.
     */
    private static final int SEGMENT_SIZE = 2048;

    private final File mFile;
    private final String mContentType;
    private final OnProgressChangeListener mProgressListener;

    public PostRequestBody(File file, String contentType, OnProgressChangeListener listener) {
        mFile = file;
        mContentType = contentType;
        mProgressListener = listener;
    }

    @Override
    public long contentLength() throws IOException {
        // The file length is used for the header and as the progress total. It is read again on
        // each call, so a file that changes between calls gives mismatched values.
        return mFile.length();
    }

    @Override
    public MediaType contentType() {
        // OkHttp's MediaType.parse returns null for a malformed type string.
        return MediaType.parse(mContentType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;

        try {
            source = Okio.source(mFile);

            long total = contentLength();
            long current = 0;

            // Reads go straight into the sink's buffer. The flush after each read makes progress
            // track bytes handed downstream, not bytes only buffered.
            for (long readCount; (readCount = source.read(sink.buffer(), SEGMENT_SIZE)) != -1; ) {
                current += readCount;
                sink.flush();

                if (mProgressListener != null) {
                    mProgressListener.onProgressChanged(current, total);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown so OkHttp fails the call. The finally block still closes the file source.
            throw e;
        } finally {
            if (null != source) {
                source.close();
            }
        }
    }
}
