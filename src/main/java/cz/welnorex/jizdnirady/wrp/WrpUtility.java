package cz.welnorex.jizdnirady.wrp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Checks of a data file on disk, without opening it.
 */
public class WrpUtility {
    /**
     * True when the file ends with the line "CRC <hex>" and that is the CRC-32 of every byte
     * before it.
     */
    public static boolean checkTimetableCRC(long fileNameStr) {
        byte[] content;
        try {
            content = WrpFileDef.readFile(WrpCommon.WrpString.getJavaString(fileNameStr));
        } catch (IOException e) {
            return false;
        }
        String text = new String(content, StandardCharsets.ISO_8859_1);
        int crcLine = text.lastIndexOf("\nCRC ") + 1;
        if (crcLine == 0)
            return false;
        long stored;
        try {
            stored = Long.parseLong(text.substring(crcLine + 4).trim(), 16);
        } catch (NumberFormatException e) {
            return false;
        }
        CRC32 crc = new CRC32();
        crc.update(content, 0, crcLine);
        return crc.getValue() == stored;
    }

    /**
     * True when the file on disk still has the given hash (MD5 of the whole file).
     */
    public static boolean checkSameHash(long fileNameStr, byte[] hash) {
        try {
            byte[] content = WrpFileDef.readFile(WrpCommon.WrpString.getJavaString(fileNameStr));
            return Arrays.equals(WrpFileDef.md5(content), hash);
        } catch (IOException e) {
            return false;
        }
    }
}
