package com.bralalix.wifimusic.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Static helpers that run shell commands through one "sh" or "su" process and collect its exit
 * code and output.
 */
public class ShellUtils {

    /**
     * Don't let anyone instantiate this class.
     */
    private ShellUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 执行命令并且输出结果
     * @param command 命令
     * @param isRoot 是否需要root权限执行
     * @return CommandResult
     */
    public static CommandResult execCmd(String command, boolean isRoot) {
        return execCmd(new String[] {command}, isRoot, true);
    }

    /**
     * 执行命令并且输出结果
     * @param commands 命令列表
     * @param isRoot 是否需要root权限执行
     * @return CommandResult
     */
    public static CommandResult execCmd(List<String> commands, boolean isRoot) {
        return execCmd(commands == null ? null : commands.toArray(new String[] {}), isRoot, true);
    }

    /**
     * 执行命令并且输出结果
     * @param commands 命令数组
     * @param isRoot 是否需要root权限执行
     * @return CommandResult
     */
    public static CommandResult execCmd(String[] commands, boolean isRoot) {
        return execCmd(commands, isRoot, true);
    }

    /**
     * 执行命令
     * @param command 命令
     * @param isRoot 是否需要root权限执行
     * @param isNeedResultMsg 是否需要结果消息
     * @return CommandResult
     */
    public static CommandResult execCmd(String command, boolean isRoot, boolean isNeedResultMsg) {
        return execCmd(new String[] {command}, isRoot, isNeedResultMsg);
    }

    /**
     * 执行命令
     * @param commands 命令列表
     * @param isRoot 是否需要root权限执行
     * @param isNeedResultMsg 是否需要结果消息
     * @return CommandResult
     */
    public static CommandResult execCmd(List<String> commands, boolean isRoot, boolean isNeedResultMsg) {
        return execCmd(commands == null ? null : commands.toArray(new String[] {}), isRoot, isNeedResultMsg);
    }

    /**
     * 执行命令
     * @param commands 命令数组
     * @param isRoot 是否需要root权限执行
     * @param isNeedResultMsg 是否需要结果消息
     * @return CommandResult
     */
    public static CommandResult execCmd(String[] commands, boolean isRoot, boolean isNeedResultMsg) {
        // Stays -1 when no commands are given or when an exception is thrown before waitFor
        // returns.
        int result = -1;
        if (commands == null || commands.length == 0) {
            return new CommandResult(result, null, null);
        }
        Process process = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;
        DataOutputStream os = null;
        try {
            // All commands go to this one shell through stdin, so they share one session and run
            // in order. isRoot picks "su" instead of "sh".
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                // Null entries are skipped and the remaining commands still run.
                if (command == null) {
                    continue;
                }
                os.write(command.getBytes());
                // The newline ends the command so the shell runs it.
                os.writeBytes("\n");
                os.flush();
            }
            // "exit" ends the shell so waitFor can return its exit status.
            os.writeBytes("exit\n");
            os.flush();
            // The output is read, or drained when not wanted, before waitFor: a child whose output
            // fills the pipe would otherwise wait for a reader for ever.
            if (isNeedResultMsg) {
                successMsg = new StringBuilder();
                errorMsg = new StringBuilder();
            }
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream(), "UTF-8"));
            String s;
            // Lines are appended with no separator, so output "a" then "b" becomes "ab".
            while ((s = successResult.readLine()) != null) {
                if (successMsg != null) successMsg.append(s);
            }
            while ((s = errorResult.readLine()) != null) {
                if (errorMsg != null) errorMsg.append(s);
            }
            result = process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeIO(os, successResult, errorResult);
            if (process != null) {
                process.destroy();
            }
        }
        // Both messages are null when isNeedResultMsg is false or when reading never started.
        return new CommandResult(result, successMsg == null ? null : successMsg.toString(), errorMsg == null ? null : errorMsg.toString());
    }

    /**
     * 返回的命令结果
     */
    public static class CommandResult {

        /** 结果码 **/
        public int result;
        /** 成功信息 **/
        public String successMsg;
        /** 错误信息 **/
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }
}
