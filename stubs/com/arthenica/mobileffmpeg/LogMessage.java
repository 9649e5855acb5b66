// Stand-in for mobile-ffmpeg's LogMessage: one line of ffmpeg's output.
package com.arthenica.mobileffmpeg;

public class LogMessage {

    private final String text;

    public LogMessage(String text) {
        // Only text here; the library's LogMessage also carries execution id and level.
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
