/*
 * Mutable pair of two public strings, a name and a value, with no behaviour.
 */
package com.teltario.logtoolservice;

public final class NameValuePair
{
  public String name;
  public String value;
}
