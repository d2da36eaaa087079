/*
 * Sends a file or an input stream to OkHttp as an image request body and reports upload percentage
 * through UploadCallbacks on the main thread. The constructor used picks the source: a File is
 * opened again on each writeTo call, while a given stream is read directly. writeTo copies the
 * data in 2048-byte chunks to the sink. It posts a ProgressUpdater only when the whole-number
 * percentage changes, so the listener gets at most about one call per percent.
 */
package com.evdania.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 * Progress handler class for uploading file to a network server
 * 
 *
 */
public class ProgressRequestBody extends RequestBody {
    private File mFile;
    private InputStream mStream;
    private UploadCallbacks mListener;
    /**
     * The byte count given at construction serves both as the reported content length and as the
     * divisor for percentages.
     */
    private long mFileSize;

    private static final int DEFAULT_BUFFER_SIZE = 2048;

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);
        void onError();
        void onFinish();
    }

    /**
     * Use it when you read file before upload
     */
    public ProgressRequestBody(File file, final UploadCallbacks listener) {
        mFile = file;
        mListener = listener;
        mFileSize = file.length();
    }

    /**
     * Use it when the file is given as a stream
     */
    public ProgressRequestBody(InputStream stream, long fileSize, final UploadCallbacks listener) {
        mStream = stream;
        mListener = listener;
        mFileSize = fileSize;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/*");
    }

    @Override
    public long contentLength() throws IOException {
        return mFileSize;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = mFileSize;
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        InputStream in;
        // A File takes precedence, and the stream from the second constructor is used only when no
        // file was given.
        if(mFile != null) {
            in = new FileInputStream(mFile);
            Log.e("SELECT_IMAGE_INTENT", "Using file input stream");
        } else {
            in = mStream;
            Log.e("SELECT_IMAGE_INTENT", "Using actual stream, " + fileLength + " --- " + in.toString() + ", file size: " + mFileSize);
        }

        long uploaded = 0;
        int run_counter = 0;
        int call_counter = 0;

        try {
            // Updates are posted to the main looper so the listener can change views, whatever
            // thread OkHttp writes the body on.
            Handler handler = new Handler(Looper.getMainLooper());
            int read;
            int progress_update = 0;
            while ((read = in.read(buffer)) != -1) {
                uploaded += read;
                sink.write(buffer, 0, read);

                // update progress on UI thread only when the percentage changes
                int new_update = (int) (100 * uploaded / fileLength);
                // Example with 10000 bytes: after the first 2048-byte chunk, 100*2048/10000
                // truncates to 20, which differs from 0 and posts an update. The multiplication is
                // done in long, so large files do not overflow.
                if(progress_update != new_update){
                    handler.post(new ProgressUpdater(uploaded, fileLength));
                    call_counter++;
                    progress_update = new_update;
                }
                run_counter++;
            }
        } finally {
            // The input is closed even if a read or write throws, and this includes a stream
            // passed in by the caller.
            in.close();
            Log.e("VVVVVVVVVVVV"," The ran process completed, called: " + call_counter + ", ran: " + run_counter);
        }
    }

    private class ProgressUpdater implements Runnable {
        private long mUploaded;
        private long mTotal;
        /**
         * Takes a copy of the counts at posting time, because the loop keeps changing uploaded
         * before the runnable runs.
         */
        public ProgressUpdater(long uploaded, long total) {
            mUploaded = uploaded;
            mTotal = total;
        }

        @Override
        public void run() {
            mListener.onProgressUpdate((int)(100 * mUploaded / mTotal));
        }
    }
}
