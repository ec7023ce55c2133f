/*
 * Declares an empty package-private class with no members.
 */
package com.teltario.userfeedback.mainpage;

class GridViewPagerAdapterClosure
{
}
