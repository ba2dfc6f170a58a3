/*
 * Stand-in for com.android.internal.telephony.PhoneFactory: hands out the one radio stand-in.
 */
package radio;

public class RadioPhoneFactory {
    private static final RadioPhone sPhone = new RadioPhone();

    public static RadioPhone getDefaultPhone() {
        return sPhone;
    }
}
