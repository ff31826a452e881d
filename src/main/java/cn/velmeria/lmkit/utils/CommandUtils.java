/*
 * Runs a command string through sh -c and returns everything it printed, with stderr merged into
 * stdout and a newline after each line.
 */
package cn.velmeria.lmkit.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 执行 shell 命令.
 */
public class CommandUtils {

    /**
     * @return 命令的标准输出与错误输出, 执行失败时为异常信息
     */
    public static String execCmd(String cmd) {
        StringBuilder out = new StringBuilder();
        try {
            // Merging stderr lets one reader drain both streams. Reading to the end before waitFor
            // keeps the child from stalling on a full pipe.
            Process process = new ProcessBuilder("sh", "-c", cmd).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    out.append(line).append('\n');
                }
            }
            process.waitFor();
        } catch (Exception e) {
            // Exception text is appended after any output already collected, so a failure can look
            // like partial output followed by the error.
            out.append(e.toString());
        }
        return out.toString();
    }
}
