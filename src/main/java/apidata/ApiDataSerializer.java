/*
 * Converts ApiBase.IApiParcelable objects to and from byte arrays and Base64 text, and lets
 * subclasses save themselves through an ApiDataWriter. Saving wraps an in-memory DataOutputStream
 * in ApiDataIO.ApiDataOutputStreamWrp. Loading wraps the bytes in ApiDataIO.ApiDataInputStreamWrp
 * and returns it as a ParcelReader for the caller to read. The Base64 methods only add encoding or
 * decoding around the byte-array ones, so loading needs the same Base64 flags that were used when
 * saving.
 */
package apidata;

import android.util.Base64;

import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.base.ApiDataIO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import parcel.ParcelReader;
import parcel.ParcelWriter;

public abstract class ApiDataSerializer implements ApiWritable {

    public static ParcelReader loadFromByteArray(byte[] byteArray) {
        return new ApiDataIO.ApiDataInputStreamWrp(new DataInputStream(new ByteArrayInputStream(byteArray)));
    }

    public static String saveToBase64(ApiBase.IApiParcelable p, int flags) {
        // Saves the object without its name.
        return saveToBase64(p, flags, false);
    }

    public static byte[] saveToByteArray(ApiBase.IApiParcelable p) {
        return saveToByteArray(p, false);
    }

    public final void save(ApiDataWriter writer) {
        // Shorthand that saves with API version 0.
        save(writer, 0);
    }

    public static ParcelReader loadFromBase64(String base64, int flags) {
        return loadFromByteArray(Base64.decode(base64, flags));
    }

    public static String saveToBase64(ApiBase.IApiParcelable p, int flags, boolean withName) {
        return Base64.encodeToString(saveToByteArray(p, withName), flags);
    }

    public static byte[] saveToByteArray(ApiBase.IApiParcelable p, boolean withName) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(bos);

        ParcelWriter apiWriter = new ApiDataIO.ApiDataOutputStreamWrp(os, 0);
        if (withName) {
            apiWriter.writeWithName(p, 0);
        } else {
            apiWriter.write(p, 0);
        }
        return bos.toByteArray();
    }

    @Override
    public abstract void save(ApiDataWriter writer, int apiVersion);
}
