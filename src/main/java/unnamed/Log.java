/*
 * Static helpers that write to standard output only while GameConfig.consoleMode is true, checking
 * the flag on every call so a change at runtime takes effect on the next message.
 */
package unnamed;

public final class Log {
    /**
     * Private so the class is never instantiated.
     */
    private Log() {
    }

    public static void newLine() {
        if (GameConfig.consoleMode) System.out.println();
    }

    public static void log(String message) {
        if (GameConfig.consoleMode) System.out.println(message);
    }

    public static void logInt(int value) {
        if (GameConfig.consoleMode) System.out.println(value);

    }

    public static void logBoolean(boolean value) {
        if (GameConfig.consoleMode) System.out.println(value);

    }

    public static void logObject(Object value) {
        if (GameConfig.consoleMode) {
            System.out.println(value);
        }
    }

    /**
     * Uses print, not println, so later output continues on the same line.
     */
    public static void logInline(String message) {
        if (GameConfig.consoleMode) System.out.print(message);
    }
}
