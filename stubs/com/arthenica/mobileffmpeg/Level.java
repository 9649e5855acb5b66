// Stand-in for mobile-ffmpeg's Level: log levels, each with the value ffmpeg's -loglevel option takes.
package com.arthenica.mobileffmpeg;

public enum Level {
    AV_LOG_INFO("info");

    final String option;

    Level(String option) {
        this.option = option;
    }
}
