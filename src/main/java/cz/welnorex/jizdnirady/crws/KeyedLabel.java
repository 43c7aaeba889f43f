/*
 * Pairs a Long key with a label and orders instances by key only.
 */
package cz.welnorex.jizdnirady.crws;

public class KeyedLabel implements Comparable {
    public Long key;
    public String label;

    public KeyedLabel(Long key, String label) {
        this.key = key;
        this.label = label;
    }

    @Override
    public int compareTo(Object o) {
        return compareKeys((KeyedLabel)o);
    }

    public int compareKeys(KeyedLabel o) {
        // Unboxes both keys, so a null key throws NullPointerException. Labels play no part, so
        // items with equal keys compare as 0.
        if(this.key < o.key){
            return -1;
        }else if(this.key > o.key){
            return 1;
        }else{
            return 0;
        }
    }

    public Long getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }
}
