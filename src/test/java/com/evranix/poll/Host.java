package com.evranix.poll;

import android.os.Looper;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do in the host's place: wait for work that other threads hand to the main
 * looper, and refuse System.exit so the test's JVM lives on.
 */
public final class Host {
    /** Runs the main looper until the condition holds, for 12 s at most; tells whether it held. */
    public static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** Runs a step that may call System.exit; tells whether the exit was asked for. */
    public static boolean exitAsked(Runnable step) {
        SecurityManager old = System.getSecurityManager();
        final boolean[] asked = {false};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                asked[0] = true;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            step.run();
        } catch (SecurityException refused) {
            // the exit, refused
        } finally {
            System.setSecurityManager(old);
        }
        return asked[0];
    }
}
