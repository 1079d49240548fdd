package biz.obralin.toonrunner;

public class XigInstall {

    /**
     * Returns the part of a file name before the first dot, or an empty string when it has no dot.
     */
    public static String getResourceBaseName(String s) {
        // For example, "icon.png" gives "icon" and "a.b.c" gives "a", while "icon" gives "".
        return s.contains(".") ? s.split("[.]")[0] : "";
    }

}
