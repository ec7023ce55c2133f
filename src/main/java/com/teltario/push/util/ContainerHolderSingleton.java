package com.teltario.push.util;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Keeps the Tag Manager container once it is loaded.
 */
public class ContainerHolderSingleton {

    private static ContainerHolder containerHolder;

    public static ContainerHolder getContainerHolder() {
        return containerHolder;
    }

    public static void setContainerHolder(ContainerHolder holder) {
        containerHolder = holder;
    }
}
