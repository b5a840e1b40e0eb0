/*
 * Wires five social icons in a layout so each opens its web page. set finds each icon by id inside
 * base and hands it to the matching setter, which installs a click listener that plays
 * Util.animateView on the tapped view and then opens a fixed address through Util.openWebAddress.
 */
package com.dormerio.util;

import android.content.Context;
import android.view.View;

import com.dormerio.R;

public class SocialNetworks {

    /**
     * Every id must exist in base: findViewById returns null for a missing id, and the setter
     * would then throw a NullPointerException on setOnClickListener.
     */
    public static void set(Context context, View base) {
        SocialNetworks.setAparat(context, base.findViewById(R.id.aparat));
        SocialNetworks.setFacebook(context, base.findViewById(R.id.facebook));
        SocialNetworks.setTwitter(context, base.findViewById(R.id.twitter));
        SocialNetworks.setTelegram(context, base.findViewById(R.id.telegram));
        SocialNetworks.setInstagram(context, base.findViewById(R.id.instagram));
    }

    /**
     * The context is captured by the listener and used only at tap time, so it must still be
     * usable when the user clicks.
     */
    public static void setTwitter(Context context, View social) {
        social.setOnClickListener(v -> {
            Util.animateView(v);
            Util.openWebAddress(context, "https://twitter.com/example_account");
        });
    }

    public static void setFacebook(Context context, View social) {
        social.setOnClickListener(v -> {
            Util.animateView(v);
            Util.openWebAddress(context, "https://www.facebook.com/example-page-0000000000000000/");
        });
    }

    public static void setTelegram(Context context, View social) {
        social.setOnClickListener(v -> {
            Util.animateView(v);
            Util.openWebAddress(context, "https://telegram.me/example_account");
        });
    }

    public static void setInstagram(Context context, View social) {
        social.setOnClickListener(v -> {
            Util.animateView(v);
            Util.openWebAddress(context, "https://www.instagram.com/example_account/");
        });
    }

    public static void setAparat(Context context, View social) {
        social.setOnClickListener(v -> {
            Util.animateView(v);
            Util.openWebAddress(context, "http://www.aparat.com/example_channel");
        });
    }

}
