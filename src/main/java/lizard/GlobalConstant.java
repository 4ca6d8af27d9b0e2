package lizard;

class GlobalConstant {
    /**
     * Frame resource prefix. fileCnt frames are numbered from 0.
     */
    public static String filename = "lizard_";
    public static int fileCnt = 313;
    /**
     * Gates the sound row and sound playback.
     */
    static  boolean Sound = true;
}
