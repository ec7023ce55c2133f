package com.teltario.userfeedback;

public final class R {
}
