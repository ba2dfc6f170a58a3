/*
 * Stand-in for the phone's radio, which these machines don't have. It answers the raw OEM
 * personalization requests as PersoLock.OemCommands builds them and keeps one lock per type
 * 0x05 to 0x08, each off at first. Tests and the start load it in place of
 * com.android.internal.telephony.Phone (see RadioTestRunner).
 */
package radio;

import android.os.AsyncResult;
import android.os.Message;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class RadioPhone {
    private static final int FUNCTAG = 0x04;
    private static final int UNLOCK = 0, LOCK = 1, GET_LOCK_STATUS = 2;
    private static final int FIRST_TYPE = 0x05;

    /** The control key of each locked type 0x05 to 0x08, or null while that type is unlocked. */
    private final String[] mKeys = new String[4];

    /** Answers later, as a radio does: the reply carries an exception when the request is refused. */
    public void invokeOemRilRequestRaw(byte[] data, Message response) {
        Object result = null;
        Throwable exception = null;
        try {
            result = answer(ByteBuffer.wrap(data));
        } catch (RuntimeException e) {
            exception = e;
        }
        AsyncResult.forMessage(response, result, exception);
        response.sendToTarget();
    }

    private byte[] answer(ByteBuffer request) {
        // Only this function tag is answered here; the platform's phone passes any raw request on
        // to the modem.
        if (request.get() != FUNCTAG) throw new IllegalArgumentException("unknown function tag");
        int subFunction = request.get();
        if (request.getShort() != request.limit()) throw new IllegalArgumentException("length mismatch");

        if (subFunction == GET_LOCK_STATUS) {
            byte[] status = new byte[mKeys.length];
            for (int i = 0; i < mKeys.length; i++) status[i] = (byte) (mKeys[i] != null ? 1 : 0);
            return status;
        }
        int type = request.get() - FIRST_TYPE;
        if (type < 0 || type >= mKeys.length) throw new IllegalArgumentException("unknown lock type");
        request.get(); // the mode

        if (subFunction == LOCK) {
            // Network has MCC/MNC; subset and service provider add NSP or SP; corporate adds CP.
            int fields = type == 0 ? 1 : type == 3 ? 3 : 2;
            for (int i = 0; i < fields; i++) request.position(request.position() + 1 + request.get());
            if (mKeys[type] != null) throw new IllegalStateException("already locked");
            mKeys[type] = rest(request);
        } else if (subFunction == UNLOCK) {
            if (!rest(request).equals(mKeys[type])) throw new IllegalStateException("wrong control key");
            mKeys[type] = null;
        } else {
            throw new IllegalArgumentException("unknown sub-function");
        }
        return null;
    }

    private static String rest(ByteBuffer request) {
        return StandardCharsets.US_ASCII.decode(request).toString();
    }
}
