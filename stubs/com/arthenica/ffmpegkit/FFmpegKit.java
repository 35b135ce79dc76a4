package com.arthenica.ffmpegkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for FFmpegKit (com.arthenica.ffmpegkit, not served): executeWithArguments runs the
 * host's ffmpeg binary (/usr/bin/ffmpeg, else ffmpeg on PATH) with the arguments as given, blocks
 * until it ends and reports its exit code and output.
 */
public class FFmpegKit {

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
}
