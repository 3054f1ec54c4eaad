package com.evranix.poll;

import java.security.Permission;

/**
 * Runs a step that may call System.exit, refusing the exit so the test's JVM lives on; tells
 * whether the exit was asked for.
 */
public final class NoExit {
    public static boolean run(Runnable step) {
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
