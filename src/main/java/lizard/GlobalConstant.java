package lizard;

class GlobalConstant {
    /**
     * Frame resource prefix. Frames are numbered from 0 to lastFrame.
     */
    public static String framePrefix = "lizard_";
    public static int lastFrame = 313;
    /**
     * Gates the sound row and sound playback.
     */
    static  boolean Sound = true;
}
