package cz.welnorex.jizdnirady.lib.location;

/**
 * A location fix: the point, its accuracy radius in metres and the wall-clock time it was taken.
 * INVALID stands for "no fix".
 */
public class LocPointEx {

    public static final LocPointEx INVALID = new LocPointEx(LocPoint.INVALID, -1, 0L);

    public final LocPoint locPoint;
    /** The same point, under the name the regional tickets screen reads. */
    public final LocPoint point;
    public final float accuracy;
    public final long time;

    public LocPointEx(LocPoint locPoint, float accuracy, long time) {
        this.locPoint = this.point = locPoint;
        this.accuracy = accuracy;
        this.time = time;
    }

    public boolean isValid() {
        return locPoint.isValid();
    }

    public LocPoint getLocPoint() {
        return locPoint;
    }

    public float getAccuracy() {
        return accuracy;
    }

    @Override
    public String toString() {
        return "LocPointEx(" + locPoint + ", accuracy " + accuracy + " m, time " + time + ")";
    }
}
