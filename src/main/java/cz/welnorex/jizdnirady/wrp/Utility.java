package cz.welnorex.jizdnirady.wrp;

public class Utility {
    /**
     * Out parameter of an engine call.
     */
    public static class JniInt {
        public int value;
    }
}
