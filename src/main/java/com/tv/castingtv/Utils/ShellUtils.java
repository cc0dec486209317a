package com.tv.castingtv.Utils;

public class ShellUtils {

    /**
     * Receives each line a shell process prints, then its exit value.
     */
    public interface ShellCallback {
        /**
         * Called on the thread running processVideo, once per line and always before
         * processComplete.
         */
        void shellOut(String shellLine);

        void processComplete(int exitValue);
    }
}
