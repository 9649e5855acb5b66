// Stand-in for mobile-ffmpeg's MediaInformation: holds the JSON ffprobe printed for a file.
package com.arthenica.mobileffmpeg;

import org.json.JSONObject;

public class MediaInformation {

    private final JSONObject allProperties;

    public MediaInformation(JSONObject allProperties) {
        this.allProperties = allProperties;
    }

    public JSONObject getAllProperties() {
        return allProperties;
    }
}
