/*
 * Exposes one permission name string as the constant Manifest.permission.maas.
 */
package com.valritia.productions.gardenworld.maas;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String maas = "getui.permission.GetuiService.com.valritia.productions.gardenworld.maas";

        public permission() {
        }
    }
}
