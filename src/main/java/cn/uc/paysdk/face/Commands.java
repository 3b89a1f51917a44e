/*
 * Lists the commands a dispatcher accepts; getCommand turns a constant's exact name into that
 * constant, and returns null after printing a stack trace for any other name.
 */
package cn.uc.paysdk.face;

public enum Commands {

    InitSdk, Pay, JsPay, ExitSdk, StartService, StopService, CheckAndDownload,ActivityCallback;

    public static Commands getCommand(String key) {
        Commands command = null;
        try {
            command = Commands.valueOf(key);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            command = null;
        }
        return command;
    }
}
