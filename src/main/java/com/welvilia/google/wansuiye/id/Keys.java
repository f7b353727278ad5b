package com.welvilia.google.wansuiye.id;

/** Keys that stay out of the source. */
public class Keys {
    /** The app's Base64 RSA public key from the Google Play Console, used to verify purchases. */
    public static final String publicKey = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
}
