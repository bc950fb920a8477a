package com.zaldefen.qqicn;

public final class R {
}
