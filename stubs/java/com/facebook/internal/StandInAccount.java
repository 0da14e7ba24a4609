// Part of the Facebook SDK stand-in (no SDK class): the one account the stand-in's login signs in
// as, and its friends. The host may set it with system properties: facebook.user.id,
// facebook.user.name, facebook.user.email and facebook.friends ("id:name,id:name,...").
// Without them: user 10000000001 "Facebook User" with three friends numbered after it.
package com.facebook.internal;

import java.util.ArrayList;
import java.util.List;

public final class StandInAccount {
    private StandInAccount() {
    }

    public static String id() {
        return System.getProperty("facebook.user.id", "10000000001");
    }

    public static String name() {
        return System.getProperty("facebook.user.name", "Facebook User");
    }

    public static String email() {
        return System.getProperty("facebook.user.email", "user" + id() + "@facebook.invalid");
    }

    /** Each friend as {id, name}. */
    public static List<String[]> friends() {
        List<String[]> friends = new ArrayList<>();
        String list = System.getProperty("facebook.friends");
        if (list == null) {
            long base = Long.parseLong(id());
            for (int i = 1; i <= 3; i++) {
                friends.add(new String[]{Long.toString(base + i), "Friend " + i});
            }
            return friends;
        }
        for (String entry : list.split(",")) {
            String[] parts = entry.trim().split(":", 2);
            if (parts.length == 2 && !parts[0].isEmpty()) {
                friends.add(new String[]{parts[0], parts[1]});
            }
        }
        return friends;
    }
}
