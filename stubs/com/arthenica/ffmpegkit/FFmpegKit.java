package com.arthenica.ffmpegkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for FFmpegKit (com.arthenica.ffmpegkit, not served): execute runs the host's ffmpeg
 * binary (/usr/bin/ffmpeg, else ffmpeg on PATH) with the command line's arguments, and
 * executeWithArguments with the arguments as given; each blocks until ffmpeg ends and reports its
 * exit code and output.
 */
public class FFmpegKit {

    public static FFmpegSession execute(String command) {
        return executeWithArguments(parseArguments(command).toArray(new String[0]));
    }

    public static FFmpegSession executeWithArguments(String[] arguments) {
        List<String> cmd = new ArrayList<>();
        cmd.add(new File("/usr/bin/ffmpeg").canExecute() ? "/usr/bin/ffmpeg" : "ffmpeg");
        cmd.addAll(Arrays.asList(arguments));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
            try (InputStream in = p.getInputStream()) {
                in.transferTo(out);
            }
            int code = p.waitFor();
            return new FFmpegSession(new ReturnCode(code), out.toString(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new FFmpegSession(null, out.toString(StandardCharsets.UTF_8) + e);
        }
    }

    /** Splits as FFmpegKit does: on spaces, keeping '...' and "..." parts whole without their quotes. */
    static List<String> parseArguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean inSingle = false, inDouble = false;
        for (int i = 0; i < command.length(); i++) {
            char c = command.charAt(i);
            boolean escaped = i > 0 && command.charAt(i - 1) == '\\';
            if (c == ' ' && !inSingle && !inDouble) {
                if (cur.length() > 0) {
                    args.add(cur.toString());
                    cur.setLength(0);
                }
            } else if (c == '\'' && !escaped && !inDouble) {
                inSingle = !inSingle;
            } else if (c == '"' && !escaped && !inSingle) {
                inDouble = !inDouble;
            } else {
                cur.append(c);
            }
        }
        if (cur.length() > 0) {
            args.add(cur.toString());
        }
        return args;
    }
}
