package com.fyber.inneractive.sdk.external;

/** Stand-in for the Fyber Marketplace (Inneractive) SDK (plain ad service standin.PlainAdService, no real ads): the video content of a full-screen unit. */
public class InneractiveFullscreenVideoContentController {
}
