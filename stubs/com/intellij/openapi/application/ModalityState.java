// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.application;

public abstract class ModalityState {
    public static final ModalityState NON_MODAL = new ModalityState() { };
    private static final ModalityState ANY = new ModalityState() { };

    /**
     * Always non-modal here, even while a modal dialog is open.
     */
    public static ModalityState current() {
        return NON_MODAL;
    }

    public static ModalityState any() {
        return ANY;
    }

    public static ModalityState nonModal() {
        return NON_MODAL;
    }

    public static ModalityState defaultModalityState() {
        return NON_MODAL;
    }
}
