/*
 * Feeds commands to a single sh or su process through its stdin and returns the exit status, which
 * becomes -1 on any exception.
 */
package com.welnodor.uninstallapp.util;

import java.io.DataOutputStream;

/**
 * 在一个shell中执行命令
 */
public class ShellUtils {

	/**
	 * Runs the commands in one shell, su when isRoot, and waits for it to end.
	 * 
	 * @return the shell's exit status, or -1 when it could not be run
	 */
	public static int execCommand(String[] commands, boolean isRoot) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			for (String command : commands) {
				// Each command ends with a newline so the shell runs it as its own line.
				os.writeBytes(command + "\n");
			}
			// The trailing exit, with stdin then closed, ends the shell so waitFor can return.
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			return process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (process != null) {
				// The process is destroyed on every path, including after a normal exit.
				process.destroy();
			}
		}
	}
}
