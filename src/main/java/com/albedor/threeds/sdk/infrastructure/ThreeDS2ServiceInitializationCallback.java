package com.albedor.threeds.sdk.infrastructure;

public class ThreeDS2ServiceInitializationCallback {

    public int valueA;
    public int valueB;
    public int valueC;


    /**
     * Substitution on a word that is 4 concatenated bytes: each byte selects
     * an entry of one of the four S-boxes, and the entries are combined.
     */
    public static int substitute(int word) {
        // The high byte indexes sBoxes[0] and the low byte indexes sBoxes[3], so each table needs
        // 256 entries. The result is ((S0 + S1) ^ S2) + S3, and int overflow wraps.
        int result = ThreeDS2ServiceInstance.current.sBoxes[0][ (word >>> 24) & 0xFF] +
                ThreeDS2ServiceInstance.current.sBoxes[1][(word >>> 16) & 0xFF];
        result = result ^ ThreeDS2ServiceInstance.current.sBoxes[2][(word >>> 8) & 0xFF];
        result = result + ThreeDS2ServiceInstance.current.sBoxes[3][ word & 0xFF];
        return result;
    }

    public static void reverse( int[] array ){
        // Works in place. A middle element of odd length stays put, and empty or one-element
        // arrays are unchanged.
        for ( int i = 0; i < array.length/2; i++ ) {
            int tmp = array[i];
            array[i] = array[array.length-i-1];
            array[array.length-i-1] = tmp;
        }
    }
}
