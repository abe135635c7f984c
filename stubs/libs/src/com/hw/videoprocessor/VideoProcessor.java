// Plain stand-in for the com.hw.videoprocessor (VideoProcessor) library, written from the app's call in
// com/dz/common/ImageHelper.java. Re-encoding video needs the device's MediaCodec hardware encoders, which
// this build does not carry: the builder keeps the settings and process() throws an Exception telling the
// caller the video could not be processed (the caller catches Exception).
package com.hw.videoprocessor;

import android.content.Context;
import android.net.Uri;

import com.hw.videoprocessor.util.VideoProgressListener;

public class VideoProcessor {

    public static Processor processor(Context context) {
        return new Processor(context);
    }

    public static class Processor {
        private final Context context;
        private Uri input;
        private String output;
        private Integer startTimeMs;
        private Integer endTimeMs;
        private Integer bitrate;
        private VideoProgressListener listener;

        Processor(Context context) {
            this.context = context;
        }

        public Processor input(Uri input) {
            this.input = input;
            return this;
        }

        public Processor output(String output) {
            this.output = output;
            return this;
        }

        public Processor startTimeMs(int startTimeMs) {
            this.startTimeMs = startTimeMs;
            return this;
        }

        public Processor endTimeMs(int endTimeMs) {
            this.endTimeMs = endTimeMs;
            return this;
        }

        public Processor bitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Processor progressListener(VideoProgressListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Always throws, ignoring every setting and never reporting progress, unlike the library,
         * which re-encodes the input video to the output path.
         */
        public void process() throws Exception {
            throw new Exception("VideoProcessor: cannot process video here (no video encoder in this build); input="
                    + input + ", output=" + output);
        }
    }
}
