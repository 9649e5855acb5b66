// Stand-in for mobile-ffmpeg's ExecuteCallback: receives the execution id and
// ffmpeg's exit code when an asynchronous FFmpeg run ends.
package com.arthenica.mobileffmpeg;

@FunctionalInterface
public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
