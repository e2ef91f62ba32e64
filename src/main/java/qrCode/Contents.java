package qrCode;

import android.provider.ContactsContract;

/**
 * Bundle keys and content types understood by QrCodeEncoder.
 */
public final class Contents {
    private Contents() {
    }

    public static final class Type {
        private Type() {
        }

        /**
         * Plain text: the encoder's data string is encoded as is.
         */
        public static final String TEXT = "TEXT_TYPE";

        /**
         * A contact from the bundle: ContactsContract.Intents.Insert.NAME and EMAIL, PHONE_KEYS
         * and URL_KEY.
         */
        public static final String CONTACT = "CONTACT_TYPE";
    }

    public static final String URL_KEY = "URL_KEY";

    public static final String[] PHONE_KEYS = {
            ContactsContract.Intents.Insert.PHONE,
            ContactsContract.Intents.Insert.SECONDARY_PHONE,
            ContactsContract.Intents.Insert.TERTIARY_PHONE
    };
}
