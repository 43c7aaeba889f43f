/*
 * Represents one legend row, a symbol (text or ttText) plus a description, gathered from fixed
 * codes into a set and then ordered by sortAndCreateList. Equality and hashing use ttText as the
 * key when it is present and fall back to text otherwise, always together with desc, so the set
 * merges codes that share a symbol and a description. Ordering puts entries without ttText first,
 * compares ttText byte by byte, and breaks ties on desc.
 */
package cz.welnorex.jizdnirady.crws;

import android.text.TextUtils;

import apidata.ParcelCreator;
import apidata.ParcelReader;
import apidata.ParcelWriter;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import t5.ImmutableList;
import util.JourneyComparator;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CrwsTrains$CrwsLegend extends ApiBase$ApiParcelable implements Comparable<CrwsTrains$CrwsLegend> {
    public static final ParcelCreator CREATOR = new CrwsParcelCreator(21);
    private final String text;
    private final String ttText;
    private final String desc;
    /**
     * Cached Cp1250 encoding of ttText, filled on the first compareTo. save does not write it, so
     * it is rebuilt after a parcel read.
     */
    private byte[] ttTextAsciiChars;

    public CrwsTrains$CrwsLegend(final String text, final String ttText, final String desc) {
        this.text = text;
        this.ttText = ttText;
        this.desc = desc;
    }

    /**
     * Sorts a copy, so the caller's collection is left unchanged.
     */
    public static ImmutableList sortAndCreateList(final Collection<CrwsTrains$CrwsLegend> legends) {
        final List<CrwsTrains$CrwsLegend> sortedLegends = new ArrayList(legends);
        Collections.sort(sortedLegends);
        return ImmutableList.k(sortedLegends);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof CrwsTrains$CrwsLegend)) {
            return false;
        }

        final CrwsTrains$CrwsLegend that = (CrwsTrains$CrwsLegend) o;
        boolean equalsFirst;

        // When either side has a ttText, ttText decides and text is ignored; only two empty
        // ttTexts fall back to comparing text.
        if (TextUtils.isEmpty(this.ttText) && TextUtils.isEmpty(that.ttText)) {
            equalsFirst = JourneyComparator.areEqual(this.text, that.text);
        } else {
            equalsFirst = JourneyComparator.areEqual(this.ttText, that.ttText);
        }

        return equalsFirst && JourneyComparator.areEqual(this.desc, that.desc);
    }

    public String getDesc() {
        return this.desc;
    }

    public String getText() {
        return this.text;
    }

    public String getTtText() {
        return this.ttText;
    }

    @Override
    public int hashCode() {
        int result = 17;
        int firstHash;

        // Chooses the key the same way equals does, taking ttText when present and text otherwise,
        // and then mixes in desc with the multiplier 29.
        if (TextUtils.isEmpty(this.ttText)) {
            firstHash = JourneyComparator.hashOf(this.text);
        } else {
            firstHash = JourneyComparator.hashOf(this.ttText);
        }

        result = result * 29 + firstHash;
        result = result * 29 + JourneyComparator.hashOf(this.desc);
        return result;
    }

    @Override
    public void save(final ParcelWriter writer, final int flags) {
        writer.write(this.text);
        writer.write(this.ttText);
        writer.write(this.desc);
    }

    @Override
    public int compareTo(final CrwsTrains$CrwsLegend o) {
        if (!TextUtils.isEmpty(this.ttText) || !TextUtils.isEmpty(o.ttText)) {
            // A legend with an empty ttText sorts before any legend that has one.
            if (TextUtils.isEmpty(this.ttText)) {
                return -1;
            } else if (TextUtils.isEmpty(o.ttText)) {
                return 1;
            } else {
                // ttText is compared by its unsigned Cp1250 bytes
                if (this.ttTextAsciiChars == null) {
                    this.ttTextAsciiChars = this.ttText.getBytes(Charset.forName("Cp1250"));
                }

                if (o.ttTextAsciiChars == null) {
                    o.ttTextAsciiChars = o.ttText.getBytes(Charset.forName("Cp1250"));
                }

                // Example: comparing "A" with "AB", this array is the shorter one, so rev stays
                // -1. The shared prefix matches, the length check returns -1, and "A" sorts first.
                // With equal lengths rev is 1 and the roles are swapped, so the sign still follows
                // this object.
                byte[] smallChars = this.ttTextAsciiChars;
                byte[] bigChars = o.ttTextAsciiChars;
                int rev = -1;

                if (this.ttTextAsciiChars.length >= o.ttTextAsciiChars.length) {
                    smallChars = o.ttTextAsciiChars;
                    bigChars = this.ttTextAsciiChars;
                    rev = 1;
                }

                for(int i = 0; i < smallChars.length; ++i) {
                    final int smallChar = smallChars[i] & 255;
                    final int bigChar = bigChars[i] & 255;

                    if (smallChar != bigChar) {
                        if (smallChar < bigChar) {
                            return rev;
                        }

                        return -rev;
                    }
                }

                if (this.ttTextAsciiChars.length != o.ttTextAsciiChars.length) {
                    return rev;
                }
            }
        } else {
            final int result = this.text.compareTo(o.text);
            if (result != 0) {
                return result;
            }
        }

        // Reached when the ttTexts or texts compare equal, so desc breaks the tie; if desc is also
        // equal the result is 0.
        return this.desc.compareTo(o.desc);
    }

    public CrwsTrains$CrwsLegend(final ParcelReader reader) {
        this.text = reader.readString();
        this.ttText = reader.readString();
        this.desc = reader.readString();
    }
}
