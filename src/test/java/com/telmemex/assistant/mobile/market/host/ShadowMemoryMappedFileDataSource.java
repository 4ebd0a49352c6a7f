package com.telmemex.assistant.mobile.market.host;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Host harness: the package manager digests an APK's signed contents through this class, which
 * maps the file into a DirectByteBuffer by a constructor only Android's libcore has. This reads the
 * same bytes from the file, so getPackageArchiveInfo(GET_SIGNATURES) reads an APK's certificate
 * from its APK Signature Scheme v2/v3 block as a device does.
 */
@Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
public class ShadowMemoryMappedFileDataSource {
    @RealObject Object real;

    @Implementation
    protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object digester, long offset,
            int size) throws Exception {
        // not closed: the descriptor belongs to the verifier's RandomAccessFile
        FileChannel file = new FileInputStream((FileDescriptor) field("mFd").get(real)).getChannel();
        ByteBuffer bytes = ByteBuffer.allocate(size);
        long from = field("mFilePosition").getLong(real) + offset;
        while (bytes.hasRemaining() && file.read(bytes, from + bytes.position()) >= 0) {
        }
        bytes.flip();
        Method consume = Class.forName("android.util.apk.DataDigester", false, real.getClass().getClassLoader())
                .getDeclaredMethod("consume", ByteBuffer.class);
        consume.setAccessible(true);
        try {
            consume.invoke(digester, bytes);
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    private Field field(String name) throws NoSuchFieldException {
        Field f = real.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
