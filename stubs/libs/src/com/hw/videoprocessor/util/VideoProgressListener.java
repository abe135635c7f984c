// Replacement for com.hw.videoprocessor.util.VideoProgressListener (VideoProcessor library),
// written from the app's call in com/dz/common/ImageHelper.java: progress as a float 0..1.
package com.hw.videoprocessor.util;

public interface VideoProgressListener {
    void onProgress(float progress);
}
