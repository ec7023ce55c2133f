/*
 * Stand-in for the Spika chat module (com.clover_studio.spikachatmodule): not served. Extra message data: the
 * card link and the query a search card or map card carries.
 */
package com.clover_studio.spikachatmodule.models;

public class Attributes {

    public ParsedUrlData linkData;
    public String queryData;
}
