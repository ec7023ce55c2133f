/*
 * Empty marker type; an instance carries nothing beyond its class.
 */
package com.uservoice.uservoicesdk.event;

public class PostComplete {

    public PostComplete() {
        super();
    }
}
