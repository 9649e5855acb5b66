// Stand-in for mobile-ffmpeg's FFmpeg: runs Debian's ffmpeg binary with the
// command's arguments on a background thread and reports its exit code on the main thread.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {

    private static final AtomicLong executionIds = new AtomicLong();

    public static long executeAsync(final String command, final ExecuteCallback callback) {
        final long executionId = executionIds.incrementAndGet();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final int returnCode = run(splitArguments(command));
            mainHandler.post(() -> callback.apply(executionId, returnCode));
        }, "ffmpeg-" + executionId).start();
        return executionId;
    }

    private static int run(List<String> arguments) {
        List<String> processCommand = new ArrayList<>();
        processCommand.add("ffmpeg");
        Level level = Config.getLogLevel();
        if (level != null) {
            processCommand.add("-loglevel");
            processCommand.add(level.option);
        }
        processCommand.addAll(arguments);
        try {
            // Needs an ffmpeg executable on the PATH, whereas mobile-ffmpeg runs its own bundled
            // library; stdin is /dev/null so ffmpeg cannot block reading it, and stderr is merged
            // into stdout so the single reader below drains all output.
            Process process = new ProcessBuilder(processCommand)
                    .redirectInput(new File("/dev/null"))
                    .redirectErrorStream(true)
                    .start();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Config.log(line);
                }
            }
            return process.waitFor();
        } catch (IOException e) {
            Config.log(e.toString());
            // Failing to start the process reports return code 1 and logs the exception text.
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Config.RETURN_CODE_CANCEL;
        }
    }

    /** Splits a command line into arguments the way a POSIX shell treats quotes and backslashes. */
    static List<String> splitArguments(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inArgument = false;
        int i = 0;
        while (i < command.length()) {
            char c = command.charAt(i++);
            if (c == '\'') {
                inArgument = true;
                while (i < command.length() && command.charAt(i) != '\'') {
                    current.append(command.charAt(i++));
                }
                i++;
            } else if (c == '"') {
                inArgument = true;
                while (i < command.length() && command.charAt(i) != '"') {
                    char d = command.charAt(i++);
                    if (d == '\\' && i < command.length() && "$`\"\\\n".indexOf(command.charAt(i)) >= 0) {
                        d = command.charAt(i++);
                        if (d == '\n') continue;
                    }
                    current.append(d);
                }
                i++;
            } else if (c == '\\') {
                if (i < command.length()) {
                    char d = command.charAt(i++);
                    if (d != '\n') {
                        current.append(d);
                        inArgument = true;
                    }
                }
            } else if (Character.isWhitespace(c)) {
                if (inArgument) {
                    arguments.add(current.toString());
                    current.setLength(0);
                    inArgument = false;
                }
            } else {
                current.append(c);
                inArgument = true;
            }
        }
        if (inArgument) {
            arguments.add(current.toString());
        }
        return arguments;
    }
}
